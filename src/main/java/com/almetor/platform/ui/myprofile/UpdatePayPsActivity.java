/*
 * Sets the logged-in user's payment password: initialize caches the user from LoginModel, and
 * onSubmit checks that the entry is exactly six digits and matches the repeat field before posting
 * user_id and the MD5 of the password to Protocol.modifyPaypwd. The submit button is disabled
 * while the request runs and re-enabled in both callbacks, and on success the screen closes.
 */
package com.almetor.platform.ui.myprofile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.model.base.IGetBaseRequest;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

/**
 * 设置/修改支付密码
 */
@ActivityFeature(layout = R.layout.activity_update_pay_ps)
public class UpdatePayPsActivity extends MBaseActivity {

    @ViewInject(R.id.pay_ps_new_edit)
    private EditText newEdit;
    @ViewInject(R.id.pay_ps_again_edit)
    private EditText againEdit;
    @ViewInject(R.id.pay_ps_submit_btn)
    private Button submitBtn;

    /**
     * Read once in initialize; null means no login, which onSubmit checks first so no request is
     * built without a user id.
     */
    private UserInfo userInfo;

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("支付密码");
        userInfo = LoginModel.getLoginUserInfo(context);
    }

    @OnClick(R.id.pay_ps_submit_btn)
    public void onSubmit(View view) {
        // Both fields are trimmed, so "123456 " is checked and hashed as "123456".
        String pwd = newEdit.getText().toString().trim();
        String again = againEdit.getText().toString().trim();
        if (userInfo == null) {
            T.s(context, "请先登录");
        } else if (pwd.length() == 0) {
            T.s(context, "请输入支付密码");
        } else if (!pwd.matches("\\d{6}")) {
            T.s(context, "支付密码必须为6位数字");
        } else if (!pwd.equals(again)) {
            T.s(context, "两次输入的密码不一致");
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", userInfo.getUserId() + "");
            // Only the hash goes into params; the plain digits are never sent.
            params.addBodyParameter("pay_pwd", Md5Util.MD5(pwd));
            // Disabling blocks a second tap from sending a duplicate request while this one runs;
            // each callback turns it back on.
            submitBtn.setEnabled(false);
            new IGetBaseRequest(context, new IRequestBasetListener() {
                @Override
                public void success(String jsonRsp) {
                    submitBtn.setEnabled(true);
                    T.s(context, "支付密码设置成功");
                    animFinish();
                }

                @Override
                public void errorMsg(String msg, int code) {
                    submitBtn.setEnabled(true);
                    T.s(context, msg);
                }
            }, Protocol.modifyPaypwd, params).createHttpTask();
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
