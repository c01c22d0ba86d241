/*
 * Runs the 筛选 panel of the home filter bar. Each of its six rows holds one filter value, picked in
 * ScreenListBaseActivity. Results come back through setOnActivityResult and are stored in values,
 * and showRow then redraws the row. confirm turns the stored values into a LoadDataBen, closes the
 * panel and posts message 125 to the handler. The tab toggles the panel after closing the
 * HcChooseView panels.
 */
package com.almetor.platform.ui.choose;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.almetor.platform.R;
import com.almetor.platform.entity.LoadDataBen;
import com.almetor.platform.ui.choose.screen.ScreenListBaseActivity;
import com.almetor.platform.ui.home.HomeBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 筛选 panel of the home filter bar. Each row opens ScreenListBaseActivity ("typename" 1..6) from
 * the fragment; the picked text comes back through HcChooseView.setOnActivityResult. 确定 sends
 * what 125 with a LoadDataBen: authenticate = position in array_authenticate ("" for row 0),
 * start/end_price and start/end_cautionmoney = the numbers in the picked text ("100-500",
 * "500以上", "100以下"), sort = position in array_paixu.
 */
public class ScreenChooseView implements View.OnClickListener {
    /**
     * ROWS, LABELS and values are parallel by index. Row i matches list type i + 1 in
     * ScreenListBaseActivity and resultCode i + 1 on return.
     */
    private static final int[] ROWS = {R.id.screen_advancecharge_txt, R.id.screen_supplytype_txt,
            R.id.screen_authenticate_txt, R.id.screen_qualitymargin_txt, R.id.screen_price_txt, R.id.screen_sort_txt};
    private static final String[] LABELS = {"预付款", "供应商类型", "认证状态", "品质保证金", "价格", "排序方式"};

    private final FragmentActivity activity;
    private final View parent;
    private final HomeBaseFragment fragment;
    private final Handler handler;
    private final View panel;
    /**
     * A null entry means no choice has been made, which is shown as "不限" and sent as empty filter
     * fields.
     */
    private final String[] values = new String[6];

    public ScreenChooseView(FragmentActivity activity, View parent, HomeBaseFragment fragment, Handler handler, int mode) {
        this.activity = activity;
        this.parent = parent;
        this.fragment = fragment;
        this.handler = handler;
        panel = parent.findViewById(R.id.screen_choose_layout);
        parent.findViewById(R.id.screen_choose_tab).setOnClickListener(this);
        parent.findViewById(R.id.screen_confirm_btn).setOnClickListener(this);
        for (int i = 0; i < ROWS.length; i++) {
            parent.findViewById(ROWS[i]).setOnClickListener(this);
            showRow(i);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.screen_choose_tab) {
            boolean wasOpen = panel.getVisibility() == View.VISIBLE;
            // HcChooseView.closeShow also closes this panel. wasOpen was read first, so the toggle
            // below still works.
            if (fragment.hcChooseView != null) fragment.hcChooseView.closeShow();
            panel.setVisibility(wasOpen ? View.GONE : View.VISIBLE);
        } else if (id == R.id.screen_confirm_btn) {
            confirm();
        } else {
            // Only the six row views reach this branch, so row is in the range 0..5 and the list
            // type is 1..6.
            int row = indexOf(ROWS, id);
            Intent intent = new Intent(activity, ScreenListBaseActivity.class);
            intent.putExtra(ScreenListBaseActivity.TYPENAME, row + 1);
            // Started from the fragment, so the result comes back through the fragment rather than
            // the activity.
            fragment.startActivityForResult(intent, 1);
        }
    }

    public void closeShow() {
        panel.setVisibility(View.GONE);
    }

    /** resultCode = list type 1..6, "datastr" = the picked text. */
    public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Out-of-range result codes are ignored, so values is never indexed outside 0..5.
        if (data == null || resultCode < 1 || resultCode > ROWS.length) return;
        values[resultCode - 1] = data.getStringExtra("datastr");
        showRow(resultCode - 1);
    }

    private void showRow(int i) {
        ((TextView) parent.findViewById(ROWS[i])).setText(LABELS[i] + "：" + (values[i] == null ? "不限" : values[i]));
    }

    private void confirm() {
        LoadDataBen ben = new LoadDataBen();
        int auth = position(R.array.array_authenticate, values[2]);
        // Position 0 in array_authenticate, and -1 for no choice or an unknown text, both send ""
        // so authentication is not filtered.
        ben.setAuthenticate(auth > 0 ? String.valueOf(auth) : "");
        String[] price = range(values[4]);
        ben.setStart_price(price[0]);
        ben.setEnd_price(price[1]);
        // Row 3 holds the quality-margin choice and row 4 the price choice. Both are read with the
        // same range parser.
        String[] caution = range(values[3]);
        ben.setStart_cautionmoney(caution[0]);
        ben.setEnd_cautionmoney(caution[1]);
        int sort = position(R.array.array_paixu, values[5]);
        // Unlike authenticate, sort position 0 is sent as "0". Only -1 is sent as "".
        ben.setSort(sort >= 0 ? String.valueOf(sort) : "");
        closeShow();
        handler.sendMessage(handler.obtainMessage(125, ben));
    }

    private int position(int arrayId, String value) {
        // Returns -1 when nothing has been picked or when the picked text is not in the array.
        return value == null ? -1 : Arrays.asList(activity.getResources().getStringArray(arrayId)).indexOf(value);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i;
        return -1;
    }

    /** {start, end} from the numbers in the text; one number is a lower bound unless "以下". */
    private static String[] range(String text) {
        // Empty strings are used for unset bounds, so the no-choice case needs no special
        // handling.
        String[] r = {"", ""};
        if (text == null) return r;
        ArrayList<String> nums = new ArrayList<String>();
        // Picks out integers and decimals. "1.5-3" gives "1.5" and "3".
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        while (m.find()) nums.add(m.group());
        // "100-500" gives {"100", "500"}. Any numbers after the second one are ignored.
        if (nums.size() >= 2) {
            r[0] = nums.get(0);
            r[1] = nums.get(1);
        } else if (nums.size() == 1) {
            // "500以上" gives {"500", ""}, and "100以下" gives {"", "100"}. Text without digits leaves
            // both bounds empty.
            r[text.contains("以下") ? 1 : 0] = nums.get(0);
        }
        return r;
    }
}
