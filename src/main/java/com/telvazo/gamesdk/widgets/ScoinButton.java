/*
 * A button that applies a font from layout attributes and can show its text in upper case. The
 * three-argument constructor reads the textUpperAll styleable flag. When that flag is set, it
 * installs a transformation that upper-cases the displayed text using the locale from the
 * context's configuration.
 */
package com.telvazo.gamesdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.telvazo.gamesdk.R;
import com.telvazo.gamesdk.util.FontAttributeApplier;

import java.util.Locale;

public class ScoinButton extends AppCompatButton {

    public ScoinButton(Context context) {
        super(context);
    }

    public ScoinButton(Context context, AttributeSet attrs) {
        // The delegated constructor already calls applyFont, so on this path the font is applied
        // twice.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);
    }

    public ScoinButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray buttonStyle =
                context.obtainStyledAttributes(attrs, R.styleable.ScoinButton, defStyle, 0);

        boolean upperAll = buttonStyle.getBoolean(R.styleable.ScoinButton_textUpperAll, false);
        // Recycled right after the flag is read, because the TypedArray must not be used once it
        // is returned to the pool.
        buttonStyle.recycle();

        if (upperAll) {
            // A TransformationMethod changes only what is drawn; getText still returns the text as
            // set.
            setTransformationMethod(new UpperCaseTransformation(context));
        }
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);
    }

    private static class UpperCaseTransformation implements TransformationMethod {
        private final Locale locale;

        public UpperCaseTransformation(Context context) {
            locale = context.getResources().getConfiguration().locale;
        }

        @Override
        public CharSequence getTransformation(CharSequence charSequence, View view) {
            // Null input stays null.
            return charSequence != null ? charSequence.toString().toUpperCase(locale) : null;
        }

        /**
         * Left empty because the upper-case output does not depend on focus.
         */
        @Override
        public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {

        }
    }

}
