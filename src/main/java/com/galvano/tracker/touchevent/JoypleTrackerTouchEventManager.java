/*
 * Counts taps, double taps, swipes and other gestures in one shared instance, but only while
 * collection is switched on through setCollectTouch; every count starts at zero and collection
 * starts off. Callers read the counts as a JSON object or as a total, and clear resets the counts
 * but leaves the collect flag as it was.
 */
package com.galvano.tracker.touchevent;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleTrackerTouchEventManager {

	private boolean mbCollectTouch;
	private int mTapCount;
	private int mDoubleTapCount;
	private int mSwipeCount;
	private int mEtcCount;
	
	private static JoypleTrackerTouchEventManager INSTANCE;

	public static JoypleTrackerTouchEventManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JoypleTrackerTouchEventManager();
		}
		return INSTANCE;
	}

	public void setCollectTouch(boolean bCollect) {
		mbCollectTouch = bCollect;
	}

	public void addTap() {
		if(mbCollectTouch)
		{
			mTapCount++;
		}
	}

	public void addDoubleTap() {
		if(mbCollectTouch)
		{
			mDoubleTapCount++;
		}
	}

	public void addSwipe() {
		if(mbCollectTouch)
		{
			mSwipeCount++;
		}
	}

	public void addEtc() {
		if(mbCollectTouch)
		{
			mEtcCount++;
		}
	}
	
	public void clear()
	{
		mTapCount = 0;
		mDoubleTapCount = 0;
		mSwipeCount = 0;		
		mEtcCount = 0;
	}
	
	public JSONObject getTouchDetailInfo() throws JSONException
	{
		JSONObject body = new JSONObject();
		body.put("tb", mTapCount);
		body.put("dt", mDoubleTapCount);
		body.put("sw", mSwipeCount);
		body.put("et", mEtcCount);
		return body;
	}
	
	public int  getTotalCount() {
		// Sum of the four counts, e.g. 2 taps, 1 double tap and 1 swipe give 4.
		return mTapCount + mDoubleTapCount + mSwipeCount + mEtcCount;
	}
}
