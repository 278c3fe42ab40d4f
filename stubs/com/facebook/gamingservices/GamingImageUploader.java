// Stand-in for Facebook Gaming's media library upload: reads the picked image and posts it to the stand-in's Graph.
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.io.FileNotFoundException;

public class GamingImageUploader {
    private final Context context;

    public GamingImageUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri imageUri, boolean shouldLaunchMediaDialog, GraphRequest.Callback callback)
            throws FileNotFoundException {
        Bundle parameters = GamingVideoUploader.readMedia(context, imageUri);
        parameters.putString("caption", caption);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", parameters, HttpMethod.POST, callback).executeAsync();
    }
}
