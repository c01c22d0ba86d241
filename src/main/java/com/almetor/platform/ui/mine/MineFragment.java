/*
 * Pairs each row with a screen by index, so ROWS[i] opens SCREENS[i]. Each click is decided from
 * the current login state. Settings always opens; other rows open only when logged in, and
 * promotions also need a shop title. Without a login, a tap starts LoginActivity from the hosting
 * activity. showUser refreshes the account line both on resume and when the tab is shown again.
 */
package com.almetor.platform.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.UserInfo;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.about.SettingActivity;
import com.almetor.platform.ui.address.ManagerAddressActivity;
import com.almetor.platform.ui.favorable.FavorableListActivity;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.ui.servicecertification.ServiceCertificationShopInputActivity;
import com.almetor.platform.ui.wallet.MyWalletActivity;
import com.almetor.platform.util.T;
import com.im.ui.MessageListActivity;

/**
 * 我的: the account line and the rows to messages, wallet, addresses, shop certification, promotions
 * and settings. All but settings need a login, promotions a shop too; the login is started from HomeActivity with request
 * 100, whose result 200 brings this tab back.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * The order must match SCREENS. Settings must stay last, because onClick lets only the last
     * index open without a login.
     */
    private static final int[] ROWS = {R.id.mine_message, R.id.mine_wallet, R.id.mine_address,
            R.id.mine_certification, R.id.mine_favorable, R.id.mine_setting};
    private static final Class<?>[] SCREENS = {MessageListActivity.class, MyWalletActivity.class,
            ManagerAddressActivity.class, ServiceCertificationShopInputActivity.class,
            FavorableListActivity.class, SettingActivity.class};
    private TextView userTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        userTxt = (TextView) view.findViewById(R.id.mine_user_txt);
        userTxt.setOnClickListener(this);
        // The account line and every row share one listener.
        for (int id : ROWS) view.findViewById(id).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is shown again after being hidden gets no onResume, so the line is
        // refreshed here.
        if (!hidden) showUser();
    }

    private void showUser() {
        UserInfo user = LoginModel.checkLogin(getActivity()) ? LoginModel.getLoginUserInfo(getActivity()) : null;
        // E.g. a logged-in user with iTel 8001 shows "iTel: 8001".
        userTxt.setText(user == null ? "未登录，点击登录" : "iTel: " + user.getItel());
    }

    @Override
    public void onClick(View v) {
        boolean logged = LoginModel.checkLogin(getActivity());
        int row = -1;
        // The account line matches no row, so row stays -1.
        for (int i = 0; i < ROWS.length; i++) if (ROWS[i] == v.getId()) row = i;
        // A shop without a title counts as not opened. This check comes first, so promotions never
        // open without one.
        if (logged && v.getId() == R.id.mine_favorable && LoginModel.getLoginShopInfo(getActivity()).getTitle() == null) {
            T.s(getActivity(), "请先开通店铺");
        } else if (row == ROWS.length - 1 || (row >= 0 && logged)) {
            startActivity(new Intent(getActivity(), SCREENS[row]));
        } else if (!logged) {
            // Started from the hosting activity so that its onActivityResult gets request 100.
            // Tapping the account line while logged in falls through every branch and does
            // nothing.
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
        }
    }
}
