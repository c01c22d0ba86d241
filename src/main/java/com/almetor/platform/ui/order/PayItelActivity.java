/*
 * Runs the payment step for one or more orders, letting the user pay from the wallet balance, by
 * Alipay or by UnionPay, alone or combined. initialize reads the order numbers and total, then
 * fetches the balance asynchronously. When the balance arrives, moneyResponseListener enables the
 * wallet toggle and shows the amount still due. pay validates the chosen method and submits
 * through payModel, whose answer comes back in onBusinessResponse. That answer either ends a
 * wallet-only payment, launches UnionPay (outcome in onActivityResult) or starts Alipay on a
 * worker thread (outcome through handler). Every outcome ends in the modal dialog, which finishes
 * the activity.
 */
package com.almetor.platform.ui.order;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almetor.platform.R;
import com.almetor.platform.entity.MyBuyinOrderInfo;
import com.almetor.platform.entity.PayEntity;
import com.almetor.platform.entity.pay.Result;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.PayModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.util.ApkUtil;
import com.almetor.platform.util.S;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.DialogLoadingUtil;
import com.almetor.platform.widget.ToggleButton;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中转 界面
 */
@ActivityFeature(layout = R.layout.activity_pay)
public class PayItelActivity extends MBaseActivity implements IBusinessResponseListener<PayEntity> {
	/**
	 * Message "what" tag that ties the Alipay worker thread's result to the branch in handler that
	 * reads it.
	 */
	private final int PAY_FLAG = 64001;

