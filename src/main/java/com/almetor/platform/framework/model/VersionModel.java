/*
 * Checks for app updates and fetches them. check and checkVersion post the same request with the
 * installed version name and parse the reply into a VersionInfo. They differ only in where the
 * result goes, the supplied listener or the inherited OnMessageResponse, and on a failed request
 * or a bad reply both deliver null. download starts an APK download and keeps its handler so
 * stopDownload can cancel it, which means download has to run first. canInstallLocalApk decides
 * whether a downloaded file may be installed by combining checkLocalExists,
 * getCurrentSystemVersionInfo and hasSameSignatures.
 */
package com.almetor.platform.framework.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.almetor.platform.entity.LocalVersionInfo;
import com.almetor.platform.entity.VersionInfo;
import com.almetor.platform.util.PackageUtil;
import com.almetor.platform.util.S;
import com.almetor.platform.widget.probutton.SubmitProcessButton;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测模块
 */
public class VersionModel extends AbstractModel {

	// 上下文对象
	private Context mContext;
	//应用程序安装包的包名
	private final String PACKAGE_NAME = "com.almetor.platform";
	//下载对象
	private HttpHandler handler = null;
	//进度条控件
	private SubmitProcessButton button;
	private long mProgress;

	/**
	 * 版本业务模块构造方法
	 * 
	 * @param context 上下文对象
	 * @param button 进度条控件
	 */
	public VersionModel(Context context,SubmitProcessButton button) {
		this.mContext = context;
		this.button = button;
	}

	@Override
	public void fetchData(Object... params) {

	}
	
	/**
	 * 强制停止下载
	 */
	public void stopDownload(){
		// Calls stop on whichever handler download stored most recently.
		handler.stop();
	}

    /**
     * 下载APK安装包
     */
	public void download(RequestCallBack<File> callBack, String url, String saveFile) {

		HttpUtils_2 http = new HttpUtils_2();
		// The returned handler replaces any earlier one, so only the latest download started here
		// can be stopped.
		handler = http.download(url, saveFile, true, true, callBack);
	}

	/**
	 * 验证本地安装文件合法性,若本地安装包合法(签名与当前程序一致)且版本高于当前程序版本,则可安装
	 */
	public boolean canInstallLocalApk(String localAPKPath){

		// Null here means the file is missing or could not be read as a package, and the method
		// answers false without further checks.
		LocalVersionInfo localVersionInfo = checkLocalExists(localAPKPath);
		boolean isCan = false;

		if(null!=localVersionInfo){
			LocalVersionInfo versionInfo = getCurrentSystemVersionInfo();
			// 1)本地安装包与程序包同名，2) 版本号local > version;
			if (versionInfo.getPackageName().equals(localVersionInfo.getPackageName())&&(localVersionInfo.getVersionCode() > versionInfo.getVersionCode())
					&& hasSameSignatures(localAPKPath)) {
				isCan = true;
			}
		}
		return isCan;
	}

