package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 본 화면 위에 메뉴를 열고 닫는 레이아웃. 메뉴는 {@link #setMenu(View)} 로 붙이며 처음에는 닫혀 있다.
 */
public class SlideMenu extends FrameLayout {
    private View mMenu;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        mMenu.setVisibility(View.GONE);
        addView(mMenu);
    }

    public boolean isShowMenu() {
        return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
    }

    public void openMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
            mMenu.bringToFront();
        }
    }

    public void closeMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }
}
