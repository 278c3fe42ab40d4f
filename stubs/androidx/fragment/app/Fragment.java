// Stand-in for AndroidX's Fragment (an AAR): each one is carried by a platform android.app.Fragment that the
// platform FragmentManager adds, shows and destroys; its lifecycle calls are handed on to this one.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    final PlatformFragment platformFragment = new PlatformFragment();

    public Fragment() {
        platformFragment.owner = this;
    }

    /** The platform fragment doing the work (public with a no-argument constructor, as the platform requires). */
    public static final class PlatformFragment extends android.app.Fragment {
        Fragment owner;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner == null ? null : owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) owner.onDestroyView();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroyView() {
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) platformFragment.getActivity();
    }

    public void setArguments(Bundle args) {
        platformFragment.setArguments(args);
    }

    public final Bundle getArguments() {
        return platformFragment.getArguments();
    }
}