	/**
	 * 比较本地安装包与当前程序的签名是否一致
	 */
	private boolean hasSameSignatures(String localAPKPath) {
		PackageManager pm = mContext.getPackageManager();
		if (null == pm) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(localAPKPath, PackageManager.GET_SIGNATURES);
			// Missing or empty signature arrays are rejected first, because two empty sets would
			// otherwise compare equal and pass.
			if (null == installed || null == archive || null == installed.signatures || null == archive.signatures
					|| installed.signatures.length == 0 || archive.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores the order of the signatures and counts each distinct one
			// once, so both packages must carry the same set of signing certificates.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取当前程序版本
	 */
	public LocalVersionInfo getCurrentSystemVersionInfo(){
		// Stays null if the package lookup fails, so callers receive null instead of an exception.
		LocalVersionInfo versionInfo = null;

		PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
		try {
			// 获取当前版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
			// 版本名
			String versionName = packInfo.versionName;
			// 版本号
			versionInfo = new LocalVersionInfo(packInfo.versionName,packInfo.versionCode,PACKAGE_NAME);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	/**
	 * 取得本地APK安装包的信息
	 */
	public LocalVersionInfo checkLocalExists(String localAPKPath){
		LocalVersionInfo localVersionInfo = null;

		File localApkFile = new File(localAPKPath);

		// Each early return gives null: a missing file, no PackageManager, an archive the system
		// cannot parse, or one without application info.
		if(!localApkFile.exists()){
			return null;
		}else{
			localVersionInfo = new LocalVersionInfo();
		}

		PackageManager pm = mContext.getPackageManager();
		if(null==pm){
			return null;
		}
		PackageInfo packageInfo = pm.getPackageArchiveInfo(localAPKPath, PackageManager.GET_ACTIVITIES);
        if(null==packageInfo){
            return null;
        }
		ApplicationInfo appInfo = packageInfo.applicationInfo;

		if(null==appInfo){
			return null;
		}
		// Only the package name and the two version fields are copied into the result.
		localVersionInfo.setPackageName(packageInfo.packageName);
		localVersionInfo.setVersionName(packageInfo.versionName);
		localVersionInfo.setVersionCode(packageInfo.versionCode);
		
		return localVersionInfo;
	}

	/**
	 * 同服务器交互,获取最新版本信息
	 */
	public void check(final IBusinessResponseListener<VersionInfo> responseListener){

		HttpUtils_2 http = new HttpUtils_2();
		RequestParams param = new RequestParams();
		//软件类型
		param.addBodyParameter("app_type", "01");
		//操作系统
		param.addBodyParameter("oper_sys", "android");
		//包版本号
		param.addBodyParameter("ver_num", PackageUtil.getVersionName(mContext));

		http.send(HttpRequest.HttpMethod.POST, "http://account.shop.example/Platform-ecommerce/version/getLatestVersion.json", param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						try{
							JSONObject json = new JSONObject(stringResponseInfo.result);
							// ret is tested first, so code is read only when ret is 0, and both
							// must match or the listener gets null. The data value is read as JSON
							// text and mapped onto VersionInfo by Gson using field names.
							if(json.getInt("ret") == 0 && json.getInt("code") == 200){
								Gson gson = new Gson();
								VersionInfo versionInfo = gson.fromJson(json.getString("data"), VersionInfo.class);
								responseListener.onBusinessResponse(versionInfo);
							}else{
								responseListener.onBusinessResponse(null);
							}
						}catch (JSONException e){
							e.printStackTrace();
							// A malformed body or a missing ret, code or data key lands here, so
							// the listener is still called, with null.
							responseListener.onBusinessResponse(null);
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						S.o("<<onFailure>>"+s);
						responseListener.onBusinessResponse(null);
					}
				}
		);
	}
	
	/**
	 * 同服务器交互,获取最新版本信息
	 */
	public void checkVersion(){
		
		HttpUtils_2 http = new HttpUtils_2();
		RequestParams param = new RequestParams();
		//软件类型
		param.addBodyParameter("app_type", "01");
		//操作系统
		param.addBodyParameter("oper_sys", "android");
		//包版本号
		param.addBodyParameter("ver_num", PackageUtil.getVersionName(mContext));
		
		http.send(HttpRequest.HttpMethod.POST, "http://account.shop.example/Platform-ecommerce/version/getLatestVersion.json", param,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						try{
							JSONObject json = new JSONObject(stringResponseInfo.result);
							// Same checks as in check, but the outcome is handed to the inherited
							// OnMessageResponse instead of to a supplied listener.
							if(json.getInt("ret") == 0 && json.getInt("code") == 200){
								Gson gson = new Gson();
								VersionInfo versionInfo = gson.fromJson(json.getString("data"), VersionInfo.class);
								OnMessageResponse(versionInfo);
							}else{
								OnMessageResponse(null);
							}
						}catch (JSONException e){
							e.printStackTrace();
							OnMessageResponse(null);
						}
							
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						S.o("<<onFailure>>"+s);
						OnMessageResponse(null);
					}
				}
		);
	}


}
