/*
 * Lets the user pick a picture and reads a QR code from it. The album opens as soon as the screen
 * starts, and again whenever the album button is pressed. loadBitmap decodes a scaled-down copy of
 * the picture. decode then runs that copy's pixels through a ZXing QR reader and sends the text
 * back as result 300 with "captureStr". If no text is found, the screen stays open with a message
 * so the user can try another picture.
 */
package com.almetor.platform.ui.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.almetor.platform.R;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads a QR code from a picture taken from the album. The text goes back as result 300 with
 * "captureStr".
 */
@ActivityFeature(layout = R.layout.activity_capture)
public class CaptureActivity extends MBaseActivity {
    private static final int REQUEST_ALBUM = 1;
    @ViewInject(R.id.capture_img)
    private ImageView captureImg;

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("扫一扫");
        // Opens the album on entry. A null view is passed because the click handler ignores its
        // argument.
        openAlbum(null);
    }

    @OnClick(R.id.capture_album_btn)
    public void openAlbum(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content Uri are ignored, and
        // the screen stays open.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        }
    }

    private void decode(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        String text = null;
        if (bitmap != null) {
            // The picture is shown even when no code is found in it.
            captureImg.setImageBitmap(bitmap);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // One ARGB int per pixel, as the RGBLuminanceSource constructor expects. The scaling
            // in loadBitmap keeps this array bounded.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER asks ZXing to spend more time searching for a code. The character-set
            // hint makes it read the payload as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            // Any decode failure leaves text null, so it ends in the same message as an unreadable
            // picture.
            try {
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, pixels))), hints).getText();
            } catch (Exception e) { // NotFound, Checksum or Format
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(text)) {
            T.s(context, "未识别到二维码");
            return;
        }
        Intent result = new Intent();
        result.putExtra("captureStr", text);
        setResult(300, result);
        finish();
    }

    /** Decodes the picture, scaled down to about 1024 px on its longer side. */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight and builds no bitmap.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // Integer division by 1024 picks the reduction factor. A 4000 by 3000 picture gives
            // 4000 / 1024 = 3, and an 800 px picture gives 0, which max raises to 1 so no scaling
            // happens.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
