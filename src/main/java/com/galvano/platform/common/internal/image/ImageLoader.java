package com.galvano.platform.common.internal.image;

import android.content.Context;

import com.galvano.platform.common.utils.ObjectUtils;

/**
 * 알림 이미지를 받는다. URL 이 없으면 바로 null 을 돌려준다.
 */
public class ImageLoader {
    private static ImageLoader sInstance;

    private final ImageWorker mImageWorker = new ImageWorker();

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    private ImageLoader() {
    }

    public void loadBitmap(final String url, final ImageWorker.ImageLoadingListener listener) {
        if (ObjectUtils.isEmpty(url)) {
            listener.onLoadingComplete(null);
            return;
        }
        mImageWorker.loadBitmap(url, listener);
    }
}
