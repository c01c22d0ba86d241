/*
 * Sends one POST to a fixed URL and turns the reply into callbacks on an IRequestBasetListener. It
 * can send through Volley (createHttpTaskNew, which uses the String map) or through HttpUtils_2
 * (createHttpTask, which uses RequestParams). Both paths parse the body with JSON_ParseUtil.parse
 * and pass the result to returnCheckparse, while transport failures go through onConnError or
 * onTimeOut. Every outcome becomes a Message posted to the shared handler, whose handleMessage
 * maps the what code to listener.success or listener.errorMsg. Build the object with the
 * constructor that matches the send method you will call, because each constructor fills only map
 * or only params.
 */
package com.almetor.platform.model.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.almetor.platform.R;
import com.almetor.platform.entity.BaseJsonEntity;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

public class IGetBaseRequest {

	private final static String TAG = "IGetBaseRequest";

	/**
	 * Receives every outcome; when it is null, handleMessage logs and drops each message.
	 */
	private IRequestBasetListener irequestBasetListener;
	private String httpurl;
	private RequestParams params;
	private Context context;
	private Map<String, String> map;
	
	
	/**
	 * Fills map for createHttpTaskNew and leaves params null.
	 */
	public IGetBaseRequest(Context context, IRequestBasetListener irequestBasetListener, String httpurl, Map<String, String> map) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;
		this.httpurl = httpurl;
		this.map = map;
	}

	/**
	 * Fills params for createHttpTask and leaves map null, so getParams in createHttpTaskNew would
	 * hand Volley null.
	 */
	public IGetBaseRequest(Context context, IRequestBasetListener irequestBasetListener, String httpurl, RequestParams params) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;
		this.httpurl = httpurl;
		this.params = params;
	}

	/**
	 * Adds the request to a new RequestQueue on each call and returns that queue, so the caller
	 * can cancel or stop it.
	 */
	public RequestQueue createHttpTaskNew() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						BaseJsonEntity baseJsonbean = null;
						try {
							baseJsonbean = JSON_ParseUtil.parse(s);
							returnCheckparse(baseJsonbean);
						} catch (UnsupportedEncodingException e) {
							// obtainMessage(what) leaves arg1 at 0, so the listener gets the
							// parse-error text with code 0.
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));
							e.printStackTrace();
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));
							e.printStackTrace();
						} catch (IOException e) {
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The 402 is stored only in arg1, and the NETWORK_ERROR case in
						// handleMessage always reports 404.
						onConnError(402, "网络连接失败！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		// The first timeout is 15000 ms with one retry and a multiplier of 1.0. Volley adds
		// timeout times multiplier before retrying, so the second try waits 30000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
		RequestQueue mQueue = Volley.newRequestQueue(context);
		mQueue.add(stringRequest);
		return mQueue;

	}

	/**
	 * Sends the same POST with params through HttpUtils_2, returns its HttpHandler, and mirrors
	 * the parse and error handling of createHttpTaskNew.
	 */
	public HttpHandler createHttpTask() {
		HttpUtils_2 http = new HttpUtils_2();
		return http.send(HttpRequest.HttpMethod.POST, httpurl,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						BaseJsonEntity baseJsonbean = null;
						try {
							baseJsonbean = JSON_ParseUtil.parse(stringResponseInfo.result);
							returnCheckparse(baseJsonbean);
						} catch (UnsupportedEncodingException e) {
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));
							e.printStackTrace();
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));
							e.printStackTrace();
						} catch (IOException e) {
							handler.sendMessage(handler.obtainMessage(RSP_FORCE_PARSEERROR));

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {

						// Only the exact text java.net.SocketTimeoutException takes the timeout
						// path. Null and any other text take the connection-error path, and both
						// paths end as code 404 at the listener.
						if (s == null) {
							onConnError(404, "请求错误！");
						} else if (s.equals("java.net.SocketTimeoutException")) {
							onTimeOut(402, "请求超时！");
						} else {
							onConnError(404, "请求错误！" + s);
						}

					}

				});
	}

	/**
	 * A ret of 0 means success, with getMessage as the text; any other ret is an error, with
	 * getMsg as the text. A numeric code is copied into arg1, but a non-numeric one makes parseInt
	 * throw NumberFormatException, which none of the callers' catch blocks cover.
	 */
	private void returnCheckparse(BaseJsonEntity baseJsonbean) throws JSONException {
		Message msg = new Message();
		if (!TextUtils.isEmpty(baseJsonbean.getCode())) {
			msg.arg1 = Integer.parseInt(baseJsonbean.getCode());
		}
		if (baseJsonbean.getRet() == 0) {
			// This empty message has what 0, which matches no case in handleMessage, so it is
			// ignored.
			handler.sendMessage(handler.obtainMessage());
			msg.obj = baseJsonbean.getMessage();
			msg.what = RSP_SUCCESS;
			handler.sendMessage(msg);
		} else {
			msg.obj = baseJsonbean.getMsg();
			msg.what = RSP_FORCE_DEFAULTERROR;
			handler.sendMessage(msg);
		}
	}

	private static final int RSP_SUCCESS = 2000;
	private static final int RSP_FORCE_DEFAULTERROR = 2001;
	private static final int RSP_FORCE_PARSEERROR = 2002;
	private static final int NETWORK_ERROR = 5004;
	private static final int NETWORK_TIMEOUT_ERROR = 5005;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, and the listener calls run there in the order they were sent.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IRequestBasetListener listener = irequestBasetListener;
			if (listener == null) {
				Log.i(TAG, "irequestBasetListener==null return");
				return;
			}
			Object object = msg.obj;
			int rspCode = msg.arg1;
			switch (msg.what) {
			case RSP_SUCCESS:
				listener.success(object.toString());
				break;
			case RSP_FORCE_DEFAULTERROR:
				// The listener receives the constant 2001 here, not the server code held in arg1.
				listener.errorMsg(object.toString(), RSP_FORCE_DEFAULTERROR);
				break;
			case RSP_FORCE_PARSEERROR:
				listener.errorMsg(context.getResources().getString(
						R.string.LOGIN_RSP_FORCE_PARSEERROR), rspCode);
				break;
			case NETWORK_ERROR:
				listener.errorMsg(context.getResources().getString(
						R.string.NETWORK_ERROR), 404);
				break;
			case NETWORK_TIMEOUT_ERROR:
				listener.errorMsg(context.getResources().getString(
						R.string.NETWORK_TIMEOUT_ERROR), 404);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Behaves like onConnError: code goes into arg1, message is only logged, and the listener
	 * still gets 404.
	 */
	public void onError(int code, final String message) {
		Log.i(TAG, "onError() code: " + "message: " + message);
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = code;
			msg.what = NETWORK_ERROR;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts NETWORK_TIMEOUT_ERROR; as with network errors, the listener receives 404 whatever code
	 * is passed.
	 */
	public void onTimeOut(int code, final String message) {
		Log.i(TAG, "onTimeOut() code: " + "message: " + message);
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = code;
			msg.what = NETWORK_TIMEOUT_ERROR;
			handler.sendMessage(msg);
		}
	}

	public void onConnError(int code, final String message) {
		Log.i(TAG, "onConnError() code: " + "message: " + message);
		if (handler != null) {
			Message msg = new Message();
			msg.arg1 = code;
			msg.what = NETWORK_ERROR;
			handler.sendMessage(msg);
		}
	}
}
