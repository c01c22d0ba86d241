package com.almetor.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.almetor.platform.R;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.util.AutoBaseLogin;
import com.master.mtutils.activity.annotation.ActivityFeature;

/**
 * 启动页: with a saved session (prefs "login": itel, sessiontoken) it logs in again by token and
 * AutoBaseLogin opens HomeActivity; without one it opens HomeActivity at once.
 */
@ActivityFeature(layout = R.layout.activity_start)
public class StartActivity extends MBaseActivity {

    @Override
    public void initialize() {
        SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        String itel = sp.getString("itel", null);
        String sessiontoken = sp.getString("sessiontoken", null);
        if (!TextUtils.isEmpty(itel) && !TextUtils.isEmpty(sessiontoken)) {
            new AutoBaseLogin(this, 1).loging(itel, sessiontoken);
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
