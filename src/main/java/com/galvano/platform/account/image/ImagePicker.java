/*
 * Runs a two-step image flow on a shared singleton. pickImage stores the activity and listener and
 * opens the gallery, and the host activity must pass its results to onImagePickResult. A
 * successful pick is resolved to a file path, copied into the cache dir, exposed through a
 * FileProvider URI and sent to a crop activity. The crop result is reported as a File in the cache
 * dir. Each terminal outcome goes through onPick, which notifies the listener and clears the
 * stored activity and listener, so one request is pending at a time.
 */
package com.galvano.platform.account.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

public class ImagePicker {
    /**
     * Failure codes sent to the listener: -500 for any error and -501 when an activity result is
     * not OK. Success reports code 1.
     */
    private static final int CODE_SDK_COMMON = -500;
    private static final int CODE_USER_CANCEL = -501;
    /**
     * Request codes that tell the gallery step (1123) apart from the crop step (1124) in
     * onImagePickResult. isImagePickerResult accepts only these two.
     */
    private static final int CROP_IMAGE_REQUEST = 1124;
    private static final String ERROR_CONTEXT_NULL = "Context is empty";
    private static final String ERROR_COPY_FAIL = "Failed to copy image";
    private static final String ERROR_CROP_FAIL = "Failed to crop image";
    private static final String ERROR_CROP_NULL = "Croped Image is Empty";
    private static final String ERROR_MAKE_FAIL = "Failed to make file";
    private static final String ERROR_NO_HANDLE = "No Activity found to handle Intent";
    private static final String ERROR_PICK_NULL = "Picked Image is Empty";
    private static final String ERROR_USER_CANCEL = "USER_CANCELED";
    private static final int PICK_IMAGE_REQUEST = 1123;
    /**
     * Created on the first getInstance call. All callers share its single pending-request state.
     */
    private static ImagePicker instance;
    /**
     * Set only by pickImage and nulled by clear. requestCrop and copy treat a null value as an
     * error.
     */
    private Activity mActivity;
    private OnPickImageEventListner pickImageEventListner;

    public interface OnPickImageEventListner {
        void onPick(boolean success, int code, String errMsg, File file);
    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Calls clear after notifying, so a stored listener is called at most once per request.
     */
    private void onPick(boolean success, int code, String errMsg, File pickedImageFile) {
        if (this.pickImageEventListner != null) {
            this.pickImageEventListner.onPick(success, code, errMsg, pickedImageFile);
        }
        clear();
    }

    private void clear() {
        this.mActivity = null;
        this.pickImageEventListner = null;
    }

    public void onImagePickResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. Any other result code is reported as a user cancel, whatever the
        // request code.
        if (resultCode != -1) {
            onPick(false, CODE_USER_CANCEL, "USER_CANCELED", null);
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            if (data == null) {
                onPick(false, CODE_SDK_COMMON, "Picked Image is Empty", null);
                return;
            }
            Uri pickedImageUri = data.getData();
            if (pickedImageUri == null) {
                onPick(false, CODE_SDK_COMMON, "Picked Image is Empty", null);
            } else {
                // A successful pick reports nothing yet. The listener stays pending until the crop
                // step finishes or fails.
                requestCrop(pickedImageUri);
            }
        } else if (requestCode == CROP_IMAGE_REQUEST) {
            if (data == null) {
                onPick(false, CODE_SDK_COMMON, "Croped Image is Empty", null);
                return;
            }
            Uri croppedImageUri = data.getData();
            if (croppedImageUri != null) {
                returnCropedImage(croppedImageUri);
                return;
            }
            // some crop activities return the result uri as the intent action
            String action = data.getAction();
            // Only an action string containing "content" is parsed as the result URI. Otherwise
            // the crop counts as empty.
            if (action == null || !action.contains("content")) {
                onPick(false, CODE_SDK_COMMON, "Croped Image is Empty", null);
            } else {
                returnCropedImage(Uri.parse(action));
            }
        }
    }

