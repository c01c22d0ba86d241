/*
 * Asks the server for the latest camera client version by posting fixed app type and OS values
 * with the caller's version name. The request goes through IGetBaseRequest, and the reply goes to
 * the IRequestBasetListener given at construction through success or errorMsg. Nothing is returned
 * to the caller.
 */
package com.almetor.platform.model;

import android.content.Context;

import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.master.mtutils.http.RequestParams;

/**
 * 现场眼 (摄像头客户端) 版本检查
 */
public class CameraModel {

    private Context context;
    private IRequestBasetListener irequestBasetListener;

    public CameraModel(Context context, IRequestBasetListener irequestBasetListener) {
        this.context = context;
        this.irequestBasetListener = irequestBasetListener;
    }

    /**
     * 查询最新版本; 返回 data: is_latest, upd_lev, down_add, upd_desc
     */
    public void getLatestVersion(String versionName) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("app_type", "03");
        params.addBodyParameter("oper_sys", "android");
        params.addBodyParameter("ver_num", versionName);
        // createHttpTask starts the request; the result arrives only through
        // irequestBasetListener.
        new IGetBaseRequest(context, irequestBasetListener, Protocol.getLatestVersion, params).createHttpTask();
    }
}
