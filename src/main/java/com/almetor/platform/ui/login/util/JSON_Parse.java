/*
 * Turns a raw response string into a BaseEntity, copying code, msg and ret when present and not
 * null, and keeping the full text as message. Empty input or malformed JSON returns null.
 */
package com.almetor.platform.ui.login.util;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON_Parse {
	/**
	 * 接口请求，返回码code解析
	 * 
	 * @param data
	 * @return BaseEntity 实体类
	 * */
	public static BaseEntity parse(String data) {
		BaseEntity entity = null;
		
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			entity = new BaseEntity();
			JSONObject o = new JSONObject(data);
			if (!o.isNull("code")) {
				entity.setCode(o.getString("code"));
			}
			if (!o.isNull("msg")) {
				entity.setMsg(o.getString("msg"));
			}
			if (!o.isNull("ret")) {
				// getInt throws for a non-numeric ret, which makes the whole parse return null.
				entity.setRet(o.getInt("ret"));
			}
			entity.setMessage(data);

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			entity = null;
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
}
