/*
 * A process-wide instance keeps the path of the photo being taken between takePhoto and the later
 * result, so the same instance must serve both calls. takePhoto hands the camera a file URI, a
 * FileProvider URI from Android N on, and openAlbum asks for any image. onActivityResult routes a
 * confirmed result by request code to the listener and turns a picked content URI into a readable
 * file path.
 */
package com.syvaren.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery; the screen passes its
 * onActivityResult here, and the listener gets the path of the image file.
 */
public class CropImageUtils {

    /**
     * The screen must pass these codes through unchanged for onActivityResult to recognise them.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x1001;
    public static final int REQUEST_CODE_SELECT_PICTURE = 0x1002;

    /**
     * getUriForFile throws IllegalArgumentException when the provider with this authority does not
     * cover the file's folder.
     */
    private static final String FILE_PROVIDER = "com.syvaren.fileProvider";

    private static CropImageUtils instance;

    /**
     * Set only by takePhoto, so a photo result without an earlier takePhoto in this process
     * delivers null; each new takePhoto replaces it.
     */
    private String photoPath;

    public static synchronized CropImageUtils getInstance() {
        if (instance == null) {
            instance = new CropImageUtils();
        }
        return instance;
    }

    /**
     * Opens the camera, which writes the photo to a new file in the app's picture folder.
     */
    public void takePhoto(Activity activity) {
        File dir = activity.getExternalFilesDir("Pictures");
        if (dir == null) {
            // getExternalFilesDir returns null when external storage is unavailable, so the photo
            // goes to internal storage instead.
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each photo its own file.
        File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        Uri uri;
        // From Android N, a file URI passed in an intent throws FileUriExposedException, hence the
        // content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * Only a result the user confirmed reaches the listener; the picked image's path is null when
     * it cannot be read.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                 OnResultListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The camera writes to EXTRA_OUTPUT and need not return data, so the path comes from
            // the saved field.
            listener.takePhotoFinish(photoPath);
        } else if (requestCode == REQUEST_CODE_SELECT_PICTURE && data != null && data.getData() != null) {
            listener.selectPictureFinish(getPath(activity, data.getData()));
        }
    }

    /**
     * The file behind a picked image: its media store path, else a copy in the cache folder.
     */
    private String getPath(Activity activity, Uri uri) {
        // A file URI already names the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Looks up the media store DATA column; a missing or unreadable path there falls through
        // to copying the content.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    // The path is used only when the file can actually be read.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Each copy gets a fresh name in the cache folder, so repeated picks never overwrite an
        // earlier file; nothing here deletes them.
        File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // openInputStream can return null; then no file is written and the path is null.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // Any read or write error during copying goes to the catch and yields null.
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnResultListener {
        void takePhotoFinish(String path);

        void selectPictureFinish(String path);

        void cropPictureFinish(String path);
    }
}
