/*
 * Full-screen dialog activity that cannot be closed with Back. Cancel shuts down push and the
 * whole app, and confirm reopens the IM socket and closes the dialog. It registers with
 * VersionActivityManager so that clearActivity can finish it along with the other tracked screens.
 */
package com.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.im.IMConfig;
import com.im.manager.MessageManager;
import com.almetor.platform.R;
import com.almetor.platform.ui.version.VersionActivityManager;

/**
 * 全局弹窗Dialog 不可以返回
 */
public class IMDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		VersionActivityManager.getInstance().addActivity(IMDialogActivity.this);
		setContentView(R.layout.activity_imdialog);
		findViewById(R.id.dialog_cancel_txt).setOnClickListener(this);
		findViewById(R.id.dialog_confirm_txt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel_txt:
			// Stops Baidu push, finishes every tracked activity, then ends the process, so nothing
			// of the app keeps running.
			finish();
			PushManager.stopWork(IMDialogActivity.this);
			VersionActivityManager.getInstance().clearActivity();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case R.id.dialog_confirm_txt:
			// Reconnects the socket for the current user's itel number taken from IMConfig.
			MessageManager.getInstance().initSocket(IMDialogActivity.this, IMConfig.getItel(IMDialogActivity.this));
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty on purpose, so the dialog can only be left through its two buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}
