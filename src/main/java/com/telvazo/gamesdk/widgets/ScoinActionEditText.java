/*
 * An EditText that applies a font from layout attributes and treats touches on its right compound
 * drawable as a click on an action icon. setActionIconId installs the icon and remembers it, then
 * dispatchTouchEvent compares the touch's x with the icon's width and reports the finger lift to
 * the registered listener.
 */
package com.telvazo.gamesdk.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.telvazo.gamesdk.R;
import com.telvazo.gamesdk.util.FontAttributeApplier;

public class ScoinActionEditText extends AppCompatEditText {

    /**
     * Field initializers run after the super constructor, so this captures any right drawable set
     * from XML.
     */
    private Drawable actionIconDrawable = getCompoundDrawables()[2];
    private ActionIconClickListener listener;
    /**
     * Only a default id; the icon is not drawn until setActionIconId installs it.
     */
    private int actionIconId = R.drawable.ic_next;

    /**
     * The context-only constructor has no attributes, so no font is applied.
     */
    public ScoinActionEditText(Context context) {
        super(context);
    }

    public ScoinActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);
    }

    public ScoinActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) FontAttributeApplier.applyFont(attrs, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] == null || actionIconDrawable == null) {
            return super.dispatchTouchEvent(event);
        }

        // With width 300, right padding 16 and a 24-pixel icon, any x above 260 counts as a tap on
        // the icon.
        boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - actionIconDrawable.getIntrinsicWidth());
        if (tappedX) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) listener.onActionIconClick(this);
            }
            // Every event in the icon zone is consumed, including down and move, so the text field
            // never handles it; only ACTION_UP notifies the listener.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public int getActionIconId(){
        return actionIconId;
    }

    public void setActionIconId(int iconId) {
        actionIconId = iconId;
        actionIconDrawable = getCompoundDrawables()[2];
        Drawable[] drawables = getCompoundDrawables();
        Drawable iconDrawable = getResources().getDrawable(iconId);
        actionIconDrawable = iconDrawable;
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], iconDrawable, drawables[3]);
    }

    public void setListener(ActionIconClickListener listener) {
        this.listener = listener;
    }
}
