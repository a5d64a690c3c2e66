package com.zalnenor.app.helpers;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * File names and paths for downloaded, captured and picked files.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    /**
     * Same value as SubmitNewsFragment.MEDIA_TYPE_IMAGE.
     */
    private static final int MEDIA_TYPE_IMAGE = 10;

    /**
     * Deletes everything inside dirPath, subdirectories included, and keeps the directory itself.
     * A missing directory is a no-op.
     */
    public static void clearFileDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            Log.d(TAG, "clearFileDirectory: nothing to clear in " + dirPath);
            return;
        }

        for (File file : files) {
            deleteRecursively(file);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "deleteRecursively: cannot delete " + file.getAbsolutePath());
        }
    }

    /**
     * Returns a bare file name, without directory, that no other call returns, keeping the
     * extension of the URL's last path segment. For example
     * "http://host/img/photo.JPG?w=300" gives "0b6c...e1.JPG"; a URL without an extension gives a
     * name without one.
     */
    public static String createUniqueName(String url) {
        String name = UUID.randomUUID().toString();

        if (url == null) {
            return name;
        }

        // The query and fragment are not part of the file name.
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }

        String extension = getFileExtension(path);
        // Only a short alphanumeric extension is kept, so nothing from the URL can add a
        // separator to the name.
        if (extension.matches("[A-Za-z0-9]{1,5}")) {
            name = name + "." + extension;
        }

        return name;
    }

    /**
     * Returns a new, not yet existing file for the camera app to write into: for an image
     * (type 10) "IMG_yyyyMMdd_HHmmss.jpg" in the public Pictures folder, under the app name.
     * When that folder cannot be created the app's own external, then internal, files folder is
     * used, so the result is never null.
     */
    public static File getOutputMediaFile(Context context, int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_main_name));

        if (!mediaStorageDir.isDirectory() && !mediaStorageDir.mkdirs()) {
            Log.w(TAG, "getOutputMediaFile: cannot create " + mediaStorageDir.getAbsolutePath());
            mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (mediaStorageDir == null) {
                mediaStorageDir = context.getFilesDir();
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String prefix = (type == MEDIA_TYPE_IMAGE) ? "IMG_" : "VID_";
        String extension = (type == MEDIA_TYPE_IMAGE) ? ".jpg" : ".mp4";

        // Two captures within the same second get a counter, e.g. IMG_20150102_030405_1.jpg.
        File mediaFile = new File(mediaStorageDir, prefix + timeStamp + extension);
        for (int i = 1; mediaFile.exists(); i++) {
            mediaFile = new File(mediaStorageDir, prefix + timeStamp + "_" + i + extension);
        }

        return mediaFile;
    }

    /**
     * Resolves a file:// or content:// Uri to a file system path through the MediaStore DATA
     * column; media and external storage documents from the system picker are resolved first.
     * Returns "" when the Uri has no local path.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }

        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() != null ? uri.getPath() : "";
        }

        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }

        String path = getDataColumn(context, uri, null, null);
        return path != null ? path : "";
    }

    /**
     * Document ids look like "image:123" for media documents and "primary:DCIM/a.jpg" for
     * external storage documents.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        String authority = uri.getAuthority();
        String path = null;

        if ("com.android.externalstorage.documents".equals(authority)) {
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
            Uri contentUri = null;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null) {
                path = getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else {
            path = getDataColumn(context, uri, null, null);
        }

        return path != null ? path : "";
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers without a DATA column may throw instead of returning null.
            Log.w(TAG, "getDataColumn: " + uri + " failed: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the text after the last dot of the last path segment, without the dot, or "" when
     * there is none. For example "/a/b.c/photo.jpg" gives "jpg" and "/a/b.c/photo" gives "".
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash + 1 || dot == path.length() - 1) {
            return "";
        }

        return path.substring(dot + 1);
    }
}
