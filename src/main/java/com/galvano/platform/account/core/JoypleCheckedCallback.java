/*
 * Single-method callback receiving an existence flag together with a JoypleException.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.account.exception.JoypleException;

public interface JoypleCheckedCallback {
	void callback(boolean isExisted, JoypleException joypleException);
}
