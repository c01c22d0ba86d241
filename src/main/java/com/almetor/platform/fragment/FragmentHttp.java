/*
 * Runs a set of demo actions from buttons: starting an APK download through the shared download
 * manager, opening two other screens, and posting a login form. onCreateView injects the annotated
 * views, takes the application context, obtains the download manager, stores a test cookie and
 * registers the fragment for network-change callbacks. onDetach removes that registration, so each
 * view creation paired with a detach adds and removes the listener once. Network changes and login
 * results are only printed to standard output, and getMachineCode builds a device identifier from
 * three hashed strings but is not called by the click handlers.
 */
package com.almetor.platform.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.im.receiver.NetworkReceiver;
import com.almetor.platform.R;
import com.almetor.platform.download.DownloadManager;
import com.almetor.platform.download.DownloadService;
import com.almetor.platform.entity.NetworkInfo;
import com.almetor.platform.network.INetworkChangeListener;
import com.almetor.platform.ui.DownloadActivity;
import com.almetor.platform.util.HardwareUtil;
import com.almetor.platform.util.NetworkUtil;
import com.almetor.platform.widget.component.WidgetListviewDemoActivity;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.ViewUtil;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;
import com.master.mtutils.util.CookieUtils;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.util.UUID;

import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressLint("SdCardPath")
public class FragmentHttp extends Fragment implements
		INetworkChangeListener{

	private Context mContext;

	private DownloadManager downloadManager;
	private CookieUtils cookieUtils;
	@ViewInject(R.id.download_btn)
	private Button downloadBtn;
	
	@ViewInject(R.id.result_txt)
	private TextView resultTxt;

	private String cookie = null;
	final String download_url = "http://apps.lidroid.com/apiv2/dl/0000000/com.lidroid.fileexplorer";


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragemnt_layout_http, container,
				false);
		// Injection binds the annotated view fields and the @OnClick handlers to this inflated
		// view, so it must come before anything touches them.
		ViewUtil.inject(this, view);
		// The application context outlives the fragment, so the download manager, cookie store and
		// toast below do not hold on to the activity.
		mContext = inflater.getContext().getApplicationContext();

		downloadManager = DownloadService.getDownloadManager(mContext);
		cookieUtils = new CookieUtils(mContext);
		// This cookie is a local object with a name, value, domain and root path, handed to the
		// cookie store; the String field of the same name is left as it was.
		BasicClientCookie cookie = new BasicClientCookie("test", "hello");
		cookie.setDomain("192.168.1.5");
		cookie.setPath("/");
		cookieUtils.addCookie(cookie);

		NetworkReceiver.addNetworkChangeListeners(this);
		
		
		System.out.println("IME:"+HardwareUtil.getDeviceUniqueCode(getActivity()));
		System.out.println("Network:"+NetworkUtil.getNetworkInfo(getActivity()).getType().toString());
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the registration made in onCreateView, so network callbacks stop once the
		// fragment is detached.
		NetworkReceiver.removeNetworkChangeListeners(this);
	}

	@Override
	public void onNetworkChange(NetworkInfo networkInfo, Context context) {
		System.out
				.println("network change   type-->"
						+ networkInfo.getType().toString());
	}

	@OnClick(R.id.btn_md_download)
	public void download(View v) {

		// The file name starts with the current time in milliseconds, so taps in different
		// milliseconds write to different files under the xUtils folder of external storage.
		String target = Environment.getExternalStorageDirectory().getAbsolutePath()	+ "/xUtils/"+ System.currentTimeMillis() + "lzfile.apk";
		
		// The display name comes from a second currentTimeMillis call, so its number can differ
		// from the one in the target path.
		downloadManager
				.addNewDownload(
						download_url,
						System.currentTimeMillis()
								+ "力卓文件",
						target,
						true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
						false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
						null);
	}
	
	/**
	 * Returns the identifier string, or null if any step in the try block throws, for example when
	 * reading phone identifiers without the phone-state permission.
	 */
	public String getMachineCode(Context context){
		 Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		 
		 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 
		 String uniqueID = null;
		 try {
			 // Prefixing with "" turns a null result into the text "null", so hashCode is never
			 // called on a null reference.
			 String m_szDevId = ""+tm.getDeviceId();
			 String m_szSerial = ""+tm.getSimSerialNumber();
			 String m_szAndroidID = ""+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			 // The ANDROID_ID hash forms the high 64 bits. The low 64 bits hold the device-id hash
			 // shifted into the upper 32 bits, ORed with the serial hash in the lower 32 bits.
			 UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long)m_szDevId.hashCode() << 32) | (m_szSerial.hashCode() & 0xffffffffL));
			 uniqueID = deviceUuid.toString();			
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return uniqueID;
	}


	@OnClick(R.id.btn_md_share)
	public void downloadPage(View view){
		Intent intent = new Intent(getActivity(), DownloadActivity.class);
		getActivity().startActivity(intent);
	}
	
	@OnClick(R.id.btn_md_master_listview)
	public void testMasterListview(View view){
		Toast.makeText(mContext, "Hello ", Toast.LENGTH_LONG).show();
		Intent i = new Intent(getActivity(), WidgetListviewDemoActivity.class);
		getActivity().startActivity(i);
	}
	
	@OnClick(R.id.btn_md_login)
	public void login(View view){
		System.out.println("doLogin");
		// A new client is created on every tap and the result arrives only through the callback
		// below, which prints a line and never updates the screen.
		HttpUtils_2 http = new HttpUtils_2();
	    RequestParams params = new RequestParams();
	    params.addBodyParameter("itel","200");
	    params.addBodyParameter("password","~%2~#3AAU?M?U!$??$MU&4:$833TA:A$");
	    params.addBodyParameter("type", "phone-android");
	    params.addBodyParameter("onlymark", "are you ok?");
	    http.send(HttpRequest.HttpMethod.POST,"http://10.0.0.195:8080/CloudCommunity/loginSimple.do",params, new RequestCallBack<String>() {

	    	@Override
	    	public void onSuccess(ResponseInfo<String> stringResponseInfo) {
	    		System.out.println("++++> onSuccess");
	    	}

			@Override
			public void onFailure(HttpException e, String s) {
				System.out.println("++++> onFailure");
			}
		});
	}
}
