/*
 * Opens the main account activity and reports the outcome through a session status callback,
 * allowing only one launch at a time. A static flag, checked and set under a lock, makes any later
 * call return at once until the activity's result arrives. Before launching, a blurred snapshot of
 * the calling screen goes into a static field, unless the arguments already carry a blur image.
 * The result listener clears the flag, then reports result code 15012 as a canceled-login failure
 * and any other code as an open session.
 */
package com.galvano.platform.account.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.common.ActivityResultHelper;
import com.galvano.platform.common.utils.JoypleUtil;

public class Application
{
    private static final String TAG = JoypleUtil.GetClassTagName(Application.class);

    public static final String JOYPLE_MAIN_ACTIVITY = "com.galvano.platform.account.ui.JoypleMainActivity";
    /**
     * True from the moment a launch passes the guard in main until the result listener clears it;
     * while true, every call to main returns without doing anything.
     */
    public static boolean mainFlag = false;
    public static final String JOYPLE_BLUR_IMAGE = "joyple_blur_image";
    private static final Object LOCK = new Object();
    /**
     * Holds the blurred background computed during main, or null when the caller already supplied
     * a blur image in the arguments.
     */
    public static Bitmap backgroundImage = null;

    public static void main(final Activity context, Bundle arguments, final JoypleSession.JoypleStatusCallback authorizationCallback)
    {
        // The check and the set happen inside one lock, so two threads calling at once cannot both
        // get past the guard.
        synchronized (LOCK)
        {
            if (mainFlag)
            {
                return;
            }
            else
            {
                mainFlag = true;
            }
        }

        try
        {
            final Intent intent = new Intent(context, Class.forName(JOYPLE_MAIN_ACTIVITY));
            // A null bundle is replaced with an empty one, so the blur-image lookup and putExtras
            // below always have a bundle to work on.
            if(arguments == null){
                arguments = new Bundle();
            }

            // The blurred snapshot is computed only when no byte array is stored under the blur
            // key; otherwise the static field is reset so an older bitmap is not kept.
            if(arguments.getByteArray(JOYPLE_BLUR_IMAGE) == null){
                backgroundImage = JoypleUtil.getBackgroundWithBlur(context, 15);
            }else{
                backgroundImage = null;
            }

            intent.putExtras(arguments);

            ActivityResultHelper.startActivityForResult(context, 15002, intent, new ActivityResultHelper.ActivityResultListener()
            {
                @Override
                public void onActivityResult(int resultCode, Intent data)
                {
                    // The flag is cleared before the callback runs, so the callback can itself
                    // call main again without being turned away.
                    synchronized (LOCK)
                    {
                        mainFlag = false;
                    }

                    // 15012: the main activity was closed by the user
                    if (resultCode == 15012)
                    {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
                    }
                    else
                    {
                        authorizationCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.OPEN, null);
                    }
                }
            });
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
