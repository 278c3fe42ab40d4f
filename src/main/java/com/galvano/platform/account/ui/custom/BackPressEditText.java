package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Joyple 입력 창. 다른 스레드에서 불려도 UI 스레드에서 값과 포커스를 바꾼다.
 */
public class BackPressEditText extends EditText {
    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalText(final String text) {
        LocalTextView.runOnUIThread(() -> setText(text == null ? "" : text));
    }

    public void requestFocusWithUIThread() {
        LocalTextView.runOnUIThread(this::requestFocus);
    }
}
