/*
 * Shows a payment result screen built in code. initialize inflates one order-number row per string
 * into lin_dindan. It then inflates one name-and-amount row per string into lin_jiaoyi and appends
 * a final total row in red. Leaving by the back button or the key both finish with animation. The
 * static delegate is told true only when code equals 9000. shopcartList and
 * operationCompleteDelegate are static, so every instance shares them until they are reset.
 */
package com.almetor.platform.ui.order;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.ShopcartEntity;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.order.delegate.OperationCompleteDelegate;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 支付结果
 */
@ActivityFeature(layout = R.layout.activity_pay_result)
public class PayResultActivity extends MBaseActivity {
	@ViewInject(R.id.pay_result_state_txt)
	private TextView stateTxt;
	@ViewInject(R.id.pay_result_state_img)
	private ImageView stateImg;
	private LayoutInflater inflater;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Static and shared between instances; release sets it to null only when it is non-empty.
	 */
	public static ArrayList<ShopcartEntity> shopcartList;
	/**
	 * Starts at -1; onBack and onKeydown notify the delegate only when it equals 9000.
	 */
	private int code = -1;
	public static OperationCompleteDelegate operationCompleteDelegate;


	/**
	 * Stores the delegate statically, so it outlives this activity and is used by whichever
	 * instance handles the back action.
	 */
	public static void setOperationCompleteDelegate(
			OperationCompleteDelegate operationCompleteDelegate) {
		PayResultActivity.operationCompleteDelegate = operationCompleteDelegate;

	}



	@Override
	public void release() {
		if (shopcartList!=null&&shopcartList.size()>0) {
			shopcartList = null;
		}

	}

	@Override
	public void initialize() {



		final ArrayList<String> list = new ArrayList<>();
		list.add("aeaefaefawagegaeg1232");
		list.add("46234263636");
		list.add("4opmaef642323230");

		LinearLayout	lin_dindan = (LinearLayout) findViewById(R.id.lin_dindan);

		for (String str : list){
			View	vv = 	LayoutInflater.from(this).inflate(R.layout.layout_payresult_ord, null);
			TextView pay_result_orders_txt = (TextView) vv.findViewById(R.id.pay_result_orders_txt);

			pay_result_orders_txt.setText(str);
			lin_dindan.addView(vv);
		}
		LinearLayout	lin_jiaoyi = (LinearLayout) findViewById(R.id.lin_jiaoyi);
		// Each string adds one name/amount row, and the total row after the loop sits last in
		// lin_jiaoyi.
		for (String str : list){
			LayoutInflater li = LayoutInflater.from(this);
			View	vv = 	li.inflate(R.layout.layout_payresult_name, null);

			TextView name_textView = (TextView) vv.findViewById(R.id.name);
			name_textView.setText("联想手机");
			TextView pay_result_orders_modey= (TextView) vv.findViewById(R.id.pay_result_orders_modey);
			pay_result_orders_modey.setText("￥123123元");
			lin_jiaoyi.addView(vv);
		}
		LayoutInflater li = LayoutInflater.from(this);
		View	vv = 	li.inflate(R.layout.layout_payresult_name, null);
		TextView name_textView = (TextView) vv.findViewById(R.id.name);
		name_textView.setText("合计：");
		TextView pay_result_orders_modey= (TextView) vv.findViewById(R.id.pay_result_orders_modey);
		pay_result_orders_modey.setText("￥123123元");
		pay_result_orders_modey.setTextColor(getResources().getColor(R.color.red_new));
		lin_jiaoyi.addView(vv);


	}

	@OnClick(R.id.leave)
	public void onBack(View v) {
		if (code==9000) {
			if (operationCompleteDelegate!=null) {
				operationCompleteDelegate.onOperationComplete(true);
			}
		}
		animFinish();
	}

	@Override
	public void onKeydown() {
		if (code==9000) {
			if (operationCompleteDelegate!=null) {
				operationCompleteDelegate.onOperationComplete(true);
			}
		}
		animFinish();
	}
}
