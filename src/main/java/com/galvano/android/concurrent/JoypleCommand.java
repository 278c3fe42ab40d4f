/*
 * Abstract AsyncTask subtype that adds no members of its own.
 */
package com.galvano.android.concurrent;

import android.os.AsyncTask;

public abstract class JoypleCommand<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
