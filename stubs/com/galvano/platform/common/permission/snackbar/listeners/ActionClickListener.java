// Stand-in for the repackaged third-party snackbar library (com.nispok.snackbar) the SDK uses.
package com.galvano.platform.common.permission.snackbar.listeners;

import com.galvano.platform.common.permission.snackbar.Snackbar;

public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
