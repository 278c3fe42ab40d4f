// Stand-in for the repackaged third-party snackbar library (com.nispok.snackbar) the SDK uses.
package com.galvano.platform.common.permission.snackbar.listeners;

import com.galvano.platform.common.permission.snackbar.Snackbar;

public interface EventListener {
    void onShow(Snackbar snackbar);

    void onShown(Snackbar snackbar);

    void onDismiss(Snackbar snackbar);

    void onDismissed(Snackbar snackbar);
}
