/*
 * Abstract Handler that turns a posted Message into a callback. A what of 1 calls onComplete and 0
 * calls onError, each with obj cast to Response. Any other value is ignored.
 */
package com.galvano.platform.account.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvano.platform.account.net.Response;

/**
 * Handler that dispatches API responses to onComplete or onError.
 */
public abstract class ResponseCallback extends Handler {

    /**
     * Leaves context null, so getContext returns null for handlers built this way.
     */
    public ResponseCallback() {
    }

    private static final int SUCCESS = 1;
    private static final int FAILED = 0;

    private Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onComplete(Response response);

    public abstract void onError(Response response);

    @Override
    public void handleMessage(Message msg) {
        // Runs on the Looper this Handler was bound to when it was constructed.
        switch(msg.what) {
            case SUCCESS:
                onComplete((Response) msg.obj);
                break;
            case FAILED:
                onError((Response) msg.obj);
                break;
        }
    }
}
