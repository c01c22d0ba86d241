/*
 * Withdraws money from the wallet to one of the user's bound cards. The available balance comes
 * from the launching intent's "balance" extra and becomes the upper limit. The card list is loaded
 * into a spinner whose positions match the banks list. onSubmit checks amount, limit, card choice
 * and password in that order, then posts them to the wallet draw protocol with the password
 * MD5-hashed.
 */
package com.almetor.platform.ui.wallet;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.BalanceInfo;
import com.almetor.platform.entity.MyBankInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.framework.utils.Md5Util;
import com.almetor.platform.model.BankModel;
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

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 提现: 金额不能超过可用余额, 需支付密码; 成功后返回200
 */
@ActivityFeature(layout = R.layout.activity_draw)
public class DrawActivity extends MBaseActivity {

    @ViewInject(R.id.draw_balance_txt)
    private TextView balanceTxt;
    @ViewInject(R.id.draw_bank_spinner)
    private Spinner bankSpinner;
    @ViewInject(R.id.draw_money_edit)
    private EditText moneyEdit;
    @ViewInject(R.id.draw_pay_pwd_edit)
    private EditText payPwdEdit;
    @ViewInject(R.id.draw_submit_btn)
    private Button submitBtn;

    /** 可提现余额 */
    private BigDecimal remain = BigDecimal.ZERO;
    private UserInfo userInfo;
    /**
     * Kept in the same order as the spinner entries, so the selected position indexes straight
     * into this list.
     */
    private final ArrayList<MyBankInfo> banks = new ArrayList<MyBankInfo>();

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText("提现");
        // A missing extra or a null remain_money leaves remain at zero, so any positive amount is
        // then refused as over the limit.
        BalanceInfo balance = (BalanceInfo) getIntent().getSerializableExtra("balance");
        // Object keeps this independent of the getter's number type
        Object remainMoney = balance == null ? null : balance.getRemain_money();
        if (remainMoney != null) {
            // Converting through the string form keeps a value such as 12.3 exact, whereas new
            // BigDecimal(double) would carry its binary expansion.
            remain = new BigDecimal(String.valueOf(remainMoney));
        }
        // Only the display is rounded, half up to two places: 12.345 shows as 12.35, while the
        // limit keeps full precision.
        balanceTxt.setText("可提现余额：￥" + remain.setScale(2, BigDecimal.ROUND_HALF_UP));
        userInfo = LoginModel.getLoginUserInfo(context);
        if (userInfo == null) {
            T.s(context, "请先登录");
            animFinish();
            return;
        }
        new BankModel(context).getMyBankList(new IBusinessResponseListener<ArrayList<MyBankInfo>>() {
            @Override
            public void onBusinessResponse(ArrayList<MyBankInfo> result) {
                // Each entry pairs the bank name with the masked tail from cardTail. A null result
                // or no cards gives the spinner an empty adapter, and a toast asks the user to
                // bind a card.
                banks.clear();
                ArrayList<String> names = new ArrayList<String>();
                if (result != null) {
                    banks.addAll(result);
                    for (MyBankInfo bank : banks) {
                        names.add(bank.getBank_name() + " " + ChooseDrawBankActivity.cardTail(bank.getCard_no()));
                    }
                }
                if (banks.isEmpty()) {
                    T.s(context, "请先绑定银行卡");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankSpinner.setAdapter(adapter);
            }
        });
    }

    @OnClick(R.id.draw_submit_btn)
    public void onSubmit(View view) {
        String moneyStr = moneyEdit.getText().toString().trim();
        String pwd = payPwdEdit.getText().toString().trim();
        BigDecimal money;
        try {
            // An empty or non-numeric entry throws NumberFormatException and is reported before
            // any other check.
            money = new BigDecimal(moneyStr);
        } catch (NumberFormatException e) {
            T.s(context, "请输入正确的提现金额");
            return;
        }
        // The spinner reports -1 (INVALID_POSITION) when it has no items; the range check below
        // catches that.
        int position = bankSpinner.getSelectedItemPosition();
        // Checks stop at the first failure. For example, with remain 100 an amount of 150 is
        // refused as over the limit before the card or password is looked at.
        if (money.compareTo(BigDecimal.ZERO) <= 0) {
            T.s(context, "提现金额必须大于0");
        } else if (money.compareTo(remain) > 0) {
            T.s(context, "提现金额不能大于可提现余额");
        } else if (position < 0 || position >= banks.size()) {
            T.s(context, "请先绑定银行卡");
        } else if (pwd.length() == 0) {
            T.s(context, "请输入支付密码");
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", userInfo.getUserId() + "");
            // toPlainString keeps the amount out of exponent notation, so 1E+2 is sent as 100.
            params.addBodyParameter("money", money.toPlainString());
            params.addBodyParameter("pay_pwd", Md5Util.MD5(pwd));
            params.addBodyParameter("card_id", banks.get(position).getId() + "");
            // Stays disabled until either callback runs, so a second tap cannot start another
            // request.
            submitBtn.setEnabled(false);
            new IGetBaseRequest(context, new IRequestBasetListener() {
                @Override
                public void success(String jsonRsp) {
                    submitBtn.setEnabled(true);
                    T.s(context, "提现申请成功");
                    // Result code 200 tells the calling screen that the withdrawal request was
                    // accepted.
                    setResult(200);
                    animFinish();
                }

                @Override
                public void errorMsg(String msg, int code) {
                    submitBtn.setEnabled(true);
                    T.s(context, msg);
                }
            }, Protocol.WALLET_DRAW, params).createHttpTask();
        }
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
    }
}
