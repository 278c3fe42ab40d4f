// Stand-in for AndroidX's FragmentManager (an AAR): hands each call to the platform android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager fragmentManager;

    public interface BackStackEntry {
        String getName();
    }

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fragmentManager.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        android.app.FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(index);
        return entry::getName;
    }

    public void popBackStack() {
        fragmentManager.popBackStack();
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = fragmentManager.findFragmentById(id);
        return fragment instanceof Fragment.PlatformFragment ? ((Fragment.PlatformFragment) fragment).owner : null;
    }
}
