package com.galvano.platform.account.ui.common;

/**
 * 화면(BaseFragment)이 자신을 담은 Activity 에 요청하는 일들.
 */
public interface FragmentAware {
    void fragmentOnStart(BaseFragment fragment);

    void fragmentSwitch(BaseFragment fragment);

    void fragmentPushBack();

    void fragmentFinish(BaseFragment fragment);

    void setMainVisibility(int visibility);

    /**
     * 버튼 동작 시작. 이미 다른 동작 중이면 false.
     */
    boolean flagStartSync();

    void flagEndSync();
}
