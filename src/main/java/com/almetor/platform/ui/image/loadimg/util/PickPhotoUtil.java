/*
 * Maps the Exif orientation tag of a jpg to a rotation in degrees, and keeps one lazily created
 * shared instance.
 */
package com.almetor.platform.ui.image.loadimg.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Picture helpers.
 */
public class PickPhotoUtil {

    private static PickPhotoUtil instance;

    public static PickPhotoUtil getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) instance = new PickPhotoUtil();
        return instance;
    }

    /** Rotation of a jpg as its Exif data says: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // A missing tag reads as ORIENTATION_NORMAL. Flipped or other tag values also give 0,
            // and only the three plain rotations give a degree value.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file gives 0, the same as no rotation.
            return 0;
        }
    }
}
