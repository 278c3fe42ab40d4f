/*
 * Exposes a singleton whose Initialize starts the push service from an activity. It passes an
 * empty callback, so the success or failure of that initialization is ignored.
 */
package com.galvano.platform.push;

import android.app.Activity;

import com.galvano.platform.common.JoypleResult;
import com.galvano.platform.common.JoypleResultCallback;
import com.galvano.platform.common.utils.JoypleUtil;

public class MessageImpl
{
    private static final String TAG = JoypleUtil.GetClassTagName( MessageImpl.class );

    private static final class MessageImplHolder
    {
        static final MessageImpl Instance = new MessageImpl();
    }

    public static MessageImpl GetInstance()
    {
        return MessageImplHolder.Instance;
    }

    public MessageImpl()
    {
    }

    public void Initialize( Activity activity )
    {
        // The empty callback means registration failures from this entry point are not reported to
        // the caller.
        JoyplePushService.getInstance().initialize(activity, new JoypleResultCallback<Void>()
        {
            @Override
            public void onResult(JoypleResult<Void> result)
            {
            }
        });
    }
}
