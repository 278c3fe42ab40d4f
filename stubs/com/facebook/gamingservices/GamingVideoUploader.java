// Stand-in for Facebook Gaming's media library upload: reads the picked video and posts it to the stand-in's Graph.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, boolean shouldLaunchMediaDialog, GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        Bundle parameters = readMedia(context, videoUri);
        parameters.putString("description", caption);
        long size = parameters.getLong("size");
        callback.onProgress(size, size);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos", parameters, HttpMethod.POST, callback).executeAsync();
    }

    /** The media's name and size, read through the content resolver (missing media throws, as the real one does). */
    static Bundle readMedia(Context context, Uri uri) throws FileNotFoundException {
        long size = 0;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) throw new FileNotFoundException(String.valueOf(uri));
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) > 0; ) size += read;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
        Bundle parameters = new Bundle();
        parameters.putString("name", uri.getLastPathSegment());
        parameters.putLong("size", size);
        return parameters;
    }
}
