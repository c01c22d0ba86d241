package com.almetor.platform.ui;

import android.content.Intent;

import com.master.mtutils.activity.BaseFragmentActivity;

/**
 * Base of the app's screens: layout and views come from BaseFragmentActivity (@ActivityFeature,
 * @ViewInject); release() runs on destroy and onKeydown() on the back key.
 */
public abstract class MBaseActivity extends BaseFragmentActivity {

    /** 页面销毁时释放资源 */
    public abstract void release();

    /** 返回键 */
    public abstract void onKeydown();

    @Override
    public void onBackPressed() {
        onKeydown();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /** 带动画关闭 */
    public void animFinish() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** 带动画打开 */
    public void animStart(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void animStartForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
