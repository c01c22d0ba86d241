/*
 * Logs in with the typed iTel account and password through LoginModel, whose reply comes back to
 * onBusinessResponse as a ResultInfo. Success needs code "200", ret 0 and a parsed user. The shop
 * id is then copied from the shop's id, the session cookie and login data are saved, IM and push
 * are started, and the result is set. The forget link is a separate path: it posts the account to
 * FORGET_CHECK, stores the userId in MConstant.userID for AgainSetPasswordActivity and opens the
 * security question screen.
 */
package com.almetor.platform.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.entity.LoginInfo;
import com.almetor.platform.entity.ResultInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.push.Utils;
import com.almetor.platform.json.ParseLogin;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.login.util.MConstant;
import com.almetor.platform.util.MasterCookieUtil;
import com.almetor.platform.util.T;
import com.baidu.android.pushservice.PushManager;
import com.im.manager.MessageManager;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.config.Config;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: iTel number and password. On success the session is saved as AutoBaseLogin does after an
 * auto-login, the IM socket is opened and the caller gets result 200.
 */
@ActivityFeature(layout = R.layout.activity_login)
public class LoginActivity extends MBaseActivity implements IBusinessResponseListener<ResultInfo> {
    @ViewInject(R.id.login_itel_edit)
    private EditText itelEdit;
    @ViewInject(R.id.login_password_edit)
    private EditText passwordEdit;

    private LoginModel loginModel;

    @Override
    public void initialize() {
        new TitleView(this).getTitleContentTV().setText("登录");
        loginModel = new LoginModel(this);
    }

    @OnClick(R.id.login_btn)
    public void login(View view) {
        String itel = itelEdit.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so surrounding spaces stay part of it.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(itel)) {
            T.s(context, "请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            T.s(context, "请输入密码");
        } else {
            // The reply comes back to this activity's onBusinessResponse.
            loginModel.login(this, itel, password);
        }
    }

    /** 忘记密码: FORGET_CHECK gives the typed account's userId and security question for the next screen. */
    @OnClick(R.id.login_forget_txt)
    public void forget(View view) {
        String itel = itelEdit.getText().toString().trim();
        if (TextUtils.isEmpty(itel)) {
            T.s(context, "请输入账号");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("itel", itel);
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                try {
                    // Expects a data object with an int userId and a string question. If either is
                    // missing, a JSONException shows the message and no screen opens, although
                    // userID is already set when only the question is missing.
                    JSONObject data = new JSONObject(jsonRsp).getJSONObject("data");
                    // Stored statically; AgainSetPasswordActivity reads it when it posts the new
                    // password.
                    MConstant.userID = data.getInt("userId");
                    Intent intent = new Intent(context, VerificationSecretsecurityActivity.class);
                    animStart(intent.putExtra("question", data.getString("question")));
                } catch (JSONException e) {
                    T.s(context, "获取密保问题失败");
                }
            }

            @Override
            public void errorMsg(String msg, int code) {
                // The server's message is shown as it is.
                T.s(context, msg);
            }
        }, Protocol.FORGET_CHECK, params).createHttpTask();
    }

    @Override
    public void onBusinessResponse(ResultInfo result) {
        if (result == null) {
            T.s(context, "登录失败");
            return;
        }
        // Both must hold, e.g. code "200" with ret 1 fails and shows msg, or the fallback when msg
        // is empty.
        if (!"200".equals(result.getCode()) || result.getRet() != 0) {
            T.s(context, TextUtils.isEmpty(result.getMsg()) ? "登录失败" : result.getMsg());
            return;
        }
        LoginInfo loginInfo = new ParseLogin().parse(result.getData());
        if (loginInfo == null || loginInfo.getUserInfo() == null) {
            T.s(context, "登录失败");
            return;
        }
        // same steps as AutoBaseLogin after a token login
        if (loginInfo.getShopInfo() != null) {
            // Only when a shop exists; promotion screens read getShopId, so it must hold the
            // shop's id.
            loginInfo.getShopInfo().setShopId(loginInfo.getShopInfo().getId());
        }
        // Keeps the current Config.session as a cookie for later requests.
        MasterCookieUtil.addCookie(this, Config.session);
        loginModel.saveData(loginInfo);
        MessageManager.getInstance().initSocket(context, loginInfo.getUserInfo().getItel());
        // Push registration uses the api_key meta-data value of this app.
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
        // Result 200 tells the caller the login succeeded; the back key closes without it.
        setResult(200);
        finish();
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
