package com.almetor.platform.ui.home.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.entityshop.EntityShopFragment;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

/**
 * 搜索: the shops matching a keyword, shown by an EntityShopFragment whose tag is the keyword
 * (HomeBaseFragment then hides its top bar and EntityShopFragment searches by it).
 */
@ActivityFeature(layout = R.layout.activity_search_input)
public class SearchInputActivity extends MBaseActivity {
    @ViewInject(R.id.search_input_edit)
    private EditText inputEdit;

    @Override
    public void initialize() {
    }

    @OnClick(R.id.search_input_btn)
    public void search(View view) {
        String key = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            T.s(context, "请输入关键字");
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentById(R.id.search_result_content);
        Fragment result = new EntityShopFragment();
        // Added hidden, then shown: EntityShopFragment loads a keyword search when it is shown.
        if (old != null) {
            fm.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        fm.beginTransaction().add(R.id.search_result_content, result, key).hide(result).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fm.beginTransaction().show(result).commitAllowingStateLoss();
    }

    @OnClick(R.id.search_back)
    public void back(View view) {
        animFinish();
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
