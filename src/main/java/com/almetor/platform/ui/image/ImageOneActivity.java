package com.almetor.platform.ui.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almetor.platform.R;
import com.almetor.platform.widget.image.LoadImageUtil;

/**
 * Shows the picture of the extra "phoneurl" (http or file:// URL) full screen; a tap closes it.
 */
public class ImageOneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_one);
        ImageView imageView = (ImageView) findViewById(R.id.image_one_img);
        new LoadImageUtil().loadImg(imageView, getIntent().getStringExtra("phoneurl"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
