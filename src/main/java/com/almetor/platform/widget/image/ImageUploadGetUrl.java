/*
 * Runs the picture flow for one host Activity. A click in the bottom menu reaches onClick, which
 * starts the camera or the album for a result; the host's onActivityResult passes results here,
 * and a found file goes to picked, which either starts a crop request or hands the path to
 * GetPictureBack.getBack. cameraUri, cropUri and sourcePath carry state between these steps, so
 * each result must come back to the same instance that started it.
 */
package com.almetor.platform.widget.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.almetor.platform.R;
import com.almetor.platform.util.GetPictureBack;
import com.almetor.platform.widget.ChoosePicturePopupWindow;

import java.io.File;

/**
 * Gets a picture from the camera or the album for an Activity that implements GetPictureBack.
 * With an aspect (showdiaViewwithAspect) the picture is cropped first; the local path comes back
 * through getBack. The Activity must forward onActivityResult here.
 */
public class ImageUploadGetUrl implements View.OnClickListener {

    /**
     * These request codes keep the three started activities apart in onActivityResult; they must
     * not clash with other request codes the host uses.
     */
    private static final int REQUEST_CAMERA = 3001, REQUEST_ALBUM = 3002, REQUEST_CROP = 3003;
    private final Activity activity;
    private final GetPictureBack pictureBack;
    private ChoosePicturePopupWindow menuWindow;
    private Uri cameraUri, cropUri;
    private String sourcePath;
    private int aspectX, aspectY;

    public ImageUploadGetUrl(Activity activity) {
        this.activity = activity;
        // The host must implement GetPictureBack, otherwise this cast throws ClassCastException.
        this.pictureBack = (GetPictureBack) activity;
    }

    /** Shows the camera / album choice at the bottom; the result is cropped to ax:ay. */
    public void showdiaViewwithAspect(Activity activity, View anchor, int ax, int ay) {
        // The stored aspect values decide in picked whether to crop; a zero or negative value
        // skips cropping.
        aspectX = ax;
        aspectY = ay;
        menuWindow = new ChoosePicturePopupWindow(activity, this);
        menuWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (menuWindow != null) menuWindow.dismiss();
        if (v.getId() == R.id.pop_take_photo_btn) {
            showCameraAction(activity);
        } else if (v.getId() == R.id.pop_choose_album_btn) {
            showSelectAction(activity);
        }
    }

    public void showCameraAction(Activity activity) {
        cameraUri = ChoosePictures.getOutputMediaFileUri();
        ChoosePictures.Opencamera(activity, cameraUri, REQUEST_CAMERA);
    }

    public void showSelectAction(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return without calling getBack, so the host is not told.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                File photo = ChoosePictures.getFileFromUri(cameraUri);
                // The camera writes to cameraUri instead of returning data, so success is judged
                // by whether the file exists.
                if (photo != null && photo.exists()) picked(photo.getPath());
                break;
            case REQUEST_ALBUM:
                String path = data == null ? null : ChoosePictures.getPath(activity, data.getData());
                if (path != null && new File(path).exists()) picked(path);
                break;
            case REQUEST_CROP:
                File cropped = ChoosePictures.getFileFromUri(cropUri);
                // If the crop wrote nothing, for example cropped.length() is 0, the uncropped
                // sourcePath is returned instead.
                pictureBack.getBack(cropped != null && cropped.length() > 0 ? cropped.getPath() : sourcePath);
                break;
        }
    }

    /** Crops when an aspect was given and a crop app answers, else hands the picture back as is. */
    private void picked(String path) {
        sourcePath = path;
        if (aspectX > 0 && aspectY > 0) {
            cropUri = ChoosePictures.getOutputMediaFileUri();
            Intent crop = new Intent("com.android.camera.action.CROP");
            crop.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            crop.putExtra("crop", "true");
            crop.putExtra("aspectX", aspectX);
            crop.putExtra("aspectY", aspectY);
            crop.putExtra("scale", true);
            crop.putExtra("return-data", false);
            crop.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            crop.putExtra("outputFormat", "JPEG");
            // resolveActivity is null when no app handles the crop action, and the picture then
            // falls through to getBack uncropped.
            if (crop.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(crop, REQUEST_CROP);
                return;
            }
        }
        pictureBack.getBack(path);
    }
}
