/*
 * Parses a reply envelope with org.json into a ResultInfo, keeping the defaults of ret -1 and code
 * "" for anything missing or unreadable.
 */
package com.almetor.platform.json;

import com.almetor.platform.entity.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回的 {"ret","code","msg","data"}; 解析失败时 ret 为 -1, code 为 ""
 */
public class ParseResult {

    public ResultInfo parse(String json) {
        ResultInfo info = new ResultInfo();
        // Null input returns the defaults: ret -1, code "", and msg and data null.
        if (json == null) {
            return info;
        }
        try {
            JSONObject o = new JSONObject(json);
            info.setRet(o.optInt("ret", -1));
            // isNull covers both a missing key and a JSON null, so code stays non-null.
            info.setCode(o.isNull("code") ? "" : o.optString("code"));
            info.setMsg(o.isNull("msg") ? null : o.optString("msg"));
            // data may be an object, an array or a scalar; toString turns it back into JSON text,
            // or into plain text for a scalar, for a later parse.
            info.setData(o.isNull("data") ? null : o.opt("data").toString());
        } catch (JSONException e) {
            // Only the constructor throws here, so bad JSON leaves all the defaults in place.
            e.printStackTrace();
        }
        return info;
    }
}
