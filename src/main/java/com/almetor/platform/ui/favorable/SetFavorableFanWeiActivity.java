/*
 * Form that adds a promotion for the logged-in shop, or edits one passed in from the list. In edit
 * mode the start and end times and the two flags are filled from the list entry at once. The
 * range, way, filled amount and gift money come from a getFavorable request by id, and save stays
 * disabled until that reply arrives. onSave checks the shop, the filled amount and both times,
 * then calls editFavorable or addFavorable with this activity as listener. The fetched detail
 * links the two steps, because its gift supply id is sent back on edit.
 */
package com.almetor.platform.ui.favorable;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.almetor.platform.R;
import com.almetor.platform.entity.FavorableInfo;
import com.almetor.platform.entity.FavorableListInfo;
import com.almetor.platform.entity.ShopInfo;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.FavorableModel;
import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.MBaseActivity;
import com.almetor.platform.ui.common.TitleView;
import com.almetor.platform.util.T;
import com.master.mtutils.activity.annotation.ActivityFeature;
import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;

import java.math.BigDecimal;

/**
 * 设置优惠范围: "update"为true时修改传入的优惠活动("FavorableListInfo"), 否则新增; 成功后RESULT_OK
 */
@ActivityFeature(layout = R.layout.activity_set_favorable_fanwei)
public class SetFavorableFanWeiActivity extends MBaseActivity implements IBusinessResponseListener<String> {

    @ViewInject(R.id.favorable_range_edit)
    private EditText rangeEdit;
    @ViewInject(R.id.favorable_way_edit)
    private EditText wayEdit;
    @ViewInject(R.id.favorable_filled_edit)
    private EditText filledEdit;
    @ViewInject(R.id.favorable_gift_money_edit)
    private EditText giftMoneyEdit;
    @ViewInject(R.id.favorable_start_edit)
    private EditText startEdit;
    @ViewInject(R.id.favorable_end_edit)
    private EditText endEdit;
    @ViewInject(R.id.favorable_free_ship_cb)
    private CheckBox freeShipCb;
    @ViewInject(R.id.favorable_member_cb)
    private CheckBox memberCb;
    @ViewInject(R.id.favorable_save_btn)
    private Button saveBtn;

    private FavorableListInfo info;
    /** 按id查询到的优惠详情 */
    private FavorableInfo detail;
    private boolean update;
    private FavorableModel favorableModel;

    @Override
    public void initialize() {
        // The extra defaults to false, so without it the screen adds, even when an entry is
        // passed.
        update = getIntent().getBooleanExtra("update", false);
        info = (FavorableListInfo) getIntent().getSerializableExtra("FavorableListInfo");
        TitleView titleView = new TitleView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        titleView.getTitleContentTV().setText(update ? "编辑优惠" : "添加优惠");
        favorableModel = new FavorableModel(context);
        if (update && info != null) {
            startEdit.setText(text(info.getStart_time()));
            endEdit.setText(text(info.getEnd_time()));
            // Only the value 1 checks a box, matching the 1/0 that onSave sends.
            freeShipCb.setChecked(info.getIs_free_ship() == 1);
            memberCb.setChecked(info.getOnly_mermber() == 1);
            // 列表项不含优惠范围等字段, 按id查询完整的优惠信息
            saveBtn.setEnabled(false);
            favorableModel.getFavorable(new IBusinessResponseListener<FavorableInfo>() {
                @Override
                public void onBusinessResponse(FavorableInfo result) {
                    // Save is enabled again whether the fetch succeeded or failed.
                    saveBtn.setEnabled(true);
                    String range = result.getRange();
                    // Failure arrives as one of these markers in the range field. In that case
                    // detail stays null, and a later edit sends an empty gift supply id.
                    if ("get_favorableInfo_error".equals(range) || "get_favorableInfo_catch".equals(range)
                            || "conn_error".equals(range)) {
                        T.s(context, "获取优惠信息失败");
                        return;
                    }
                    detail = result;
                    rangeEdit.setText(text(range));
                    wayEdit.setText(text(result.getWay()));
                    filledEdit.setText(text(result.getFilled()));
                    giftMoneyEdit.setText(text(result.getGift_money()));
                }
            }, info.getId());
        }
    }

    private static String text(Object value) {
        // Null becomes "", anything else its String.valueOf form, e.g. 100 becomes "100".
        return value == null ? "" : String.valueOf(value);
    }

    @OnClick(R.id.favorable_save_btn)
    public void onSave(View view) {
        ShopInfo shopInfo = LoginModel.getLoginShopInfo(context);
        // Without a shop or shop id, nothing is sent.
        if (shopInfo == null || shopInfo.getShopId() == null) {
            T.s(context, "请先开通店铺");
            return;
        }
        String filledStr = filledEdit.getText().toString().trim();
        BigDecimal filled = BigDecimal.ZERO;
        // An empty field means zero. "50.5" becomes 50.5, while "abc" shows a message and stops
        // the save.
        if (filledStr.length() > 0) {
            try {
                filled = new BigDecimal(filledStr);
            } catch (NumberFormatException e) {
                T.s(context, "请输入正确的满额");
                return;
            }
        }
        String start = startEdit.getText().toString().trim();
        String end = endEdit.getText().toString().trim();
        // Only the two times are required; range, way and gift money may be sent empty.
        if (start.length() == 0 || end.length() == 0) {
            T.s(context, "请输入活动的开始和结束时间");
            return;
        }
        // Disabled until onBusinessResponse, which re-enables it for any reply.
        saveBtn.setEnabled(false);
        String range = rangeEdit.getText().toString().trim();
        String way = wayEdit.getText().toString().trim();
        String giftMoney = giftMoneyEdit.getText().toString().trim();
        int freeShip = freeShipCb.isChecked() ? 1 : 0;
        int member = memberCb.isChecked() ? 1 : 0;
        // Editing needs both the flag and the entry; otherwise a new promotion is added.
        if (update && info != null) {
            favorableModel.editFavorable(this, shopInfo.getShopId(), info.getId(), range, way, filled,
                    detail == null ? "" : detail.getGift_supply_id(), giftMoney, freeShip, member, start, end);
        } else {
            favorableModel.addFavorable(this, shopInfo.getShopId(), range, way, filled,
                    "", giftMoney, freeShip, member, start, end);
        }
    }

    @Override
    public void onBusinessResponse(String result) {
        saveBtn.setEnabled(true);
        // Either success string closes the screen; any other reply keeps it open with no message.
        if ("update_favorable_success".equals(result) || "add_favorable_success".equals(result)) {
            T.s(context, "保存成功");
            // RESULT_OK is what makes FavorableListActivity reload its list.
            setResult(RESULT_OK);
            animFinish();
        }
    }

    @Override
    public void onKeydown() {
        animFinish();
    }

    @Override
    public void release() {
        favorableModel.stopHttp();
    }
}
