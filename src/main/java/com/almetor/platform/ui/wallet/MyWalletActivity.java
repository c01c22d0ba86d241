/*
 * Shows the wallet screen. On start it shows a loading dialog and asks WalletModel for the
 * balance. onBusinessResponse then fills the balance, income and payout texts and closes the
 * dialog. The stored BalanceInfo is what the withdraw button passes on to DrawActivity, and a
 * result of 200 from that screen repeats the balance request so the figures refresh.
 */
package com.almetor.platform.ui.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.BalanceInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.WalletModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.myprofile.UpdatePayPsActivity;
import com.almetor.platform.util.T;
import com.almetor.platform.widget.DialogLoadingUtil;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;

/***
 * 我的钱包界面
 * */

@ActivityFeature(layout = R.layout.activity_my_wallet)
public class MyWalletActivity extends MBaseActivity implements
		IBusinessResponseListener<BalanceInfo> {

	@ViewInject(R.id.myWallet_pay_pwd_bankCard_txt)
	private TextView payPwdTxt;
	@ViewInject(R.id.myWallet_balance_txt)
	private TextView balanceTxt;
	@ViewInject(R.id.myWallet_income_txt)
	private TextView incomeTxt;
	@ViewInject(R.id.myWallet_payout_txt)
	private TextView payoutTxt;
	private WalletModel walletModel;

	private BalanceInfo balanceInfo;
	/**
	 * The pattern always prints two decimals, so 12.5 is shown as ￥12.50 and 3 as ￥3.00.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00"); 
	private DialogLoadingUtil loadingUtil;

	@Override
	public void initialize() {
		loadingUtil = new DialogLoadingUtil(this, R.style.MDialog_load, "请稍后...");
		loadingUtil.show();
		walletModel = new WalletModel(context);
		// Registering first makes sure the reply reaches onBusinessResponse, which is also where
		// the dialog shown above is dismissed.
		walletModel.addBusinessResponseListener(this);
		walletModel.getBalance("2");
	}

	@Override
	public void release() {
	}

	@OnClick(R.id.back)
	public void onBack(View view) {
		animFinish();
	}

	@OnClick(R.id.myWallet_pay_pwd_bankCard_txt)
	public void goMyBank(View view) {
		// 我的银行卡列表
		Intent i = new Intent(context, ChooseDrawBankActivity.class);
		animStart(i);
	}

	@OnClick(R.id.myWallet_pay_pwd_txt)
	public void goPayPwd(View view) {
		Intent i = new Intent(context, UpdatePayPsActivity.class);
		animStart(i);
	}

	@OnClick(R.id.myWallet_wallet_txt)
	public void goDraw(View view) {
		// balanceInfo stays null until a non-null reply arrives, so withdrawing is refused while
		// the first request is pending or after it failed.
		if (balanceInfo == null) {
			T.s(context, "获取钱包信息失败， 请重新获取数据");
		} else {
			Intent i = new Intent(context, DrawActivity.class);
			i.putExtra("balance", balanceInfo);
			// Request code 205 is what onActivityResult below checks to know the withdraw screen
			// has returned.
			animStartForResult(i, 205);
		}
	}

	@OnClick(R.id.myWallet_income_expense_txt)
	public void goDetail(View view) {
		Intent i = new Intent(context, IncomeExpenseActivity.class);
		animStart(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 200 from request 205 reloads the balance; any other result leaves the
		// shown figures as they were.
		if (requestCode == 205 && resultCode == 200) {
			loadingUtil.show();
			walletModel.getBalance("2");
		}
	}

	@Override
	public void onKeydown() {
		animFinish();
	}

	@Override
	public void onBusinessResponse(BalanceInfo result) {
		// On a null reply the earlier balanceInfo and texts are kept, and the dialog is dismissed
		// either way.
		if (result != null) {
			balanceInfo = result;
			balanceTxt.setText("￥" + decimalFormat.format(result.getRemain_money()));
			payoutTxt.setText("￥" + decimalFormat.format(result.getPayout_money()));
			incomeTxt.setText("￥" + decimalFormat.format(result.getIncome_money()));
		} else {
			T.s(context, "获取数据失败");
		}
		loadingUtil.dismiss();
	}

}
