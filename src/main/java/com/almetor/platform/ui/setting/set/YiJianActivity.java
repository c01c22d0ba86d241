package com.almetor.platform.ui.setting.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.protocol.Protocol;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.master.mtutils.HttpUtils_2;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.exception.HttpException;
import com.master.mtutils.http.RequestParams;
import com.master.mtutils.http.ResponseInfo;
import com.master.mtutils.http.callback.RequestCallBack;
import com.master.mtutils.http.client.HttpRequest;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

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
        if (TextUtils.isEmpty(content)) {
            T.s(context, "请输入反馈内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        UserInfo userInfo = LoginModel.getLoginUserInfo(context);
        if (userInfo != null && userInfo.getUserId() != null) {
            params.addBodyParameter("user_id", userInfo.getUserId() + "");
        }
        submitBtn.setEnabled(false);
        new HttpUtils_2().send(HttpRequest.HttpMethod.POST, Protocol.feedback, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                submitBtn.setEnabled(true);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.getInt("ret") == 0 && json.getInt("code") == 200) {
                        T.s(context, "提交成功");
                        animFinish();
                    } else {
                        T.s(context, "提交失败，请稍后重试");
                    }
                } catch (JSONException e) {
                    T.s(context, "提交失败，请稍后重试");
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                S.o("<<onFailure>>" + msg);
                submitBtn.setEnabled(true);
                T.s(context, getResources().getString(R.string.conn_error));
            }
        });
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
    }
}