    public static boolean isImagePickerResult(int requestCode) {
        return requestCode == PICK_IMAGE_REQUEST || requestCode == CROP_IMAGE_REQUEST;
    }

    public void pickImage(@NonNull Activity activity, @NonNull OnPickImageEventListner pickImageEventListner2) {
        // With a null listener, the call does nothing and leaves the state untouched. A null
        // activity is reported straight to the given listener without storing it.
        if (pickImageEventListner2 != null) {
            if (activity == null) {
                pickImageEventListner2.onPick(false, CODE_SDK_COMMON, "Context is empty", null);
                return;
            }
            this.pickImageEventListner = pickImageEventListner2;
            this.mActivity = activity;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("vnd.android.cursor.dir/image");
            // Flags 1 and 2 are FLAG_GRANT_READ_URI_PERMISSION and
            // FLAG_GRANT_WRITE_URI_PERMISSION.
            intent.addFlags(1);
            intent.addFlags(2);
            try {
                activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
            } catch (ActivityNotFoundException exeption) {
                onPick(false, CODE_SDK_COMMON, "No Activity found to handle Intent", null);
            }
        }
    }

    private void requestCrop(Uri pickedImageUri) {
        if (this.mActivity == null) {
            onPick(false, CODE_SDK_COMMON, "Context is empty", null);
            return;
        }
        // The crop step works on a cache copy served through the FileProvider, not on the picked
        // URI itself.
        Uri imageFileUri = copy(pickedImageUri);
        if (imageFileUri == null) {
            onPick(false, CODE_SDK_COMMON, "Failed to copy image", null);
            return;
        }
        // Mode 3 grants read and write permission on the copy to the "com.android.camera" package.
        this.mActivity.grantUriPermission("com.android.camera", imageFileUri, 3);
        Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(imageFileUri, "image/*");
        intent.addFlags(1);
        intent.addFlags(2);
        // The output URI is the same as the input, so the crop writes over the cached copy. The
        // extras ask for a 1:1 aspect ratio at 150x150.
        intent.putExtra("output", imageFileUri);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        try {
            this.mActivity.startActivityForResult(intent, CROP_IMAGE_REQUEST);
        } catch (ActivityNotFoundException exeption) {
            onPick(false, CODE_SDK_COMMON, "No Activity found to handle Intent", null);
        }
    }

    private void returnCropedImage(Uri imageUri) {
        try {
            // The file is built from the cache dir and the result's display name. getDisplayName
            // returns null for non-content URIs or failed queries, and new File(dir, null) then
            // throws NullPointerException, which is reported as a crop failure. A null mActivity
            // fails the same way. The file is not checked for existence.
            onPick(true, 1, null, new File(this.mActivity.getApplicationContext().getCacheDir(), getDisplayName(imageUri)));
        } catch (NullPointerException e) {
            e.printStackTrace();
            onPick(false, CODE_SDK_COMMON, "Failed to crop image", null);
        }
    }

