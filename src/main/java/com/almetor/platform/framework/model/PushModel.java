/*
 * Sends the push-service binding ids for the logged-in user to the platform server. bindToServer
 * reads the stored login info and posts the two binding ids along with the user's itel and user
 * id. It reports the outcome only through printed messages, and it calls OnMessageResponse, with
 * null, only when the request fails or the reply cannot be parsed. fetchData does nothing.
 */
package com.almetor.platform.framework.model;

import android.content.Context;
import android.util.Log;

import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.util.S;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务业务模块
 */
public class PushModel extends AbstractModel{

	//定义上下文对象
	private Context context;
	
	/**
	 * 定义构造方法
	 * @param mContext 上下文对象
	 */
	public PushModel(Context mContext){
		this.context = mContext;
	}
	
	@Override
	public void fetchData(Object... params) {
		
	}
	
	/**
	 * 绑定服务至本地服务器
	 * @param bindUserId 推送服务绑定后的userid,
	 * @param bindChannel 推送服务绑定后的channel id, 
	 */
	public void bindToServer(String bindUserId, String bindChannel) {
		
		UserInfo userinfo = LoginModel.getLoginUserInfo(context);
		// With no logged-in user the method only logs and returns without sending anything.
		if (userinfo == null) {
			Log.e("Test", "userinfo == null  PushModel");
		} else {
			HttpUtils_2 http = new HttpUtils_2();
			RequestParams param = new RequestParams();
			// android_user_id
			param.addBodyParameter("android_user_id", bindUserId);
			// android_channel_id
			param.addBodyParameter("android_channel_id", bindChannel);
			// ios_token
			param.addBodyParameter("ios_token", "");
			// type
			param.addBodyParameter("type", "ecommerce-android");
			// itel
			param.addBodyParameter("itel", LoginModel.getLoginUserInfo(context)
							.getItel());
			// user_id
			param.addBodyParameter("user_id", ""
					+ LoginModel.getLoginUserInfo(context).getUserId());
			
			
			// The form is posted with ios_token as an empty string and a fixed type value.
			http.send(HttpRequest.HttpMethod.POST, "http://account.shop.example/Platform-ecommerce/ucenter/relatePushitel.json", param,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> stringResponseInfo) {
							try {
								// 正常请求
								JSONObject jsonObject = new JSONObject(
										stringResponseInfo.result);
								// 打印出服务端返回结果
								if (jsonObject.getInt("code") == 200 && jsonObject.getInt("ret") == 0) {
									S.o(">>>bind server success>>");
								} else {
									S.o(">>>bind server failure:"+jsonObject.getString("msg")+">>");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								OnMessageResponse(null);
							}
						}
						@Override
						public void onFailure(HttpException e, String s) {
							S.o(">>>bind server Failure>>");
							OnMessageResponse(null);
						}
					});
		}
	}
}
