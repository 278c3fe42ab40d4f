// Stand-in for the support library's JobIntentService (an AAR): enqueued work starts the service with the
// work's intent; the service hands each intent to onHandleWork on a background thread, one at a time in
// order, and stops itself when the work of a start is done.
package android.support.v4.app;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class JobIntentService extends IntentService {
    public JobIntentService() {
        super("JobIntentService");
    }

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleWork(intent);
    }
}
