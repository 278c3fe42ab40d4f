/*
 * Contract for a Facebook login helper: it is initialised with a listener, starts login from an
 * activity, takes that activity's results, and exposes login state, token, email and user ID.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Intent;

public interface IAuthClientFacebookHelper {
	void init(AuthClientFacebookListener listener);
    
	boolean isFacebookLogin();        
	String getFacebookToken();
	String getFacebookEmail();
	String getfacebookUserID();
    void expires();
	
	void login(Activity activity, int hashCode);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
