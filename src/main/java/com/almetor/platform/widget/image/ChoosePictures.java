/*
 * Static helpers for taking and picking pictures. getOutputMediaFileUri names a timestamped jpg
 * under the public Pictures/platform folder, Opencamera asks a camera app to write its photo
 * there, and getPath turns file, document or content URIs from a picker into a local path by
 * reading the media DATA column.
 */
package com.almetor.platform.widget.image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera and album helpers: a file for a new photo, opening the camera, turning picked URIs
 * into file paths.
 */
public class ChoosePictures {

    /** A new, not yet existing jpg file under Pictures/platform. */
    public static Uri getOutputMediaFileUri() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "platform");
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        return Uri.fromFile(new File(dir, name));
    }

    public static File getFileFromUri(Uri uri) {
        if (uri == null || uri.getPath() == null) return null;
        // Only the path part of the URI is used, so this suits file URIs such as those from
        // getOutputMediaFileUri; the returned File may not exist yet.
        return new File(uri.getPath());
    }

    public static void Opencamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Path of a picture picked with ACTION_GET_CONTENT or ACTION_PICK. */
    public static String selectImage(Activity activity, Intent data) {
        return data == null ? null : getPath(activity, data.getData());
    }

    /** File path of a file, media or document URI; null if it has none. */
    public static String getPath(Activity activity, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            // External storage document ids have the form volume:relative path; for example,
            // primary:DCIM/a.jpg becomes the external storage root plus /DCIM/a.jpg.
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // A numeric download id is looked up under public_downloads. An id like
                    // raw:/path/a.jpg fails parseLong, and the part after raw: is returned as the
                    // path.
                    Uri u = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
                    return queryData(activity, u, null, null);
                } catch (NumberFormatException e) {
                    return split.length > 1 && split[0].equals("raw") ? split[1] : null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // Media ids such as image:42 are matched by _id in the external images table.
                return queryData(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        // Any other URI, for example a content URI from ACTION_PICK, is asked for its DATA column
        // directly.
        return queryData(activity, uri, null, null);
    }

    private static String queryData(Activity activity, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Returns the DATA value of the first row. A null cursor, an empty result or any query
            // exception all give null, and the cursor is closed in every case.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
