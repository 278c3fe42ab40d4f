package com.galvano.platform.account.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Joyple 화면들(BaseFragment)을 하나의 content 영역에 쌓아 보여주는 Activity.
 * 화면을 바꿀 때의 back stack 이름은 가려지는(이전) 화면의 FragmentType 이다.
 */
public class JoypleActivity extends FragmentActivity {
    protected FragmentManager _fragmentManager;
    private int mContentViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _fragmentManager = getSupportFragmentManager();
    }

    public void setContentViewId(int contentViewId) {
        mContentViewId = contentViewId;
    }

    /**
     * 첫 화면을 보인다.
     */
    public void addFragment(BaseFragment fragment) {
        _fragmentManager.beginTransaction().add(mContentViewId, fragment).commitAllowingStateLoss();
    }

    /**
     * 현재 화면 위에 새 화면을 보인다. 뒤로 가면 현재 화면으로 돌아온다.
     */
    public void switchFragment(BaseFragment fragment) {
        BaseFragment current = getCurrentFragment();
        FragmentType coveredType = current != null ? current.getFragmentType() : fragment.getFragmentType();

        _fragmentManager.beginTransaction()
                .replace(mContentViewId, fragment)
                .addToBackStack(coveredType.name())
                .commitAllowingStateLoss();
    }

    /**
     * 현재 화면을 닫는다. 완료 화면(비밀번호 찾기 완료, 새 비밀번호 확인)은 그 화면으로 이끈 화면까지 함께 닫는다.
     *
     * @return 한 화면만 닫았으면 true, 두 화면을 닫았으면 false
     */
    public boolean popFragment() {
        BaseFragment current = getCurrentFragment();
        _fragmentManager.popBackStack();

        if (current != null && _fragmentManager.getBackStackEntryCount() >= 2
                && (current.getFragmentType() == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED
                || current.getFragmentType() == FragmentType.JOYPLE_CHANGE_PASSWORD_CONFIRM)) {
            _fragmentManager.popBackStack();
            return false;
        }
        return true;
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private BaseFragment getCurrentFragment() {
        return (BaseFragment) _fragmentManager.findFragmentById(mContentViewId);
    }
}
