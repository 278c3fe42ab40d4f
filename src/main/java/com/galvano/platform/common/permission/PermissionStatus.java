package com.galvano.platform.common.permission;

public enum PermissionStatus {
    NONE,
    NOT_OPEND, //다이얼로그가 열리지 않음
    USER_ALLOWED, //유저가 허용하기 선택
    USER_DENIED, //유저가 거부하기 선택
    USER_DENIED_DONT_ASK, //유저가 거부하기 & 이후 다시 묻기 방지 선택
    DETAIL_NOT_OPEN,
    DETAIL_VIEW_CLOSE,
    PERMISSION_VIEW_CLOSE,
    PERMISSION_NOT_EXIST, //존재하지 않는 권한
    SNACKBAR_DETAIL, //스낵바에서 디테일 자세히 보기 클릭시,
    SNACKBAR_NOT_OPEN,
    SNACKBAR_DISMISSED;
}
