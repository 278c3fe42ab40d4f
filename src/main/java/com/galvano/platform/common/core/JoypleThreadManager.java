/*
 * Process-wide singleton that runs background work on one thread pool per EThreadType and posts
 * work to the Android main thread. A pool is created on first use of its type. shutdown() discards
 * all pools, after which the next execute() builds a fresh one.
 */
package com.galvano.platform.common.core;

import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.log.JoypleLogger;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JoypleThreadManager {

    public enum EThreadType {
        COMMON,
        BILLING
    }

    private final Executor _mainThread;
    private final Map<EThreadType, ExecutorService> _executorServices = new EnumMap<>(EThreadType.class);

    /**
     * The holder class is loaded on first call, and class initialization guarantees the instance
     * is created only once.
     */
    public static JoypleThreadManager GetInstance() {
        return JoypleThreadManagerHolder.instance;
    }

    private JoypleThreadManager(Executor mainThread) {
        _mainThread = mainThread;
    }

    /**
     * Synchronized so two first calls for the same type cannot create two pools. Each pool gets as
     * many threads as processors were reported at creation, for example 8 on an eight-core device,
     * shared by all tasks of that type.
     */
    public synchronized void execute(EThreadType threadType, Runnable runnable) {
        ExecutorService executorService = _executorServices.get(threadType);
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            _executorServices.put(threadType, executorService);
        }
        executorService.execute(runnable);
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. Clearing the map lets a later
     * execute() create new pools.
     */
    public synchronized void shutdown() {
        // Shutdown ExecutorService
        if (!_executorServices.isEmpty()) {
            JoypleLogger.d("JoypleThreadManager : shutdown");
            for (ExecutorService executorService : _executorServices.values()) {
                executorService.shutdownNow();
            }
            _executorServices.clear();
        }
    }

    /**
     * Runnables passed to this executor run on the main looper in the order they were posted.
     */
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
