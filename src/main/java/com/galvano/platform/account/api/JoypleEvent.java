package com.galvano.platform.account.api;

/**
 * Joyple 열거형 이벤트
 */
@SuppressWarnings("unused")
public enum JoypleEvent {

    // Authorization
    /**
     * 로그인 성공시 발생되는 이벤트 타입
     */
    LOGIN(Type.AUTHORIZATION),
    /**
     * 로그아웃 성공시 발생되는 이벤트 타입
     */
    LOGOUT(Type.AUTHORIZATION),
    /**
     * 회원탈퇴 성공시 발생되는 이벤트 타입
     */
    WITHDRAW(Type.AUTHORIZATION),
    // Profile
    /**
     * 사용자 정보 조회 성공시 발생되는 이벤트 타입
     */
    PROFILE(Type.PROFILE),
    /**
     * 사용자 정보 조회 실패시 발생되는 이벤트 타입
     */
    PROFILE_FAILED(Type.PROFILE),
    /**
     * 패스워드 찾기 성공시 발생되는 이벤트 타입
     */
    FIND_PASSWORD(Type.PROFILE),
    /**
     * 패스워드 찾기 실패시 발생되는 이벤트 타입
     */
    FIND_PASSWORD_FAILED(Type.PROFILE),
    /**
     * 계정 중복 체크 성공시 발생되는 이벤트 타입
     */
    UNIQUE_ACCOUNT(Type.PROFILE),
    /**
     * 계정 중복 체크 실패시 발생되는 이벤트 타입
     */
    UNIQUE_ACCOUNT_FAILED(Type.PROFILE),
    /**
     * 계정 변경 성공시 발생되는 이벤트 타입
     */
    EDIT_ACCOUNT(Type.PROFILE),
    /**
     * 계정 변경 실패시 발생되는 이벤트 타입
     */
    EDIT_ACCOUNT_FAILED(Type.PROFILE),
    /**
     * 패스워드 체크 성공시 발생되는 이벤트 타입
     */
    CHECK_PASSWORD(Type.PROFILE),
    /**
     * 패스워드 체크 실패시 발생되는 이벤트 타입
     */
    CHECK_PASSWORD_FAILED(Type.PROFILE),
    /**
     * 패스워드 변경 성공시 발생되는 이벤트 타입
     */
    EDIT_PASSWORD(Type.PROFILE),
    /**
     * 패스워드 변경 실패시 발생되는 이벤트 타입
     */
    EDIT_PASSWORD_FAILED(Type.PROFILE),
    /**
     * 인증 이메일 전송 성공시 발생되는 이벤트 타입
     */
    SEND_AUTH_EMAIL(Type.PROFILE),
    /**
     * 인증 이메일 전송 실패시 발생되는 이벤트 타입
     */
    SEND_AUTH_EMAIL_FAILED(Type.PROFILE),
    /**
     * 소셜계정  계정 등록 성공시 발생되는 이벤트 타입
     */
    ENROLL_ACCOUNT(Type.PROFILE),
    /**
     * 소셜계정 계정 등록 실패시 발생되는 이벤트 타입
     */
    ENROLL_ACCOUNT_FAILED(Type.PROFILE),
    /**
     * 추가 정보 변경 성공시 발생되는 이벤트 타입
     */
    ADDITIONAL_CHANGE(Type.PROFILE),
    /**
     * 추가 정보 변경 실패시 발생되는 이벤트 타입
     */
    ADDITIONAL_CHANGE_FAILED(Type.PROFILE),
    /**
     * 닉네임 변경 성공시 발생되는 이벤트 타입
     */
    NICK_NAME_CHANGE(Type.PROFILE),
    /**
     * 닉네임 변경 실패시 발생되는 이벤트 타입
     */
    NICK_NAME_CHANGE_FAILED(Type.PROFILE),
    /**
     * 인사말 변경 성공 시 발생되는 이벤트 타입
     */
    GREETING_CHANGE(Type.PROFILE),
    /**
     * 인사말 변경 실패 시 발생되는 이벤트 타입
     */
    GREETING_CHANGE_FAILED(Type.PROFILE),
    /**
     * 프로필 이미지 변경 성공 시 발생되는 이벤트 타입
     */
    UPDATE_PROFILE_IMAGE(Type.PROFILE),
    /**
     * 프로필 이미지 변경 실패 시 발생되는 이벤트 타입
     */
    UPDATE_PROFILE_IMAGE_FAILED(Type.PROFILE),

