// Stand-in for the repackaged third-party snackbar library (com.nispok.snackbar) the SDK uses:
// the bar's line mode.
package com.galvano.platform.common.permission.snackbar.enums;

public enum SnackbarType {
    SINGLE_LINE(1),
    MULTI_LINE(2);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