	@ViewInject(R.id.pay_confirm_edit)
	private EditText pwdEdit;
	@ViewInject(R.id.pay_confirm_toggleBtn)
	private ToggleButton toggleButton;
	@ViewInject(R.id.pay_confirm_btn)
	private Button confirmBtn;
	@ViewInject(R.id.pay_total_price_txt)
	private TextView totalPriceTxt;
	@ViewInject(R.id.pay_wait_price_txt)
	private TextView waitPriceTxt;
	@ViewInject(R.id.pay_balance_txt)
	private TextView balanceTxt;
	private String orderNos;
	private String totalOrderNo;
	private BigDecimal totalPrice;
	private PayModel payModel;
	private DialogLoadingUtil loadingUtil;
	private DecimalFormat decimalFormat = new DecimalFormat(
			"0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足
	private BigDecimal balance = null;
	private int thirdPayYype = 0;// 第三方支付类型：0 未选，1 支付宝，2 银联
	private BigDecimal moenyresult;
	private MyBuyinOrderInfo buyinOrderInfo;//从上一级别页面传过来的数值
	long lastClickTime;//快速双击 用的时间戳
	@ViewInject(R.id.pay_checkBox)//支付宝选择框
	private ImageView thirdPayCbx;
	@ViewInject(R.id.yinl_checkBox)//银联选择框
	private ImageView yinl_checkBox;

	/**
	 * Returns true for a second call within 2000 ms of the last accepted one and does not move the
	 * timestamp, so repeated taps stay rejected until 2 s after the first accepted tap. On the
	 * first call lastClickTime is 0, so the gap is huge and the call is accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 2000) {//2000毫秒内的重复点击视为快速双击
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@OnClick(R.id.pay_confirm_btn)
	public void pay(View view) {
		// Checks run in order: wallet on with an empty password, then no method chosen at all,
		// then UnionPay picked without its plugin; only when all pass is the order submitted.
		if (!isFastDoubleClick()) {
			if (toggleButton.getToggleState()
					&& TextUtils.isEmpty(pwdEdit.getText().toString())) {
				T.s(context, "请输入支付密码");
			} else {
				if (thirdPayYype==0&&!toggleButton.getToggleState()) {
					T.s(context, "请选择一种支付方式");
					view.setEnabled(true);
				} else if (thirdPayYype == 2
						&& !ApkUtil.isMobile_yinlianUnionpay(this)) {//银联
					AlertDialog.Builder builder = new Builder(this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(PayItelActivity.this);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

				}else {
					// The button stays disabled until onBusinessResponse re-enables it for
					// UnionPay or for a null response, which blocks a second submit while the
					// request is pending.
					confirmBtn.setEnabled(false);

					// The "content" extra, when present, replaces the total order number again
					// right before submitting, as initialize also does.
					if(!TextUtils.isEmpty(content)){
						totalOrderNo = content;
					}
					// Sends the wallet flag and password with the third-party type; the reply
					// arrives in onBusinessResponse because initialize registered this activity as
					// the model's listener.
					payModel.doSubmit(view, orderNos, totalOrderNo, totalPrice,
							balance, toggleButton.getToggleState(), pwdEdit
									.getText().toString(), thirdPayYype);
				}
			}

		}

	}

	/**
	 * Read once in initialize from the launching intent; any non-empty value wins over the order's
	 * own total order number.
	 */
	private String content;//传入时替换总订单号

	@Override
	public void initialize() {
		// Registers with PayManager so the Alipay result handler can close every activity in the
		// payment flow at once.
		PayManager.getInstance().addActivity(this);
		content = getIntent().getStringExtra("content");

		buyinOrderInfo= (MyBuyinOrderInfo) getIntent().getSerializableExtra("orderInfo");
		loadingUtil = new DialogLoadingUtil(this, R.style.MDialog_load, "请稍后...");
		payModel = new PayModel(context);
		payModel.addBusinessResponseListener(this);
		// Order data comes from one of two sources: a serialized MyBuyinOrderInfo extra, or else a
		// JSON "result" extra with totalprice, ordernos and totalorderno.
		if (buyinOrderInfo==null){
			String result = getIntent().getStringExtra("result");
			try {
				JSONObject object = new JSONObject(result);
				totalPrice = BigDecimal.valueOf(object.getDouble("totalprice"));
				orderNos = object.getString("ordernos");
				totalOrderNo = object.getString("totalorderno");
				if(!TextUtils.isEmpty(content)){
					totalOrderNo = content;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			totalPrice =buyinOrderInfo.getOrder().getAll_amount();
			orderNos = buyinOrderInfo.getOrder().getOrderno();
			totalOrderNo = buyinOrderInfo.getOrder().getTotalorderno();
			if(!TextUtils.isEmpty(content)){
				totalOrderNo = content;
			}
		}
		totalPriceTxt.setText("订单总额: ￥"+decimalFormat.format(totalPrice));
		loadingUtil.setCancelable(true);
		// The wallet toggle stays disabled until moneyResponseListener sees a positive balance.
		toggleButton.setEnabled(false);
		toggleButton
				.setOnToggleChanged(new com.almetor.platform.widget.ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							pwdEdit.setVisibility(View.VISIBLE);
						} else {
							pwdEdit.setVisibility(View.GONE);
						}

						// Shows what remains to pay after the wallet. Example: balance 30, total
						// 100 gives surplus -70, so 70.00 is due. Balance 150 gives surplus 50, so
						// 0.0 is shown. Equal amounts give surplus 0, which takes the else branch
						// and shows 0.00.
						if (on) {
							BigDecimal surplus = moenyresult.subtract(totalPrice);
							if(surplus.compareTo(new BigDecimal(0.0)) == 1){
								waitPriceTxt.setText("待  支  款: ￥0.0");
							}else{
								BigDecimal due = totalPrice.subtract(moenyresult);
								waitPriceTxt.setText("待  支  款: ￥"
										+ decimalFormat.format(due));
							}

						} else {
							waitPriceTxt.setText("待  支  款: ￥"
									+ decimalFormat.format(totalPrice));
						}
					}
				});

		// The loading dialog is dismissed by moneyResponseListener once a non-null balance
		// arrives.
		loadingUtil.show();
		payModel.getBalance(moneyResponseListener);

		// The two boxes act as a deselectable radio pair: tapping the selected box clears
		// thirdPayYype to 0, and tapping the other selects it and resets the first box's image.
		thirdPayCbx.setOnClickListener(new View.OnClickListener() {//支付宝点击事件

			@Override
			public void onClick(View view) {

				if (thirdPayYype == 1) {
					thirdPayYype = 0;
					thirdPayCbx.setImageResource(R.drawable.checkbox_nor);

				} else {
					thirdPayCbx.setImageResource(R.drawable.checkbox_sel);
					yinl_checkBox.setImageResource(R.drawable.checkbox_nor);

					thirdPayYype = 1;

				}
			}
		});
		yinl_checkBox.setOnClickListener(new View.OnClickListener() {//银联点击事件
			@Override
			public void onClick(View v) {
				if (thirdPayYype == 2) {
					thirdPayYype = 0;
					yinl_checkBox.setImageResource(R.drawable.checkbox_nor);

				} else {
					thirdPayCbx.setImageResource(R.drawable.checkbox_nor);
					yinl_checkBox.setImageResource(R.drawable.checkbox_sel);
					thirdPayYype = 2;

				}
			}
		});

	}

	/**
	 * balance keeps the raw reply for submission, while moenyresult is the amount the due
	 * calculation may subtract: the balance when positive, otherwise 0.
	 */
	private IBusinessResponseListener<BigDecimal> moneyResponseListener = new IBusinessResponseListener<BigDecimal>() {
		@Override
		public void onBusinessResponse(BigDecimal result) {

			if (result != null) {
				balance = result;

				// compareTo returns 1 only for a strictly positive balance; zero or negative
				// balance disables the wallet and leaves the full total due.
				if (balance.compareTo(new BigDecimal(0)) == 1) {//钱包切换按钮可以点击
					toggleButton.setEnabled(true);
					toggleButton.setToggleOn();
					moenyresult = result;
					balanceTxt.setText("可使用钱包余额支付:(￥ "
							+ decimalFormat.format(result) + "元）");

					BigDecimal surplus = moenyresult.subtract(totalPrice);
					if(surplus.compareTo(new BigDecimal(0.0)) == 1){
						waitPriceTxt.setText("待  支  款: ￥0.0");
					}else{
						BigDecimal due = totalPrice.subtract(moenyresult);
						waitPriceTxt.setText("待  支  款: ￥"
								+ decimalFormat.format(due));
					}

				} else {
					waitPriceTxt.setText("待  支  款: ￥" + decimalFormat.format(totalPrice));
					moenyresult = new BigDecimal(0.0);
					toggleButton.setToggleOff();
					toggleButton.setEnabled(false);
					pwdEdit.setVisibility(View.GONE);
					balanceTxt.setText("钱包余额不足,无法使用钱包支付");
				}
				loadingUtil.dismiss();
			}
		}
	};

