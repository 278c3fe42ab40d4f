package com.galvano.platform.account.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Joyple 화면의 기반. layoutId 의 레이아웃을 rootView 로 만들고, 화면 전환/종료는 fragmentAware 에 맡긴다.
 */
public class BaseFragment extends Fragment {
    protected FragmentType fragmentType;
    protected int layoutId;
    protected View rootView;
    protected FragmentAware fragmentAware;
    protected JoypleActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (JoypleActivity) getActivity();
        fragmentAware = (FragmentAware) activity;

        rootView = layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
        if (rootView != null) {
            fragmentAware.fragmentOnStart(this);
        }
        return rootView;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * Joyple 화면(Activity)을 닫는다.
     */
    public void finish() {
        if (fragmentAware != null) {
            fragmentAware.fragmentFinish(this);
        }
    }

    /**
     * 이전 화면으로 돌아간다.
     */
    public void back() {
        if (fragmentAware != null) {
            fragmentAware.fragmentPushBack();
        }
    }

    public void setMainVisibility(int visibility) {
        if (fragmentAware != null) {
            fragmentAware.setMainVisibility(visibility);
        }
    }

    public void hideSoftKeyboard(View view) {
        if (activity != null) {
            activity.hideSoftKeyboard(view);
        }
    }

    public void showSoftkeyboard(View view) {
        if (activity != null) {
            activity.showSoftkeyboard(view);
        }
    }
}
