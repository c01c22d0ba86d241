/*
 * Uploads image, voice and generic files as multipart body fields and parses upload replies into
 * bean objects. Each upload hands its RequestParams and the listener given at construction to
 * IGetBaseRequest, and keeps the HttpHandler from createHttpTask so stopSend can stop the latest
 * upload. The analyze methods take reply text that the caller passes in.
 */
package com.almetor.platform.model;

import android.content.Context;

import com.google.gson.Gson;
import com.almetor.platform.entity.FileUtilBean;
import com.almetor.platform.entity.ProvideBean;
import com.almetor.platform.entity.PublishFileUtilBean;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.master.mtutils.http.HttpHandler;
import com.master.mtutils.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class FileModel {
	private HttpHandler httpHandler;
	private IRequestBasetListener irequestBasetListener;
	private Context context;

	public FileModel(Context context, IRequestBasetListener irequestBasetListener) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;
	}

	/**
	 * Leaves irequestBasetListener null, so uploads started through this instance pass a null
	 * listener to IGetBaseRequest.
	 */
	public FileModel(Context context) {
		this.context = context;
	}

	/**
	 * 描述：发送图片到服务器
	 * 
	 * @param file
	 */
	public void uploadSupplyImg(File file) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		// The handler is kept only so stopSend can stop it; the reply is delivered through
		// irequestBasetListener.
		httpHandler = new IGetBaseRequest(context, irequestBasetListener,
				"https://api.shop.example/Platform-ecommerce/commonUploadMultiplePictures.do", params).createHttpTask();

	}

	/**
	 * 语音文件上传
	 * 
	 * @param file
	 * @param parameter
	 *            文件格式后缀
	 */
	public void uploadVoiceFile(File file, String parameter) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		// parameter carries the file suffix alongside the file in the same multipart body.
		params.addBodyParameter("parameter", parameter);
		httpHandler = new IGetBaseRequest(context, irequestBasetListener,
				"https://api.shop.example/Platform-ecommerce/uploadMutipleFileWithSuffix.json", params).createHttpTask();
	}

	/**
	 * 上传文件
	 */
	public void commonUploadMultipleFiles(File file) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		httpHandler = new IGetBaseRequest(context, irequestBasetListener,
				"https://api.shop.example/Platform-ecommerce/commonUploadMultipleFiles.do", params)
				.createHttpTask();
	}

	/** 停止 网络连接 */
	public void stopSend() {
		// Stops only the most recent upload, because each upload method overwrites httpHandler.
		if (httpHandler != null)
			httpHandler.stop();
	}

	/** 解析json, 返回文件路径 */
	public FileUtilBean analyzeJson(String jsonstr) {
		String imgUrl;
		String dataStr;
		FileUtilBean fub = new FileUtilBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Each element overwrites the same bean, so with several entries the last one's
			// origin, thumb and raw text win. An empty data array returns a bean with nothing set.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.optJSONObject(i);
				imgUrl = tempJson.getString("thumb");
				dataStr = tempJson.toString();
				fub.setOrigin(tempJson.getString("origin"));
				fub.setThumb(imgUrl);
				fub.setDataStr(dataStr);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing data, thumb or origin field makes the method return null instead of a
			// partly filled bean.
			fub = null;
		}
		return fub;
	}

	/** 解析json, 返回文件路径 */
	public PublishFileUtilBean analyzeJsonPublish(String jsonstr) {
		new FileUtilBean();
		PublishFileUtilBean publishFileUtilBean = new PublishFileUtilBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Each element is parsed into a new bean that replaces the previous one, so only the
			// last element is returned. An empty array returns the blank bean created above.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.optJSONObject(i);
				Gson gson = new Gson();
				publishFileUtilBean = gson.fromJson(tempJson.toString(), PublishFileUtilBean.class);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			publishFileUtilBean = null;
		}
		return publishFileUtilBean;
	}

	/**
	 * Returns a new ProvideBean without reading tempJson.
	 */
	public ProvideBean analyzeJsonImg(JSONObject tempJson) {
		return new ProvideBean();
	}
}
