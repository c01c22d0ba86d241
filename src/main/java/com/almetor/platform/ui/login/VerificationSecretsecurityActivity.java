/*
 * Shows the security question passed in the launching intent's "question" extra and takes the
 * user's answer. It posts the question, the answer and MConstant.userID as JSON to a
 * password-protection check endpoint through BaseDao on MyAsyncTask's thread pool. The activity is
 * its own RequestListener, so onComplete handles the outcome. A BaseEntity with ret 0 opens
 * AgainSetPasswordActivity and closes this screen, while any other ret or a null result only shows
 * a message and stays here.
 */
package com.almetor.platform.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.login.util.BaseDao;
import com.almetor.platform.ui.login.util.BaseEntity;
import com.almetor.platform.ui.login.util.MConstant;
import com.almetor.platform.ui.login.util.MyAsyncTask;
import com.almetor.platform.ui.login.util.RequestListener;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityFeature(layout = R.layout.activity_verification_secretsecurity)
public class VerificationSecretsecurityActivity extends MBaseActivity
		implements RequestListener<BaseEntity> {

	@ViewInject(R.id.verify_security_key_txt)
	private TextView keyTxt;
	@ViewInject(R.id.verify_security_value_edit)
	private EditText valueEdit;

	private String question = null;

	private final String CHECK_SECRITY_URL = "https://account.platform.example/"
			+ "CloudCommunity/safety/checkPasswordProtection.json";

	@Override
	public void initialize() {
		ForgetActivityManager.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Kept in a field because checkQuestion sends this same question text back alongside the
		// answer.
		question = intent.getStringExtra("question");
		keyTxt.setText(question);
	}

	@OnClick(R.id.verify_security_btn)
	public void checkQuestion(View view) {
		// Trimmed first, so a whitespace-only answer counts as empty and is rejected without any
		// request.
		String answer = valueEdit.getText().toString().trim();
		if (TextUtils.isEmpty(answer)) {
			T.s(context, "您还没有回答密保问题!!");
		} else {
			JSONObject jo = new JSONObject();
			try {
				jo.put("question", question);
				jo.put("answer", answer);
				// MConstant.userID is -1 unless other code has assigned it before this point.
				jo.put("userId", MConstant.userID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseDao dao = new BaseDao(this, null, context, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					CHECK_SECRITY_URL, "post", "true");
		}
	}

	@Override
	public void release() {

	}

	@Override
	public void onKeydown() {
		animFinish();
	}

	@Override
	public void onBegin() {
	}

	@OnClick(R.id.verify_secret_back)
	public void back(View view) {
		animFinish();
	}

	@Override
	public void onComplete(BaseEntity result) {
		if (result != null) {
			// A ret of 0 is the only value treated as a correct answer.
			if (result.getRet() == 0) {
				Intent resetIntent = new Intent(context,
						AgainSetPasswordActivity.class);
				animStart(resetIntent);
				// The activity finishes after starting the reset screen, so pressing back there
				// does not return to this question.
				finish();
				T.s(context, "回答正确");
			} else {
				T.s(context, "回答错误");
			}
		} else {
			T.s(context, "验证错误");
		}
	}

	@Override
	public void onNetworkNotConnection() {

	}

}
