/*
 * Turns a reply string into a BaseJsonEntity by delegating to JSON_Parse and copying code, msg,
 * ret and message into a new entity.
 */
package com.almetor.platform.model.base;

import com.almetor.platform.entity.BaseJsonEntity;
import com.almetor.platform.ui.login.util.BaseEntity;
import com.almetor.platform.ui.login.util.JSON_Parse;

import java.io.IOException;

import org.json.JSONException;

/**
 * 返回码解析, 同 JSON_Parse.parse; 不返回 null, 无法解析时抛出 JSONException
 */
public class JSON_ParseUtil {

    public static BaseJsonEntity parse(String data) throws JSONException, IOException {
        BaseEntity entity = JSON_Parse.parse(data);
        // JSON_Parse signals an unparsable reply with null; this turns that into a checked
        // exception so callers must handle the failure.
        if (entity == null) {
            // The raw reply text goes into the message so the failure shows what was received.
            throw new JSONException("not a JSON reply: " + data);
        }
        BaseJsonEntity result = new BaseJsonEntity();
        result.setCode(entity.getCode());
        result.setMsg(entity.getMsg());
        result.setRet(entity.getRet());
        result.setMessage(entity.getMessage());
        return result;
    }
}
