/*
 * Abstract AsyncTask that registers with the task manager on construction, when management is on,
 * and unregisters after delivering its result.
 */
package com.galvano.android.concurrent;

import android.os.AsyncTask;

public abstract class ManagedAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {
    int id;

    public ManagedAsyncTask() {
        if (AsyncTaskManager.isManageTask()) {
            id = AsyncTaskManager.registerTask(this);
        }
    }

    @Override
    final protected void onPostExecute(Result result) {
        onPostExecuteInternal(result);
        if (AsyncTaskManager.isManageTask()) {
            AsyncTaskManager.unregisterTask(id);
        }
    }

    protected abstract void onPostExecuteInternal(Result result);
}
