// Stand-in for the repackaged third-party snackbar library (com.nispok.snackbar) the SDK uses:
// one bar at a time; showing a new bar dismisses the one on screen.
package com.galvano.platform.common.permission.snackbar;

public class SnackbarManager {
    private static Snackbar currentSnackbar;

    public static void show(Snackbar snackbar) {
        if (currentSnackbar != null && currentSnackbar.isShowing()) {
            currentSnackbar.dismiss();
        }
        currentSnackbar = snackbar;
        snackbar.show();
    }
}
