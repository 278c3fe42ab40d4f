/*
 * Launches system activities to pick an image or video or to crop an image, and turns each
 * activity result into a JoypleResult for the caller. Every launch goes through
 * ActivityResultHelper with its own request code. Every result handler maps a non-OK result to the
 * user-cancel code and missing data to the common error code. Cropping first copies the source
 * into the app cache, exposes that copy through a FileProvider content URI and asks the crop
 * activity to write back into it. A launch that no activity can handle is reported with
 * ERROR_NO_HANDLE.
 */
package com.galvano.platform.common.internal.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JoypleMediaStore {
    private static final String ERROR_NO_HANDLE = "No Activity found to handle Intent";
    private static final String ERROR_CONTEXT_NULL = "Context is empty";

    /**
     * Codes handed to callers: -501 for any non-OK activity result, -500 for every other failure.
     */
    private static final int CODE_SDK_COMMON = -500;
    private static final int CODE_USER_CANCEL = -501;

    private static final int PICK_IMAGE_REQUEST = 1123;
    private static final int CROP_IMAGE_REQUEST = 1124;
    private static final int PICK_VIDEO_REQUEST = 1125;

    private static final String ERROR_USER_CANCEL = "USER_CANCELED";
    private static final String ERROR_CROP_NULL = "Croped Image is Empty";
    private static final String ERROR_CROP_FAIL = "Failed to crop image";
    private static final String ERROR_COPY_FAIL = "Failed to copy image";
    private static final String ERROR_MAKE_FAIL = "Failed to make file";
    private static final String ERROR_PICK_NULL = "Picked Image is Empty";

    private static JoypleMediaStore instance;

    /**
     * Created lazily on first call; the public constructor still allows separate instances, which
     * hold no fields of their own.
     */
    public static JoypleMediaStore GetInstance() {
        if (instance == null) {
            instance = new JoypleMediaStore();
        }
        return instance;
    }

    public JoypleMediaStore() {
    }

    public void pickImage(Activity pActivity, final IJoypleResultCallback<Uri> pCallback) {
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        // Restricts ACTION_PICK to the shared external images collection.
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        albumIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        albumIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            ActivityResultHelper.startActivityForResult(pActivity, PICK_IMAGE_REQUEST, albumIntent, new ActivityResultHelper.ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Any result other than RESULT_OK, including a back-press cancel, is reported
                    // as a user cancel.
                    if (resultCode != Activity.RESULT_OK) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        return;
                    }

                    Uri pickedUri = data.getData();
                    if (pickedUri == null) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        return;
                    }

                    pCallback.onResult(JoypleResult.GetSuccessResult(pickedUri));
                }
            });
        } catch (ActivityNotFoundException e) {
            pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
        }
    }

    public void requestCrop(final Activity pActivity, Uri pFilePath, final IJoypleResultCallback<File> pCallback) {
        // Works on a cache copy so the crop output can overwrite it while the picked original
        // stays untouched; a null URI means copying or the FileProvider mapping failed.
        Uri inUri = copy(pActivity, pFilePath);
        if (inUri == null) {
            pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_COPY_FAIL));
            return;
        }

        // Explicit grant to the com.android.camera package, which the crop action string names, so
        // it can read the copy and write the cropped image back.
        pActivity.grantUriPermission("com.android.camera", inUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(inUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Output goes back to the same copied URI; outputX and outputY request a 150 by 150 image,
        // and aspectX and aspectY lock a 1:1 ratio.
        intent.putExtra("output", inUri);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        try {
            ActivityResultHelper.startActivityForResult(pActivity, CROP_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_NULL));
                        return;
                    }

                    try {
                        Uri fileUri = data.getData();
                        // When data carries no URI, the action string is tried as a URI if it
                        // contains "content"; otherwise the crop counts as empty.
                        if (fileUri != null) {
                            // If getDisplayName returns null, new File(File, String) throws
                            // NullPointerException, which the catch below reports as
                            // ERROR_CROP_FAIL; for a FileProvider URI made by copy, the display
                            // name is its crop_<millis>.jpg file name in the cache directory.
                            File croppedFile = new File(pActivity.getCacheDir(), getDisplayName(pActivity, fileUri));
                            pCallback.onResult(JoypleResult.GetSuccessResult(croppedFile));
                        } else {
                            String action = data.getAction();
                            if (action != null && action.contains("content")) {
                                File croppedFile = new File(pActivity.getCacheDir(), getDisplayName(pActivity, Uri.parse(action)));
                                pCallback.onResult(JoypleResult.GetSuccessResult(croppedFile));
                            } else {
                                pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_NULL));
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_CROP_FAIL));
                    }
                }
            });
        } catch (ActivityNotFoundException e) {
            pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
        }
    }

    public void pickVideo(Activity pActivity, final IJoypleResultCallback<Uri> pCallback) {
        // GET_CONTENT with CATEGORY_OPENABLE limits choices to video content that can be opened as
        // a stream; setFlags replaces any earlier flags with CLEAR_TOP.
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.setType("video/*");
        albumIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            ActivityResultHelper.startActivityForResult(pActivity, PICK_VIDEO_REQUEST, albumIntent, new ActivityResultHelper.ActivityResultListener() {

                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        return;
                    }

                    Uri pickedUri = data.getData();
                    if (pickedUri == null) {
                        pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_PICK_NULL));
                        return;
                    }

                    pCallback.onResult(JoypleResult.GetSuccessResult(pickedUri));
                }
            });
        } catch (ActivityNotFoundException e) {
            pCallback.onResult(JoypleResult.GetFailResult(CODE_SDK_COMMON, ERROR_NO_HANDLE));
        }
    }

    /**
     * Returns a content URI for a cache copy of pUri, or null on any caught failure; a content URI
     * is returned instead of the file URI because newer Android releases refuse file URIs handed
     * to other apps in intents.
     */
    private Uri copy(Activity pContext, Uri pUri) {
        OutputStream output;
        try {
            String newFileName = "crop_" + System.currentTimeMillis() + ".jpg";

            java.io.File copyFile = new java.io.File(pContext.getCacheDir(), newFileName);

            output = new FileOutputStream(copyFile);

            // If openInputStream returns null, input.read throws NullPointerException, which is
            // caught below as a copy failure.
            InputStream input = pContext.getContentResolver().openInputStream(pUri);

            byte[] buffer = new byte[4096];
            int read = 0;

            // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the >= 0
            // test copies every chunk until the end.
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }

            Uri copiedUri = Uri.fromFile(copyFile);
            // Asks the media scanner to index the copy through its file URI.
            pContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedUri));

            input.close();
            output.close();

            // The authority packageName + ".joyplefileprovider" must match a FileProvider that
            // covers the cache directory; otherwise getUriForFile throws IllegalArgumentException
            // and this returns null.
            return FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".joyplefileprovider", copyFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the final path segment of the DISPLAY_NAME column for content URIs, or null for
     * other schemes, a null scheme, a null or empty cursor, or any query error.
     */
    private String getDisplayName(Activity pActivity, Uri pUri) {
        Cursor cursor = null;
        try {
            String scheme = pUri.getScheme();
            if (scheme.equals("content")) {
                cursor = pActivity.getContentResolver().query(pUri, null, null, null, null);

                // Moves to the first row; on an empty cursor getString then throws and the method
                // returns null.
                cursor.moveToNext();
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                if (displayName == null) {
                    return null;
                }
                // getName drops any directory part, so "a/b.jpg" gives "b.jpg", and "", "." and
                // ".." are rejected, so the result can only name a file directly inside the
                // directory it is joined to.
                String fileName = new File(displayName).getName();
                if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                    return null;
                }
                return fileName;
            }
            return null;
        } catch (Exception exception) {
            return null;
        } finally {
            // The cursor is closed on every path, including early returns and exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
