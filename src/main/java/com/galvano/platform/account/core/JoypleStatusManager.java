/*
 * Broadcasts status events from one process-wide instance to every registered StatusCallback;
 * callers register with addStatusCallback, unregister with removeStatusCallback, and any code can
 * fire an event through notityStatus.
 */
package com.galvano.platform.account.core;

import java.util.ArrayList;
import java.util.List;

public class JoypleStatusManager {
	
	private List<StatusCallback> _joypleStatusCallback = new ArrayList<>();
	
	public static JoypleStatusManager getInstance(){
		
		return JoypleStatusHolder.instance;
	}
	
	private JoypleStatusManager(){
		
	}
	
	public void addStatusCallback(StatusCallback pCallback){
		_joypleStatusCallback.add(pCallback);
	}
	
	public void removeStatusCallback(StatusCallback pCallback){
		_joypleStatusCallback.remove(pCallback);
	}
	
	public void notityStatus(Status pStatus){
		
		// Callbacks run in the order they were added, and one added twice runs twice. Adding or
		// removing a callback from inside this loop makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for(StatusCallback callback : _joypleStatusCallback){
			callback.notityStatus(pStatus);
		}
		
	}
	
	public enum Status{
		JOYPLE_POLICY_START,
		JOYPLE_POLICY_SHOW,
		JOYPLE_POLICY_END,
		JOYPLE_AUTH_SHOW,
		
		BILLING_GOOGLE_PENDING_SUCCESS,
		BILLING_GOOGLE_EXTERNAL_PAYMENT
	}
	
	public interface StatusCallback{
		public void notityStatus(Status pStatus);
		
	}
	
	/**
	 * The holder class is initialised only on the first getInstance call, so the instance is
	 * created lazily and once.
	 */
	private static final class JoypleStatusHolder{
		public static final JoypleStatusManager instance = new JoypleStatusManager();
	}
}
