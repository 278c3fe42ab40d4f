/*
 * Wraps a window's existing Window.Callback so that each touch event is first fed to a
 * GestureDetector and then handed on unchanged to the original callback. The detector's listener
 * turns recognised gestures into counts in the shared JoypleTrackerTouchEventManager: confirmed
 * single taps, double taps, flings counted as swipes, and long presses counted as the catch-all
 * count. Every other callback method only forwards to the original, so the window behaves as it
 * did before the wrap. Counts only grow once collection has been switched on in the manager.
 */
package com.galvano.tracker.touchevent;

import android.content.Context;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class JoypleTrackerWindowsCallback implements Window.Callback {

	/**
	 * The callback this wrapper replaces; every method delegates to it, so it must not be null.
	 */
	private final Window.Callback mOriginalCallback;
	private final GestureDetector mGestureDetector;
	public JoypleTrackerWindowsCallback(Context context, Window.Callback original) {
		mOriginalCallback = original;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Android calls this only after the double-tap timeout passes with no second tap,
				// so a double tap is counted once as a double tap and not also as two single taps.
				JoypleTrackerTouchEventManager.getInstance().addTap();
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				JoypleTrackerTouchEventManager.getInstance().addDoubleTap();
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A fling is a move released faster than the system's minimum fling velocity, so
				// slow drags are not counted at all.
				JoypleTrackerTouchEventManager.getInstance().addSwipe();
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// Long press is the only other gesture this listener handles, and it goes to the
				// catch-all count.
				JoypleTrackerTouchEventManager.getInstance().addEtc();
				super.onLongPress(e);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mOriginalCallback.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return mOriginalCallback.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {	
		// The detector's result is ignored and the event is always passed on, so tracking never
		// consumes or alters touches, and the return value is entirely the original callback's.
		mGestureDetector.onTouchEvent(event);
		return mOriginalCallback.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return mOriginalCallback.dispatchTrackballEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return mOriginalCallback.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		return mOriginalCallback.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return mOriginalCallback.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return mOriginalCallback.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return mOriginalCallback.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return mOriginalCallback.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return mOriginalCallback.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		mOriginalCallback.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onContentChanged() {
		mOriginalCallback.onContentChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mOriginalCallback.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAttachedToWindow() {
		mOriginalCallback.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		mOriginalCallback.onDetachedFromWindow();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		mOriginalCallback.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return mOriginalCallback.onSearchRequested();
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return mOriginalCallback.onSearchRequested(searchEvent);
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback) {
		return mOriginalCallback.onWindowStartingActionMode(callback);
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback, int type) {
		return mOriginalCallback.onWindowStartingActionMode(callback, type);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		mOriginalCallback.onActionModeStarted(mode);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		mOriginalCallback.onActionModeFinished(mode);
	}
}
