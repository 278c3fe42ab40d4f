/*
 * An EditText that applies a font from layout attributes in both constructors that receive them,
 * except in the layout editor preview; the context-only constructor applies none.
 */
package com.telvazo.gamesdk.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.telvazo.gamesdk.util.FontAttributeApplier;

public class ScoinEditText extends AppCompatEditText {

    public ScoinEditText(Context context) {
        super(context);
    }

    public ScoinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);

    }

    public ScoinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);

    }
}
