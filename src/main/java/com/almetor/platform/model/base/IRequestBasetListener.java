package com.almetor.platform.model.base;

/**
 * IGetBaseRequest 的回调
 */
public interface IRequestBasetListener {

    /** 成功, 参数为完整的返回 JSON */
    void success(String jsonRsp);

    void errorMsg(String msg, int code);
}
