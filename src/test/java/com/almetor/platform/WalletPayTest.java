/*
 * Walks the wallet, payment and address screens in Robolectric against the backend after a login.
 * Each screen is driven through its views, with checks on toasts, dialogs and the numbers it
 * shows. open() takes the activity that the previous screen started, so each call must follow the
 * click that launched it. The money checks trace the backend's bookkeeping: a withdrawal moves a
 * sum from the balance to payout, and a wallet payment takes the order total off the balance. The
 * first test logs in as 13800000005 and the other two as 13800000006.
 */
package com.almetor.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetor.platform.entity.AddressBean;
import com.almetor.platform.ui.address.ManagerAddressActivity;
import com.almetor.platform.ui.myprofile.UpdatePayPsActivity;
import com.almetor.platform.ui.order.PayItelActivity;
import com.almetor.platform.ui.shopcart.ShopCartActivity;
import com.almetor.platform.ui.wallet.ChooseDrawBankActivity;
import com.almetor.platform.ui.wallet.DrawActivity;
import com.almetor.platform.ui.wallet.IncomeExpenseActivity;
import com.almetor.platform.ui.wallet.MyWalletActivity;
import com.almetor.platform.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletPayTest {

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened this way only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The activity is built from the real intent, so the extras the previous screen set reach
        // it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void awaitToast(String text) {
        // Toasts that answer a server reply appear only after that reply, so this waits for the
        // text rather than reading it once.
        Servers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void login(String itel) {
        Servers.start();
        // Every account here logs in with the same password, 123456, from a bare Activity used as
        // the context.
        Servers.login(Robolectric.buildActivity(Activity.class).setup().get(), itel, "123456");
    }

    @Test
    public void walletShowsMoneyManagesCardsAndPayPasswordAndWithdraws() {
        login("13800000005");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The backend's wallet reply reads remain_money, income_money and payout_money off the
        // user row: 500, 800 and 300 here.
        Servers.await(() -> "￥500.00".equals(text(wallet, R.id.myWallet_balance_txt)));
        assertEquals("￥800.00", text(wallet, R.id.myWallet_income_txt));
        assertEquals("￥300.00", text(wallet, R.id.myWallet_payout_txt));

        wallet.findViewById(R.id.myWallet_pay_pwd_bankCard_txt).performClick();
        ChooseDrawBankActivity bank = open(wallet, ChooseDrawBankActivity.class);
        ListView cards = bank.findViewById(R.id.choose_bank_list);
        // One card to start with. The add below takes the list to 2 and the delete brings it back
        // to 1.
        Servers.await(() -> cards.getAdapter().getCount() == 1);
        bank.findViewById(R.id.rightBtn).performClick();
        type(bank, R.id.bank_name_edit, "中国建设银行");
        type(bank, R.id.bank_holder_edit, "孙七");
        type(bank, R.id.bank_card_edit, "6227000000000055");
        type(bank, R.id.bank_card_again_edit, "6227000000000056");
        type(bank, R.id.bank_pay_pwd_edit, "654321");
        bank.findViewById(R.id.bank_add_btn).performClick();
        // The two numbers differ in the last digit (55 against 56). The toast is read at once with
        // no wait, since the screen refuses the form itself.
        assertEquals("两次输入的卡号不一致", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.bank_card_again_edit, "6227000000000055");
        // The backend checks 654321 against this user's pay password before it stores the card,
        // and it leaves pay_pwd out of the stored row.
        bank.findViewById(R.id.bank_add_btn).performClick();
        Servers.await(() -> cards.getAdapter().getCount() == 2);
        // the card, its holder and the pay password, like the login, go over TLS
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/money/addBankCard.do"));
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/login.json"));
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.item_bank_delete).performClick();
        // Confirming the dialog sends the delete for the card at index 1, the one just added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.await(() -> cards.getAdapter().getCount() == 1);

        wallet.findViewById(R.id.myWallet_pay_pwd_txt).performClick();
        UpdatePayPsActivity pwd = open(wallet, UpdatePayPsActivity.class);
        // Five digits fail the six-digit rule on the screen, before the second field is even
        // checked.
        type(pwd, R.id.pay_ps_new_edit, "11223");
        pwd.findViewById(R.id.pay_ps_submit_btn).performClick();
        assertEquals("支付密码必须为6位数字", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.pay_ps_new_edit, "112233");
        type(pwd, R.id.pay_ps_again_edit, "112233");
        // The backend stores the new pay password as sent and marks it hashed, so the 112233 used
        // for the withdrawal below is compared as the app sends it.
        pwd.findViewById(R.id.pay_ps_submit_btn).performClick();
        awaitToast("支付密码设置成功");

        wallet.findViewById(R.id.myWallet_wallet_txt).performClick();
        // Peeked, not taken, so open() can still consume it. The same intent is needed later for
        // receiveResult.
        Intent drawIntent = shadowOf(wallet).peekNextStartedActivity();
        DrawActivity draw = open(wallet, DrawActivity.class);
        Spinner banks = draw.findViewById(R.id.draw_bank_spinner);
        Servers.await(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 1);
        // 600 is above the 500 balance and is refused on the screen before any request.
        type(draw, R.id.draw_money_edit, "600");
        type(draw, R.id.draw_pay_pwd_edit, "112233");
        draw.findViewById(R.id.draw_submit_btn).performClick();
        assertEquals("提现金额不能大于可提现余额", ShadowToast.getTextOfLatestToast());
        type(draw, R.id.draw_money_edit, "100");
        // 100 passes. The backend takes it off remain_money and adds it to payout_money: 500 − 100
        // = 400 and 300 + 100 = 400.
        draw.findViewById(R.id.draw_submit_btn).performClick();
        Servers.await(draw::isFinishing);
        assertEquals(200, shadowOf(draw).getResultCode());
        // The test delivers DrawActivity's result code 200 to the wallet by hand, and the balance
        // checks below then expect the new values.
        shadowOf(wallet).receiveResult(drawIntent, 200, null);
        Servers.await(() -> "￥400.00".equals(text(wallet, R.id.myWallet_balance_txt)));
        assertEquals("￥400.00", text(wallet, R.id.myWallet_payout_txt));

        wallet.findViewById(R.id.myWallet_income_expense_txt).performClick();
        IncomeExpenseActivity records = open(wallet, IncomeExpenseActivity.class);
        ListView list = records.findViewById(R.id.income_expense_list);
        // One record, the withdrawal. The backend stores it with money 100 and type 2, which the
        // row shows as 提现 and -100.
        Servers.await(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现", ((TextView) row.findViewById(R.id.item_ie_type)).getText().toString());
        assertEquals("-100", ((TextView) row.findViewById(R.id.item_ie_amount)).getText().toString());
    }

    private static PayItelActivity payScreen(Intent order) {
        PayItelActivity pay = Robolectric.buildActivity(PayItelActivity.class, order).setup().get();
        // An enabled wallet toggle is taken as the sign that the screen has loaded what it needs
        // for paying.
        Servers.await(() -> pay.findViewById(R.id.pay_confirm_toggleBtn).isEnabled());
        return pay;
    }

    /** The screen drops a tap within 2 s of the last one it took. */
    private static void confirm(PayItelActivity pay, boolean again) throws InterruptedException {
        // 2100 ms of real time clears the 2 s window with 100 ms to spare. A first tap on a fresh
        // screen needs no wait.
        Thread.sleep(again ? 2100 : 0);
        pay.findViewById(R.id.pay_confirm_btn).performClick();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog has been shown, so callers write
        // "text".equals(dialogMessage()) to keep the comparison null-safe.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void settledCartIsPaidFromTheWalletAndBillingServicesAnswerUnpaid() throws Exception {
        login("13800000006");
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        // Two cart rows for this user. Settling them turns each row into an order.
        Servers.await(() -> ((ListView) cart.findViewById(R.id.shopcart_list)).getAdapter().getCount() == 2);
        cart.findViewById(R.id.shopcart_settle_btn).performClick();
        Servers.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(PayItelActivity.class.getName(), order.getComponent().getClassName());
        JSONObject result = new JSONObject(order.getStringExtra("result"));
        // The backend's addOrder sums buy_price × buy_quantity over the cart rows into totalprice,
        // here 46.5, and joins one order number per row into ordernos.
        assertEquals(46.5, result.getDouble("totalprice"), 0.001);
        assertFalse(result.getString("ordernos").isEmpty());

        PayItelActivity pay = payScreen(order);
        ToggleButton wallet = pay.findViewById(R.id.pay_confirm_toggleBtn);
        assertTrue(wallet.getToggleState());
        // The wallet is on by default and covers the whole total, so nothing is left to pay.
        assertEquals("待  支  款: ￥0.0", text(pay, R.id.pay_wait_price_txt));
        confirm(pay, false);
        // With no pay password typed, the screen stops the tap with a toast.
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        // Turning the wallet off while no other method is picked gives the second toast. The tap
        // comes more than 2 s after the last one so that it is not dropped.
        wallet.performClick();
        confirm(pay, true);
        assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());

        // pay_checkBox picks another method, and this attempt ends in a 支付失败 dialog.
        pay.findViewById(R.id.pay_checkBox).performClick();
        confirm(pay, true);
        Servers.await(() -> "支付失败".equals(dialogMessage()));

        // Each payScreen builds a fresh screen from the same order intent.
        pay = payScreen(order);
        pay.findViewById(R.id.pay_confirm_toggleBtn).performClick();
        pay.findViewById(R.id.yinl_checkBox).performClick();
        // This screen has taken no tap yet, so no wait is needed. The yinl choice first asks to
        // install a payment control.
        confirm(pay, false);
        assertEquals("完成购买需要安装银联支付控件，是否安装？", dialogMessage());
        // a payment screen that answers without pay_result
        shadowOf(pay).callOnActivityResult(202, Activity.RESULT_OK, new Intent());
        // Request code 202 with RESULT_OK and an intent that has no pay_result still leaves the
        // screen with result data "success".
        assertEquals("success", shadowOf(pay).getResultIntent().getStringExtra("data"));

        pay = payScreen(order);
        assertEquals(android.view.View.VISIBLE, pay.findViewById(R.id.pay_confirm_edit).getVisibility());
        // 654321 must match this user's stored pay password. The backend then pays the whole due
        // amount from the wallet and marks the orders paid.
        type(pay, R.id.pay_confirm_edit, "654321");
        confirm(pay, false);
        Servers.await(() -> "恭喜您，支付成功".equals(dialogMessage()));
        MyWalletActivity balance = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // A new wallet screen reads the balance after the 46.50 order has come off it.
        Servers.await(() -> "￥453.50".equals(text(balance, R.id.myWallet_balance_txt)));
    }

    @Test
    public void addressesAreAddedUpdatedMadeDefaultDeletedAndPicked() {
        login("13800000006");
        ManagerAddressActivity addr = Robolectric.buildActivity(ManagerAddressActivity.class).setup().get();
        ListView list = addr.findViewById(R.id.manager_address_list);
        // The empty view shows once this user's address list comes back with no rows.
        Servers.await(() -> addr.findViewById(R.id.manager_address_empty).getVisibility() == android.view.View.VISIBLE);
        addr.findViewById(R.id.rightBtn).performClick();
        // Saving the blank form is refused on the screen, and the toast names the first missing
        // field, the name.
        addr.findViewById(R.id.address_save_btn).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        // The coordinates are written before the two saves. The backend stores address fields as
        // sent, so the area id checked below is the one the app puts on the address.
        addr.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("longitude", "106.55").putString("latitude", "29.56").commit();
        for (String street : new String[]{"解放路1号", "解放路2号"}) {
            addr.findViewById(R.id.rightBtn).performClick();
            type(addr, R.id.address_name_edit, "周八");
            type(addr, R.id.address_phone_edit, "13900000006");
            type(addr, R.id.address_code_edit, "400010");
            type(addr, R.id.address_area_edit, "渝中区");
            type(addr, R.id.address_detail_edit, street);
            addr.findViewById(R.id.address_save_btn).performClick();
            awaitToast("添加成功");
        }
        // The backend returns rows in insertion order, so index 0 is 解放路1号 and index 1 is 解放路2号.
        Servers.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(500103, ((AddressBean) list.getAdapter().getItem(0)).getArea_id());
        // The edit button on row 0 refills the form. Only the detail changes, and the backend
        // copies the sent fields over the row with that id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_address_edit).performClick();
        type(addr, R.id.address_detail_edit, "民族路5号");
        addr.findViewById(R.id.address_save_btn).performClick();
        awaitToast("修改成功");
        Servers.await(() -> ((AddressBean) list.getAdapter().getItem(0)).getAddress().equals("民族路5号"));
        // The backend sets isdefault to 1 on the chosen id and to 0 on each of the user's other
        // addresses.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_address_default).performClick();
        awaitToast("已设为默认地址");
        Servers.await(() -> ((AddressBean) list.getAdapter().getItem(1)).getIs_default() == 1);
        // Deleting row 0, now 民族路5号, leaves only 解放路2号.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_address_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servers.await(() -> list.getAdapter().getCount() == 1);

        // gototype 1 opens the manager as a picker: a row tap returns the address with result code
        // 11 instead of opening it for editing.
        ManagerAddressActivity pick = Robolectric.buildActivity(ManagerAddressActivity.class,
                new Intent().putExtra("gototype", 1)).setup().get();
        ListView picks = pick.findViewById(R.id.manager_address_list);
        Servers.await(() -> picks.getAdapter().getCount() == 1);
        picks.performItemClick(null, 0, 0);
        assertEquals(11, shadowOf(pick).getResultCode());
        assertEquals("解放路2号", ((AddressBean) shadowOf(pick).getResultIntent().getSerializableExtra("addressBean")).getAddress());
    }
}
