package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 언어 테이블의 문구를 보이는 TextView. 서버 응답 등 다른 스레드에서 불려도 UI 스레드에서 바꾼다.
 */
public class LocalTextView extends TextView {
    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalText(final CharSequence text) {
        runOnUIThread(() -> setText(text == null ? "" : text));
    }

    public void setVisibilityWithUIThread(final int visibility) {
        runOnUIThread(() -> setVisibility(visibility));
    }

    static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
