/*
 * Settings screen that shows the current version on the check-update row, reports how much space
 * two external-storage folders use, clears those folders on request, and opens the about, feedback
 * and share actions. Tapping the check button disables it and calls VersionModel.check with this
 * activity as listener. onBusinessResponse re-enables the button, then either opens the download
 * screen or reports that the app is up to date. versionModel is created in initialize, so
 * checkVersion relies on that having run first.
 */
package com.almetor.platform.ui.about;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.model.VersionModel;
import com.almetor.platform.framework.utils.FileUtils;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.setting.set.YiJianActivity;
import com.almetor.platform.ui.version.DownloadNewVersionActivity;
import com.almetor.platform.util.DataCleanManager;
import com.almetor.platform.util.PackageUtil;
import com.almetor.platform.util.S;
import com.almetor.platform.util.ShareUtil;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.io.File;

@ActivityFeature(layout = R.layout.activity_setting)
public class SettingActivity extends MBaseActivity implements IBusinessResponseListener<VersionInfo>{

	@Override
	public void release() {
	}
	@ViewInject(R.id.about_setting_check_version_txt)
	private TextView checkTxt;
	@ViewInject(R.id.about_platform_txt)
	private TextView aboutTxt;
	@ViewInject(R.id.setting_delete_cache_text)
	private TextView  cacheTxt;
	@ViewInject(R.id.setting_yijianfankui_text)
	private TextView yijianfankuaiTxt;
	@ViewInject(R.id.setting_share_text)
	private TextView shareTxt;
	@ViewInject(R.id.setting_delete_cache_ysy_text)
	private TextView ysyTxt;
	/**
	 * 版本更新
	 **/
	private VersionModel versionModel;
	
	/**
	 * 版本更新事件
	 * @param view
	 */
	@OnClick(R.id.about_setting_check_version_btn)
	public void checkVersion(View view) {
		// The button is disabled so repeated taps cannot start overlapping checks;
		// onBusinessResponse turns it back on whatever the result.
		view.setEnabled(false);
		versionModel.check(this);
	}
	
	@Override
	public void initialize() {
		checkTxt.setText("检查更新      (当前版本"+PackageUtil.getVersionName(this.context)+")");
		versionModel=new VersionModel(context,null);
		
		String path=Environment.getExternalStorageDirectory().getAbsolutePath();
		// Any exception during the storage check or the size calculation leaves the label at zero.
		try {
			if (!FileUtils.checkSaveLocationExists()) {
				T.s(this, "没有检测到存储卡");
				ysyTxt.setText("己使用0MB ");
			}else{
				Log.i("AAAA", "有SD卡");
				long folderSize1=DataCleanManager.getFolderSize(new File(path+ "/Android/data/com.almetor.platform"));
				long folderSize2=DataCleanManager.getFolderSize(new File(path+ "/iTel"));
				// The two byte counts are added before formatting, so the label shows one combined
				// size formatted once by getFormatSize.
				long folderSize3=folderSize1+folderSize2;
				ysyTxt.setText("己使用 "+DataCleanManager.getFormatSize(folderSize3));
			}
		} catch (Exception e) {
			ysyTxt.setText("己使用0M");
			
		}
		
	}
	@OnClick(R.id.setting_about_layout)
	public void about(View view){
		Intent intent=new Intent(context, AboutActivity.class);
		this.animStart(intent);
	}
	
	@OnClick(R.id.setting_share_layout)
	public void onclickShare(View view){
		ShareUtil.showShare(this,"http://server.example/download/app/index.html");
	}
	@OnClick(R.id.setting_cache_layout)
	public void onclickCache(View view){
		
	String path=Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			if (!FileUtils.checkSaveLocationExists()) {
				T.s(this, "没有检测到存储卡");
			}else{
				// Deletes the contents of the same two folders that initialize measures, and only
				// after the storage check passed.
				DataCleanManager.deleteFolderFile(path+ "/Android/data/com.almetor.platform", true);
				DataCleanManager.deleteFolderFile(path+ "/iTel", true);
				T.s(this, "清除缓存成功");
			}
			// The storage check runs again after deletion, and the size is recomputed the same way
			// as in initialize so the label reflects what remains.
			if (!FileUtils.checkSaveLocationExists()) {
				T.s(this, "没有检测到存储卡");
				ysyTxt.setText("己使用0MB ");
			}else{
				Log.i("AAAA", "有SD卡");
				long folderSize1=DataCleanManager.getFolderSize(new File(path+ "/Android/data/com.almetor.platform"));
				long folderSize2=DataCleanManager.getFolderSize(new File(path+ "/iTel"));
				long folderSize3=folderSize1+folderSize2;
				ysyTxt.setText("己使用 "+DataCleanManager.getFormatSize(folderSize3));
			}
		} catch (Exception e) {
			Log.i("AAAA",e.toString());
		}
		
	}
	
	@OnClick(R.id.setting_yijianfankui_layout)
	public void onclickYijian(View view){
		Intent intent=new Intent(context, YiJianActivity.class);
		// The feedback screen is started for a result with request code 1.
		this.animStartForResult(intent, 1);
	}
	
	

	@OnClick(R.id.actionbar_back_layout)
	public void onBack(View v) {
		this.animFinish();
	}

	@Override
	public void onKeydown() {
		this.animFinish();
	}
	@Override
	public void onBusinessResponse(VersionInfo result){
		// Re-enabled first so the button works again whether the check returned a result or null.
		findViewById(R.id.about_setting_check_version_btn).setEnabled(true);
		if (result!=null) {
			// An is_latest of 0 means a newer version exists. The VersionInfo is passed to the
			// download screen under the extra key versionInfo, which requires it to be Parcelable
			// or Serializable.
			if(result.getIs_latest()==0){
				Intent intent=new Intent(context, DownloadNewVersionActivity.class);
				intent.putExtra("versionInfo", result);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}else{
				T.s(context, "当前是最新版本");
			}
		}else{
			// A null result is treated as a failed check.
			S.o("版本检查失败");
		}
	}

}
