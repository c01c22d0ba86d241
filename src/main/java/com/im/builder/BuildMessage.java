/*
 * Builds the JSON packet for an outgoing chat message. buildHeader writes type 4100, a fresh
 * sequence number, the status, the account and the version, and stores the sequence with setSeq.
 * buildBody takes sender, receiver and content from its first three arguments. merge nests both
 * under head and body and adds chk from the account and the stored sequence, so buildHeader must
 * run before merge.
 */
package com.im.builder;

import android.content.Context;

import com.im.IMConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildMessage extends AbstractBuilder{
	private Context context;
	public BuildMessage(Context context) {
		this.context=context;
	}

	@Override
	public JSONObject buildHeader(String... str) {
		JSONObject head=null;
		try {
			head=new JSONObject();
			head.put("type", 4100);
			long seq=SMSUtil.getSeq();
			head.put("seq", seq);
			//设置seq
			setSeq(seq);

			head.put("status", 0);
			head.put("account",IMConfig.getItel(context));
			head.put("version", "V1.0.0");
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put returns null rather than a partly filled header.
			head=null;
		}
		return head;
	}

	@Override
	public JSONObject buildBody(String... param1) {
		JSONObject body=null;
		try {
			body = new JSONObject();
			body.put("srcaccount", param1[0]);//发送人
			body.put("destaccount", param1[1]);//接收人
			body.put("content", param1[2]);//发送内容
		} catch (JSONException e) {
			e.printStackTrace();
			body=null;
		}
		return body;
	}

	@Override
	public JSONObject merge(JSONObject header, JSONObject body) {
		JSONObject message=new JSONObject();
		try {
			message.put("head", header);
			message.put("body", body);
			message.put("chk",getChk(IMConfig.getItel(context), getSeq()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
