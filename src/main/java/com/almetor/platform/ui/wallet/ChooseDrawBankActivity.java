/*
 * Shows the logged-in user's bound bank cards and lets the user bind a new card through an inline
 * form, or delete one after a confirmation dialog. initialize checks the login, creates bankModel
 * and loads the list. Each load refills the shared banks list, refreshes the adapter and returns
 * the screen to list mode through showForm. The title's right button and the back key switch
 * between list and form. A successful add or delete reloads the list from the server instead of
 * editing it locally. cardTail is also used by DrawActivity to label cards in its spinner.
 */
package com.almetor.platform.ui.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.BankAddInfo;
import com.almetor.platform.entity.MyBankInfo;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.BankModel;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 我的银行卡: 列表, 绑定, 删除
 */
@ActivityFeature(layout = R.layout.activity_choose_draw_bank)
public class ChooseDrawBankActivity extends MBaseActivity {

    @ViewInject(R.id.choose_bank_list)
    private ListView listView;
    @ViewInject(R.id.choose_bank_empty)
    private TextView emptyTxt;
    /**
     * Holds the add-card inputs; it is shown in place of the list while adding.
     */
    @ViewInject(R.id.choose_bank_form)
    private LinearLayout formLayout;
    @ViewInject(R.id.bank_name_edit)
    private EditText bankNameEdit;
    @ViewInject(R.id.bank_holder_edit)
    private EditText holderEdit;
    @ViewInject(R.id.bank_card_edit)
    private EditText cardEdit;
    @ViewInject(R.id.bank_card_again_edit)
    private EditText cardAgainEdit;
    @ViewInject(R.id.bank_pay_pwd_edit)
    private EditText payPwdEdit;

    private BankModel bankModel;
    private UserInfo userInfo;
    private TitleView titleView;
    /**
     * Cards from the last load; backs the adapter and decides whether the empty text shows. It is
     * cleared before each refill, so a failed load leaves it empty.
     */
    private final ArrayList<MyBankInfo> banks = new ArrayList<MyBankInfo>();

    @Override
    public void initialize() {
        // The right button toggles the form; any other click routed here, such as the title's back
        // button, closes the screen.
        titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rightBtn) {
                    showForm(formLayout.getVisibility() != View.VISIBLE);
                } else {
                    animFinish();
                }
            }
        });
        titleView.getTitleContentTV().setText("我的银行卡");
        titleView.getRightBtn().setVisibility(View.VISIBLE);
        titleView.getRightBtn().setText("添加");
        listView.setAdapter(adapter);
        userInfo = LoginModel.getLoginUserInfo(context);
        // bankModel is only created after this check, so loading, adding and deleting all depend
        // on a logged-in user.
        if (userInfo == null) {
            T.s(context, "请先登录");
            animFinish();
            return;
        }
        bankModel = new BankModel(context);
        loadBanks();
    }

    /**
     * In form mode the list and empty text are hidden and the right button reads cancel. In list
     * mode the empty text appears only when banks is empty: showForm(false) with no cards shows
     * it, and with one card hides it.
     */
    private void showForm(boolean show) {
        formLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        emptyTxt.setVisibility(!show && banks.isEmpty() ? View.VISIBLE : View.GONE);
        titleView.getRightBtn().setText(show ? "取消" : "添加");
    }

    /**
     * On a null result the list stays empty and a toast reports the failure. Either way the
     * adapter is refreshed and the screen returns to list mode, which also closes the form after a
     * successful add.
     */
    private void loadBanks() {
        bankModel.getMyBankList(new IBusinessResponseListener<ArrayList<MyBankInfo>>() {
            @Override
            public void onBusinessResponse(ArrayList<MyBankInfo> result) {
                banks.clear();
                if (result != null) {
                    banks.addAll(result);
                } else {
                    T.s(context, "获取银行卡列表失败");
                }
                adapter.notifyDataSetChanged();
                showForm(false);
            }
        });
    }

    /**
     * Bank name is checked here; the remaining checks, including the repeated card number, are
     * left to bankModel.checkInput. The button is disabled while the request runs and re-enabled
     * whatever the result, so it cannot be tapped again until the response arrives.
     */
    @OnClick(R.id.bank_add_btn)
    public void onAdd(View view) {
        BankAddInfo info = new BankAddInfo();
        info.setUser_id(userInfo.getUserId());
        info.setBank_name(bankNameEdit.getText().toString().trim());
        info.setCardholder(holderEdit.getText().toString().trim());
        info.setCard_no(cardEdit.getText().toString().trim());
        info.setPay_pwd(payPwdEdit.getText().toString().trim());
        if (info.getBank_name().length() == 0) {
            T.s(context, "开户银行不能为空");
        } else if (bankModel.checkInput(info, cardAgainEdit.getText().toString().trim())) {
            view.setEnabled(false);
            final View btn = view;
            bankModel.addBank(new IBusinessResponseListener<Boolean>() {
                @Override
                public void onBusinessResponse(Boolean result) {
                    btn.setEnabled(true);
                    // On success the inputs are cleared and the list is reloaded; on failure
                    // nothing is done here and the entries stay for correction.
                    if (result) {
                        T.s(context, "绑定成功");
                        bankNameEdit.setText("");
                        holderEdit.setText("");
                        cardEdit.setText("");
                        cardAgainEdit.setText("");
                        payPwdEdit.setText("");
                        loadBanks();
                    }
                }
            }, info);
        }
    }

    /**
     * Deletes by card id only after the positive button is pressed. On success the list is
     * reloaded; on failure nothing changes here.
     */
    private void delete(final MyBankInfo bank) {
        new AlertDialog.Builder(this).setMessage("确定删除该银行卡吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bankModel.delBank(new IBusinessResponseListener<Boolean>() {
                            @Override
                            public void onBusinessResponse(Boolean result) {
                                if (result) {
                                    T.s(context, "删除成功");
                                    loadBanks();
                                }
                            }
                        }, bank.getId());
                    }
                }).show();
    }

    /** 卡号只显示后四位 */
    static String cardTail(String cardNo) {
        // Values of four or more characters keep only the last four after the prefix, e.g.
        // "6222001234" gives "尾号1234". Shorter values are returned through string concatenation as
        // they are.
        return cardNo == null || cardNo.length() < 4 ? "" + cardNo : "尾号" + cardNo.substring(cardNo.length() - 4);
    }

    /**
     * Adapter over banks; item ids are simply positions.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused through convertView, so every field is set again
            // on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_draw_bank, parent, false);
            }
            final MyBankInfo bank = banks.get(position);
            ((TextView) convertView.findViewById(R.id.item_bank_name)).setText(bank.getBank_name());
            ((TextView) convertView.findViewById(R.id.item_bank_card)).setText(
                    bank.getCardholder() + "  " + cardTail(bank.getCard_no()));
            // A new listener is set on each bind, so a reused row deletes the card now at its
            // position, not the one it first showed.
            convertView.findViewById(R.id.item_bank_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(bank);
                }
            });
            return convertView;
        }
    };

    @Override
    public void onKeydown() {
        // The back key closes the form first; the screen is left only from list mode.
        if (formLayout.getVisibility() == View.VISIBLE) {
            showForm(false);
        } else {
            animFinish();
        }
    }

    @Override
    public void release() {
    }
}
