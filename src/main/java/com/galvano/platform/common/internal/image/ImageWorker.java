package com.galvano.platform.common.internal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URL 의 이미지를 백그라운드에서 받아 Bitmap 으로 만들고, 결과를 UI 스레드로 전달한다. (실패하면 null)
 */
public class ImageWorker {
    private static final String TAG = JoypleUtil.GetClassTagName(ImageWorker.class);
    private static final int TIMEOUT_MILLIS = 15000;

    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }

    public void loadBitmap(final String url, final ImageLoadingListener listener) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                JoypleUtil.runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException | IllegalArgumentException e) {
            JoypleLogger.d(TAG + "image load failed : %s, %s", url, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
