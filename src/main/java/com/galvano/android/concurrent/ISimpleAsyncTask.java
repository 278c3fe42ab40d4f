package com.galvano.android.concurrent;

/**
 * Callback contracts for background work and for UI-thread handling of a result of the same type
 * T.
 */
public interface ISimpleAsyncTask {
    public interface AsyncFunc<T> {
        public T doAsync();
    }

    public interface AsyncUIFunc<T> {
        public void onResult(T result);
    }

    public interface OnBackgroundTask {
        /**
         * This method is call on Background Thread
         */
        public void doOnBackgroundThread();
    }

    public interface OnUIThreadTask {
        /**
         * This method is call on UI Thread
         */
        public void doRunUIThread();
    }
}
