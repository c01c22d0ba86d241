/*
 * Loads the logged-in shop's promotions through FavorableModel and shows them in
 * FavorableListAdapter, with this activity as the model's listener. Each list reply replaces the
 * adapter data and empties its selection. The adapter's type switches between normal (0) and
 * selection (1) mode, and its select list holds the ticked entries. Deleting joins their ids into
 * one comma list; a success reply leaves selection mode and reloads. Any screen started for a
 * result causes a reload when it returns RESULT_OK.
 */
package com.almetor.platform.ui.favorable;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.almetor.platform.R;
import com.almetor.platform.adapter.FavorableListAdapter;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.FavorableModel;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 优惠活动: the logged-in shop's promotions in FavorableListAdapter. A tapped row opens the edit
 * screen (the adapter, request 1), 新增 the add screen (request 2); 选择 turns on the select mode,
 * whose 删除 deletes the chosen ones. The list reloads after each.
 */
@ActivityFeature(layout = R.layout.activity_favorable_list)
public class FavorableListActivity extends MBaseActivity implements IBusinessResponseListener<ArrayList<FavorableListInfo>> {
    @ViewInject(R.id.favorable_list)
    private ListView listView;
    @ViewInject(R.id.favorable_select_btn)
    private Button selectBtn;
    @ViewInject(R.id.favorable_delete_btn)
    private Button deleteBtn;

    private FavorableListAdapter adapter;
    private FavorableModel favorableModel;

    @Override
    public void initialize() {
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rightBtn) {
                    // Only rightBtn opens the add screen; every other title click closes this
                    // screen.
                    startActivityForResult(new Intent(context, SetFavorableFanWeiActivity.class), 2);
                } else {
                    animFinish();
                }
            }
        });
        titleView.getTitleContentTV().setText("优惠活动");
        titleView.getRightBtn().setVisibility(View.VISIBLE);
        titleView.getRightBtn().setText("新增");
        adapter = new FavorableListAdapter(context, this);
        listView.setAdapter(adapter);
        favorableModel = new FavorableModel(context);
        // The listener must be registered before the first load, or the first list reply would not
        // reach onBusinessResponse.
        favorableModel.addBusinessResponseListener(this);
        load();
    }

    private void load() {
        // The shop id comes from the saved login, so this screen expects a logged-in shop.
        favorableModel.findFavorableList(LoginModel.getLoginShopInfo(context).getShopId());
    }

    @Override
    public void onBusinessResponse(ArrayList<FavorableListInfo> result) {
        adapter.setData(result);
        // The old selection is dropped with each new list, since ticked entries may no longer be
        // in it.
        adapter.getSelectData().clear();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.favorable_select_btn)
    public void onSelect(View view) {
        // The delete button's visibility is the only record of the mode: when it is not visible,
        // this tap starts selecting (type 1, text 取消); when it is visible, the tap ends selecting
        // (type 0, text 选择).
        boolean selecting = deleteBtn.getVisibility() != View.VISIBLE;
        adapter.setType(selecting ? 1 : 0);
        adapter.getSelectData().clear();
        adapter.notifyDataSetChanged();
        selectBtn.setText(selecting ? "取消" : "选择");
        deleteBtn.setVisibility(selecting ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.favorable_delete_btn)
    public void onDelete(View view) {
        StringBuilder ids = new StringBuilder();
        for (FavorableListInfo info : adapter.getSelectData()) {
            // The comma goes only before entries after the first, e.g. ids 5 and 9 give "5,9".
            ids.append(ids.length() == 0 ? "" : ",").append(info.getId());
        }
        // With nothing ticked, no request is sent.
        if (ids.length() == 0) {
            T.s(context, "请选择要删除的优惠");
            return;
        }
        favorableModel.deleteFavorable(new IBusinessResponseListener<String>() {
            @Override
            public void onBusinessResponse(String result) {
                // Only this exact reply counts; any other reply leaves the list and selection
                // unchanged, with no message.
                if ("delete_favorable_success".equals(result)) {
                    T.s(context, "删除成功");
                    // The view argument is unused. Because the delete button is visible at this
                    // point, this call switches back to normal mode and clears the selection.
                    onSelect(null);
                    load();
                }
            }
        }, ids.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from either the add or the edit screen
        // reloads the list.
        if (resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    public void release() {
        // Stops the model's HTTP work when the screen is released.
        favorableModel.stopHttp();
    }

    @Override
    public void onKeydown() {
        animFinish();
    }
}
