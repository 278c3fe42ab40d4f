package com.galvano.platform.common.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.galvano.platform.common.utils.ObjectUtils;

/**
 * 이미지를 받아 메모리에 캐시한다. 같은 URL 은 다시 받지 않는다.
 */
public class ImageLoader {
    private static final int CACHE_SIZE_BYTES = 8 * 1024 * 1024;

    private static ImageLoader sInstance;

    private final ImageWorker mImageWorker = new ImageWorker();
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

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

        Bitmap cached = mCache.get(url);
        if (cached != null) {
            listener.onLoadingComplete(cached);
            return;
        }

        mImageWorker.loadBitmap(url, new ImageWorker.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    mCache.put(url, bitmap);
                }
                listener.onLoadingComplete(bitmap);
            }
        });
    }
}
