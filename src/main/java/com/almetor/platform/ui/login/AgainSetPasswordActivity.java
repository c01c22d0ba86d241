/*
 * Final step of password recovery: reads the new password twice and posts it with the user id that
 * LoginActivity's forget step stored in MConstant.userID. The screen registers itself with
 * ForgetActivityManager, so a successful reset clears all screens registered for the flow in one
 * call. The password is hashed before sending, with one of two schemes chosen by
 * StringFormatUtil.isnewdata.
 */
package com.almetor.platform.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.login.util.MConstant;
import com.almetor.platform.util.StringFormatUtil;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

/**
 * 找回密码: 密保验证通过后设置新密码
 */
@ActivityFeature(layout = R.layout.activity_again_set_password)
public class AgainSetPasswordActivity extends MBaseActivity {

    private static final String RESET_PASSWORD_URL = "https://account.platform.example/"
            + "CloudCommunity/safety/resetPassword.json";

    @ViewInject(R.id.again_password_edit)
    private EditText passwordEdit;
    @ViewInject(R.id.again_password_repeat_edit)
    private EditText repeatEdit;
    @ViewInject(R.id.again_password_submit_btn)
    private Button submitBtn;

    @Override
    public void initialize() {
        // Must happen on start so that clearActivity after a successful reset covers this screen
        // too.
        ForgetActivityManager.getInstance().addActivity(this);
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("重置密码");
    }

    @OnClick(R.id.again_password_submit_btn)
    public void onSubmit(View view) {
        String password = passwordEdit.getText().toString().trim();
        String repeat = repeatEdit.getText().toString().trim();
        // The checks run in order; the first one that fails shows its message and no request is
        // sent.
        if (TextUtils.isEmpty(password)) {
            T.s(context, "请输入新密码");
        } else if (TextUtils.isEmpty(repeat)) {
            T.s(context, "请再次输入新密码");
        } else if (!password.equals(repeat)) {
            T.s(context, "两次输入的密码不一致");
        } else if (MConstant.userID == -1) {
            T.s(context, "用户信息错误，请重新找回密码");
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", MConstant.userID + "");
            // 与注册时相同的密码加密方式
            if (StringFormatUtil.isnewdata(this)) {
                params.addBodyParameter("password", Md5Util.MD5New(Md5Util.MD5(password)));
            } else {
                params.addBodyParameter("password", Md5Util.MD5(password));
            }
            // Both callbacks enable it again, so a failed request does not lock the button.
            submitBtn.setEnabled(false);
            new IGetBaseRequest(context, new IRequestBasetListener() {
                @Override
                public void success(String jsonRsp) {
                    submitBtn.setEnabled(true);
                    T.s(context, "密码重置成功，请重新登录");
                    ForgetActivityManager.getInstance().clearActivity();
                }

                @Override
                public void errorMsg(String msg, int code) {
                    submitBtn.setEnabled(true);
                    // Only a 404 shows the server's own message; every other error shows the
                    // generic text.
                    T.s(context, code == 404 ? msg : "密码重置失败");
                }
            }, RESET_PASSWORD_URL, params).createHttpTask();
        }
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
    }
}