    /**
     * 친구 목록 조회 성공 시 발생되는 이벤트 타입
     */
    // Friends
    FRIENDS(Type.FRIENDS),
    /**
     * 친구 목록 조회 실패 시 발생되는 이벤트 타입
     */
    FRIENDS_FAILED(Type.FRIENDS),
    /**
     * 친구 추가 성공 시 발생되는 이벤트 타입
     */
    ADD_FRIEND(Type.FRIENDS),
    /**
     * 친구 추가 실패 시 발생되는 이벤트 타입
     **/
    ADD_FRIEND_FAILED(Type.FRIENDS),
    /**
     * 친구 관계 업데이트 성공 시 발생되는 이벤트 타입
     **/
    UPDATE_FRIEND_STATUS(Type.FRIENDS),
    /**
     * 친구 관계 업데이트 실패 시 발생되는 이벤트 타입
     **/
    UPDATE_FRIEND_STATUS_FAILED(Type.FRIENDS),
    /**
     * 친구 검색 성공 시 발생되는 이벤트 타입
     **/
    SEARCH_USERS(Type.FRIENDS),
    /**
     * 친구 검색 실패 시 발생되는 이벤트 타입
     **/
    SEARCH_USERS_FAILED(Type.FRIENDS),
    /*
        초대된 유저 조회 성공시 발생되는 이벤트 타입
     */
    INVITED_USERS_COUNT(Type.FRIENDS),
    /*
        초대된 유저 조회 실패시 발생되는 이벤트 타입
     */
    INVITED_USERS_COUNT_FAILED(Type.FRIENDS),
    // Application
    /**
     * 메인 도메인에 접근시 발생되는 이벤트 타입
     **/
    MAIN(Type.APPLICATION),
    /**
     * 인증 이메일을 전송할 때 발생되는 이벤트 타입
     **/
    EMAIL(Type.APPLICATION),
    /**
     * 다이얼로그를 보여줄 때 발생되는 이벤트 타입
     **/
    SHOW_DIALOG(Type.APPLICATION),
    /**
     * 오류 다이얼로그를 보여줄 때 발생되는 이벤트 타입
     **/
    SHOW_ERROR_DIALOG(Type.APPLICATION),
    /**
     * 메인 페이지가 내려갈 때 발생되는 이벤트 타입
     */
    MAIN_CLOSED(Type.APPLICATION);

    /**
     * 이벤트 타입
     */
    public enum Type {
        /**
         * A success event and its _FAILED twin share the same Type, so Type tells only the area
         * and never the outcome. LOGIN, LOGOUT and WITHDRAW have no _FAILED constant in this enum.
         */
        AUTHORIZATION,
        PROFILE,
        FRIENDS,
        APPLICATION
    }

    /**
     * 이벤트 타입 변수
     */
    private Type type;

    /**
     * 이벤트 생성자
     *
     * @param type 이벤트 타입
     */
    private JoypleEvent(Type type) {
        // Each constant sets its Type once, here, at declaration. Nothing else assigns the field,
        // so the grouping never changes at runtime.
        this.type = type;
    }

    /**
     * 이벤트 타입을 반환한다.
     *
     * @return 이벤트 타입
     */
    public Type getType() {
        // Never null, because every constant passes a Type literal to the constructor.
        return type;
    }
}
