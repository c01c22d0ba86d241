/*
 * Sends user feedback text to Protocol.feedback, adding user_id only when a logged-in user with an
 * id exists, so feedback without login is still posted. The submit button is disabled during the
 * request and re-enabled in both callbacks, and success closes the screen.
 */
package com.almetor.platform.ui.setting.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.entity.UserInfo;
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
 * 意见反馈
 */
@ActivityFeature(layout = R.layout.activity_yijian)
public class YiJianActivity extends MBaseActivity {

    @ViewInject(R.id.yijian_content_edit)
    private EditText contentEdit;
    @ViewInject(R.id.yijian_submit_btn)
    private Button submitBtn;

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("意见反馈");
    }

    @OnClick(R.id.yijian_submit_btn)
    public void onSubmit(View view) {
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed, so whitespace alone counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            T.s(context, "请输入反馈内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        UserInfo userInfo = LoginModel.getLoginUserInfo(context);
        // Covers both no login and a user without an id; either way the request goes out without
        // user_id.
        if (userInfo != null && userInfo.getUserId() != null) {
            params.addBodyParameter("user_id", userInfo.getUserId() + "");
        }
        // Blocks duplicate submissions while one request runs.
        submitBtn.setEnabled(false);
        new IGetBaseRequest(context, new IRequestBasetListener() {
            @Override
            public void success(String jsonRsp) {
                submitBtn.setEnabled(true);
                T.s(context, "提交成功");
                animFinish();
            }

            @Override
            public void errorMsg(String msg, int code) {
                submitBtn.setEnabled(true);
                // Only for code 404 is the server's own message shown; every other error code
                // shows a generic try-again message.
                T.s(context, code == 404 ? msg : "提交失败，请稍后重试");
            }
        }, Protocol.feedback, params).createHttpTask();
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
    }
}
