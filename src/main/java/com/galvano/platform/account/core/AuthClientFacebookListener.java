/*
 * Callback that receives a Facebook login outcome: a login flag, a token string and any error.
 */
package com.galvano.platform.account.core;

import com.galvano.platform.account.exception.JoypleException;

public interface AuthClientFacebookListener {
	void onResult(boolean checkLogin, String token, JoypleException error);
}
