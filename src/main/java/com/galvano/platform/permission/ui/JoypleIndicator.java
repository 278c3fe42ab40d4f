/*
 * Draws a row of page-indicator images inside a LinearLayout. crateIndicatorPanel builds one
 * ImageView per page and highlights the first page. After that, selectIndicator swaps drawables so
 * that only the chosen index shows the selected resource and every other dot shows the default
 * one.
 */
package com.galvano.platform.permission.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class JoypleIndicator extends LinearLayout {

	private ImageView[] imgIndicator;
	private int mDefaultIndicator;
	private int mSelectIndicator;
	private Context mContext;
	/**
	 * Margin in pixels applied to all four sides of each dot.
	 */
	private int itemMargin = 10;

	public JoypleIndicator(Context context) {
		super(context);
		mContext = context;
	}

	public JoypleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void crateIndicatorPanel(int pageCount, int defaultResId, int selectResId) {
		// A single page gets no dots at all, and the two resource ids are not stored.
		if (pageCount == 1)
			return;

		mDefaultIndicator = defaultResId;
		mSelectIndicator = selectResId;

		imgIndicator = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			imgIndicator[i] = new ImageView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			lp.topMargin = itemMargin;
			lp.bottomMargin = itemMargin;
			lp.leftMargin = itemMargin;
			lp.rightMargin = itemMargin;
			lp.gravity = Gravity.CENTER;

			imgIndicator[i].setLayoutParams(lp);
			imgIndicator[i].setImageResource(defaultResId);
			imgIndicator[i].setTag(imgIndicator[i].getId(), false);
			addView(imgIndicator[i]);
		}

		selectIndicator(0);
	}

	public void selectIndicator(int index) {
		// An index outside 0..length-1 matches no dot, so every dot shows the default drawable.
		for (int i = 0; i < imgIndicator.length; i++) {
			if (i == index) {
				imgIndicator[i].setImageResource(mSelectIndicator);
			} else {
				imgIndicator[i].setImageResource(mDefaultIndicator);
			}
		}
	}

}
