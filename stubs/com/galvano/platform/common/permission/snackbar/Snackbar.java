// Stand-in for the repackaged third-party snackbar library (com.nispok.snackbar) the SDK uses:
// a real bar made of Android views (a TextView and a Button) at the bottom of the activity's content,
// dismissed after its duration or when the action is clicked.
package com.galvano.platform.common.permission.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvano.platform.common.permission.snackbar.enums.SnackbarType;
import com.galvano.platform.common.permission.snackbar.listeners.ActionClickListener;
import com.galvano.platform.common.permission.snackbar.listeners.EventListener;

public class Snackbar {

    public enum SnackbarDuration {
        LENGTH_SHORT(2000),
        LENGTH_LONG(3500),
        LENGTH_INDEFINITE(-1);

        private final long duration;

        SnackbarDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence text = "";
    private SnackbarType type = SnackbarType.SINGLE_LINE;
    private CharSequence actionLabel;
    private int actionColor = Color.WHITE;
    private EventListener eventListener;
    private ActionClickListener actionClickListener;
    private long duration = SnackbarDuration.LENGTH_LONG.getDuration();
    private LinearLayout bar;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text = text;
        return this;
    }

    public Snackbar type(SnackbarType type) {
        this.type = type;
        return this;
    }

    public Snackbar actionLabel(CharSequence actionLabel) {
        this.actionLabel = actionLabel;
        return this;
    }

    public Snackbar actionColor(int actionColor) {
        this.actionColor = actionColor;
        return this;
    }

    public Snackbar eventListener(EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public Snackbar actionListener(ActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public Snackbar duration(SnackbarDuration duration) {
        this.duration = duration.getDuration();
        return this;
    }

    /** Milliseconds on screen. */
    public Snackbar duration(long duration) {
        this.duration = duration;
        return this;
    }

    public boolean isShowing() {
        return bar != null;
    }

    void show() {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);

        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(type.getMaxLines());
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (actionLabel != null) {
            Button action = new Button(context);
            action.setText(actionLabel);
            action.setTextColor(actionColor);
            action.setBackgroundColor(Color.TRANSPARENT);
            action.setOnClickListener(v -> {
                if (actionClickListener != null) {
                    actionClickListener.onActionClicked(this);
                }
                dismiss();
            });
            bar.addView(action);
        }

        if (eventListener != null) {
            eventListener.onShow(this);
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (eventListener != null) {
            eventListener.onShown(this);
        }

        if (duration > 0) {
            handler.postDelayed(this::dismiss, duration);
        }
    }

    public void dismiss() {
        if (bar == null) {
            return;
        }

        if (eventListener != null) {
            eventListener.onDismiss(this);
        }
        ((ViewGroup) bar.getParent()).removeView(bar);
        bar = null;
        if (eventListener != null) {
            eventListener.onDismissed(this);
        }
    }
}
