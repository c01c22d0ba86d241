/*
 * Shows the app's version name on the about screen and closes with the exit animation when the
 * action-bar back area is tapped or the back key is pressed. The layout, the text view and the
 * click handler are bound through the annotations.
 */
package com.almetor.platform.ui.about;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.util.PackageUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

@ActivityFeature(layout = R.layout.activity_about)
public class AboutActivity extends MBaseActivity {

	@Override
	public void release() {
	}
	@ViewInject(R.id.about_version_txt)
	private TextView  verstionTxt;

	@OnClick(R.id.actionbar_back_layout)
	public void onBack(View v) {
		this.animFinish();
	}

	@Override
	public void onKeydown() {
		this.animFinish();
	}

	@Override
	public void initialize() {
		String version = PackageUtil.getVersionName(this.context);
		// An empty or null version name falls back to the unknown-version label.
		verstionTxt.setText(TextUtils.isEmpty(version)?"版本号:未知版本":"版本号:"+version);
	}

}
