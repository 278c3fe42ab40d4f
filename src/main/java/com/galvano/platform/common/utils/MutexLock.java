package com.galvano.platform.common.utils;

import java.util.concurrent.CountDownLatch;

/**
 * 다른 스레드(주로 UI 스레드)의 작업 결과를 기다린다.
 * unlock() 이 lock() 보다 먼저 불려도 lock() 은 바로 돌아온다.
 */
public class MutexLock<T> {
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mContent;

    public static <T> MutexLock<T> CreateLock() {
        return new MutexLock<>();
    }

    private MutexLock() {
    }

    public void setContent(T content) {
        mContent = content;
    }

    public T getContent() {
        return mContent;
    }

    /**
     * unlock() 이 불릴 때까지 기다린다.
     */
    public void lock() {
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        mLatch.countDown();
    }
}