	/**
	 * The reply body holds a UnionPay transaction number when thirdPayYype is 2. Otherwise it is
	 * "pay_success" when the wallet covered everything, or Alipay order data.
	 */
	@Override
	public void onBusinessResponse(final PayEntity result) {
		loadingUtil.dismiss();
		if (result != null) {

			if (thirdPayYype == 2) {
				confirmBtn.setEnabled(true);
				// 银联 支付
				String tn = result.getBody();
				// startPay's return value is compared with the two plugin constants below; any
				// other value proceeds, with the outcome delivered to onActivityResult.
				int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
				if (ret == PLUGIN_NEED_UPGRADE
						|| ret == PLUGIN_NOT_INSTALLED) {
					Log.e("test", " plugin not found or need upgrade!!!");
					AlertDialog.Builder builder = new Builder(this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(PayItelActivity.this);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} else {

				if (result.getBody().equals("pay_success")) {
					// 只有钱包支付
					S.o(">>>余额支付成功>>");
					dialog(0);
				} else {
					S.o(">>>请求服务器加密成功,开始调用 支付宝>>");
					doPay(result);
				}
			}

		} else {
			S.o(">>>request error>>");
			confirmBtn.setEnabled(true);
		}
	}

	/**
	 * Alipay's PayTask.pay blocks until the user finishes, so it runs on a new thread. The raw
	 * result string is posted to handler, which processes it on the main thread. isOn is only
	 * logged.
	 */
	public void doPay(PayEntity result) {
		final boolean isOn = toggleButton.getToggleState();
		S.o("isOn" + isOn);
		final String orderInfo = payModel.getOrderInfo(result);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayItelActivity.this);
				String result = alipay.pay(orderInfo);
				Message msg = handler.obtainMessage(PAY_FLAG, result);
				msg.sendToTarget();
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		confirmBtn.setEnabled(false);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Parses the Alipay result string into Result. Only resultStatus "9000" takes the
			// success dialog; every other status, including user cancel, shows the failure dialog.
			case PAY_FLAG: {
				PayManager.getInstance().clearActivity();//清空支付流程中的所有Activity
				S.o("支付结果》》》" + msg.obj.toString());
				Result resultObj = new Result(msg.obj.toString());
				String resultStatu = resultObj.resultStatus;
				S.o("pay result:" + msg.obj.toString());
				if (TextUtils.equals(resultStatu, "9000")) {
					//支付成功
					dialog(0);
				} else {
					//支付失败
					dialog(1);
				}
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * type 0 shows success, any other value shows failure. The dialog cannot be cancelled, so the
	 * user must press confirm, which dismisses it and finishes this activity.
	 */
	protected void dialog(int type) {
		android.app.AlertDialog.Builder builder = new Builder(this);
		if (type == 0) {
			builder.setMessage("恭喜您，支付成功");
		} else {
			builder.setMessage("支付失败");
		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}



	@OnClick(R.id.leave)
	public void onBack(View v) {
		animFinish();
	}

	@Override
	public void onKeydown() {
		animFinish();
	}

	@Override
	public void release() {

	}



	/**
	 * Passed as the mode argument to UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";//调银联支付的数值
	/**
	 * Return codes of UPPayAssistEx.startPay that trigger the install prompt.
	 */
	public static final int PLUGIN_NOT_INSTALLED = -1;//未安装银联支付控件
	public static final int PLUGIN_NEED_UPGRADE = 2;//银联支付控件需要升级

	/**
	 * Request 202 with RESULT_OK reports "success" to the caller before the data check. The
	 * UnionPay outcome arrives as the "pay_result" extra: success, fail or cancel, and cancel sets
	 * result code 200. Data without that extra is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 202 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("data", "success");
			setResult(RESULT_OK, intent);
		}
		// This check runs whatever the request code is, so any returning activity whose intent
		// carries "pay_result" is treated as a UnionPay outcome.
		if (data == null || data.getStringExtra("pay_result") == null) {
			return;
		} else {
			String str = data.getStringExtra("pay_result");
			if (str.equalsIgnoreCase("success")) {
				//支付成功
				dialog(0);
			} else if (str.equalsIgnoreCase("fail")) {
				//支付失败
				dialog(1);
			} else if (str.equalsIgnoreCase("cancel")) {
				setResult(200);
			}
		}
	}

}