    // Copies the picked image into the cache dir and exposes it through the app's FileProvider.
    private Uri copy(Uri source) {
        // Returns null when there is no activity, no source, or no resolvable source file.
        // requestCrop reports a null result as "Failed to copy image".
        if (this.mActivity == null) {
            return null;
        }
        if (source == null) {
            return null;
        }
        File srcFile = getFile(source);
        if (srcFile == null) {
            return null;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File imageFile = null;
        // The millisecond timestamp makes the name unique per call, in the form crop_<millis>.jpg.
        String fileName = "crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        try {
            imageFile = new File(this.mActivity.getApplicationContext().getCacheDir(), fileName);
            inputStream = new FileInputStream(srcFile);
            outputStream = new FileOutputStream(imageFile);
            byte[] buff = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while (true) {
                int ret = inputStream.read(buff);
                if (ret < 0) {
                    break;
                }
                outputStream.write(buff, 0, ret);
            }
            // Asks the media scanner to index the new cache file.
            this.mActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(imageFile)));
            try {
                inputStream.close();
                outputStream.close();
                // getUriForFile throws IllegalArgumentException when the file is not under a path
                // configured for this authority. That case returns null.
                return FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".joyplefileprovider", imageFile);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return null;
            } catch (NullPointerException e3) {
                return null;
            }
        } catch (FileNotFoundException e4) {
            e4.printStackTrace();
            try {
                inputStream.close();
                outputStream.close();
                return FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".joyplefileprovider", imageFile);
            } catch (IOException e5) {
                e5.printStackTrace();
                return null;
            } catch (IllegalArgumentException e6) {
                e6.printStackTrace();
                return null;
            } catch (NullPointerException e7) {
                return null;
            }
        } catch (IOException e8) {
            e8.printStackTrace();
            try {
                inputStream.close();
                outputStream.close();
                return FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".joyplefileprovider", imageFile);
            } catch (IOException e9) {
                e9.printStackTrace();
                return null;
            } catch (IllegalArgumentException e10) {
                e10.printStackTrace();
                return null;
            } catch (NullPointerException e11) {
                return null;
            }
        } catch (NullPointerException e12) {
            e12.printStackTrace();
            try {
                inputStream.close();
                outputStream.close();
                return FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".joyplefileprovider", imageFile);
            } catch (IOException e13) {
                e13.printStackTrace();
                return null;
            } catch (IllegalArgumentException e14) {
                e14.printStackTrace();
                return null;
            } catch (NullPointerException e15) {
                return null;
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
                outputStream.close();
                return FileProvider.getUriForFile(this.mActivity, this.mActivity.getPackageName() + ".joyplefileprovider", imageFile);
            } catch (IOException e16) {
                e16.printStackTrace();
                return null;
            } catch (IllegalArgumentException e17) {
                e17.printStackTrace();
                return null;
            } catch (NullPointerException e18) {
                return null;
            }
        }
    }

    /**
     * Returns null on a missing activity or URI, an unresolved path, or one of the three caught
     * exceptions. Long.valueOf in getFilePath can throw NumberFormatException for a download ID.
     */
    private File getFile(Uri uri) {
        if (this.mActivity == null) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        try {
            String filePath = getFilePath(this.mActivity, uri);
            if (filePath == null) {
                return null;
            }
            return new File(filePath);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            return null;
        } catch (NumberFormatException e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Queries the content resolver for the "_display_name" column of the first row. Only the
     * content scheme is handled; any other scheme returns null.
     */
    private String getDisplayName(Uri uri) {
        if (this.mActivity == null) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        String displayName = null;
        Cursor cursor = null;
        try {
            // A null scheme or a null cursor throws, and the catch returns null. The finally block
            // closes any cursor that was opened.
            if (uri.getScheme().equals("content")) {
                cursor = this.mActivity.getContentResolver().query(uri, null, null, null, null);
                cursor.moveToNext();
                displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return displayName;
    }

    /**
     * On API 19 and later, document URIs are first mapped to a provider URI or a direct path. Then
     * a content URI's "_data" column or a file URI's path is returned, or null otherwise.
     */
    private static String getFilePath(Context context, Uri uri) throws URISyntaxException {
        String[] selectionArgs = null;
        String selection = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                // For example, the document ID "primary:DCIM/a.jpg" yields the external storage
                // dir + "/DCIM/a.jpg". The part before the colon is ignored.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The document ID must be numeric. It is appended to the public downloads URI as a
                // row ID.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
            } else if (isMediaDocument(uri)) {
                // For example, "image:42" queries the images table with _id=? set to "42". Types
                // other than image, video or audio keep the document URI but still use that
                // selection.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // A missing column, any query exception or an empty result gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Like the two helpers below, this one only compares the URI authority against a fixed
     * provider name.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
