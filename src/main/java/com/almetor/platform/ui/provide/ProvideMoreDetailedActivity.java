/*
 * Shows a detail page titled "商品详情" whose text is the "memo" extra of the starting intent.
 */
package com.almetor.platform.ui.provide;

import android.text.TextUtils;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.ui.version.VersionActivityManager;
import com.master.mtutils.activity.BaseFragmentActivity;
import com.master.mtutils.activity.annotation.ActivityFeature;

@ActivityFeature(layout = R.layout.activity_providemoredetailed)
public class ProvideMoreDetailedActivity extends BaseFragmentActivity {

	@Override
	public void initialize() {
		VersionActivityManager.getInstance().addActivity(this);
		TitleView tv = new TitleView(this);
		tv.getTitleContentTV().setText("商品详情");
		
		String memo =  getIntent().getStringExtra("memo");
		TextView tvmemo = (TextView) findViewById(R.id.tv);
		// A missing or empty extra sets empty text, replacing any text the layout gives the view.
		if(!TextUtils.isEmpty(memo)){
			tvmemo.setText(memo);
		} else {
			tvmemo.setText("");
		}
	}

	
}
