package com.galvano.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JoypleThreadManager {

    private final Executor _mainThread;
    private ExecutorService _executorService;

    public static JoypleThreadManager getInstance() {
        return JoypleThreadManagerHolder.instance;
    }

    private JoypleThreadManager(Executor mainThread) {
        _mainThread = mainThread;
    }

    public void execute(Runnable runnable) {
        if (_executorService == null) {
            _executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        _executorService.execute(runnable);
    }

    public void shutdown() {
        // Shutdown ExecutorService
        if (_executorService != null) {
            Log.d("Test", "JoypleThreadManager : shutdown");
            _executorService.shutdownNow();
            _executorService = null;
        }
    }

    public Executor mainThread(){
        return _mainThread;
    }

    private static class MainThreadExecutor implements Executor {

        private Handler mainThreadHandler;

        private MainThreadExecutor() {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable runnable) {
            mainThreadHandler.post(runnable);
        }
    }

    private static final class JoypleThreadManagerHolder {

        public static final JoypleThreadManager instance = new JoypleThreadManager(new MainThreadExecutor());
    }
}
