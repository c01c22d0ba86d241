/*
 * Robolectric tests for the shops tab of HomeActivity: its scan button decodes a generated QR
 * picture through CaptureActivity, and its cart button requires login. tap clicks a top-bar button
 * in the mParent view of the HomeBaseFragment at mFragments[2] and checks which activity was
 * started for a result. scan drives the whole scanner round trip: it renders text as a QR PNG,
 * answers CaptureActivity's album request with that file, and hands the scanner's result back to
 * home. The cart test logs in through the form and compares the cart list with the backend's cart
 * table.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.platform.model.LoginModel;
import com.almetor.platform.ui.camera.qrcode.CaptureActivity;
import com.almetor.platform.ui.home.HomeActivity;
import com.almetor.platform.ui.home.HomeBaseFragment;
import com.almetor.platform.ui.login.LoginActivity;
import com.almetor.platform.ui.shop.ShopIndexActivity;
import com.almetor.platform.ui.shopcart.ShopCartActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartLoginTest {

    /**
     * Every test starts Servers and a fully set-up HomeActivity before anything else.
     */
    private static HomeActivity home() {
        Servers.start();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps a top-bar button of the shown shops tab and returns the screen it started for a result. */
    private static ShadowActivity.IntentForResult tap(HomeActivity home, int id, Class<?> expected) {
        ((HomeBaseFragment) HomeActivity.mFragments[2]).mParent.findViewById(id).performClick();
        // getNextStartedActivityForResult consumes the most recent start, so each tap gets its own
        // check.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Scans a QR picture holding text through 扫码 and feeds CaptureActivity's result back. */
    private static void scan(HomeActivity home, String text) throws Exception {
        ShadowActivity.IntentForResult started = tap(home, R.id.base_home_erweima, CaptureActivity.class);
        // Encodes the text into a 240x240 QR matrix and paints set modules black and the rest
        // white, pixel by pixel, so the PNG holds exactly that code.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        File png = new File(home.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // On start, CaptureActivity requests an ACTION_GET_CONTENT album pick. Answering with the
        // PNG's file Uri makes it finish with result code 300, and that result intent is passed
        // back to home.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(capture.isFinishing());
        assertEquals(300, shadowOf(capture).getResultCode());
        shadowOf(home).receiveResult(started.intent, 300, shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanOpensShopOrRefusesOtherCodes() throws Exception {
        HomeActivity home = home();
        // A code of the form "iTs,3" opens ShopIndexActivity with shopId 3.
        scan(home, "iTs,3");
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopIndexActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("shopId", 0));

        // A plain web link is refused with the "非账户二维码" toast.
        scan(home, "http://example.com/x");
        assertEquals("非账户二维码", ShadowToast.getTextOfLatestToast());
        // the latest screen started is still the scanner's album: no shop opened
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void cartAsksForLoginFirst() {
        HomeActivity home = home();
        // No session exists yet, so the cart button must go through LoginActivity first.
        assertFalse(LoginModel.checkLogin(home));
        ShadowActivity.IntentForResult started = tap(home, R.id.base_home_shop, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_itel_edit)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        Servers.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.login_password_edit)).setText("123456");
        // The right password finishes with result code 200, stores user and shop id 1, and brings
        // the account online on the IM server.
        login.findViewById(R.id.login_btn).performClick();
        Servers.await(login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals(Integer.valueOf(1), LoginModel.getLoginUserInfo(home).getUserId());
        assertEquals(Integer.valueOf(1), LoginModel.getLoginShopInfo(home).getId());
        Servers.await(() -> Servers.im.isOnline("13800000001"));

        // the login result opens the cart, which lists the user's rows
        shadowOf(home).receiveResult(started.intent, 200, null);
        // The cart is started from home only once the login result is delivered.
        Intent cart = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
        ShopCartActivity c = Robolectric.buildActivity(ShopCartActivity.class, cart).setup().get();
        // Expected titles come from the backend cart rows whose user_id is "1", so the check
        // follows whatever rows that table holds.
        List<String> want = new ArrayList<String>();
        for (JsonElement e : Servers.backend.table("cart")) {
            JsonObject r = e.getAsJsonObject();
            if ("1".equals(r.get("user_id").getAsString())) want.add(r.get("supply_title").getAsString());
        }
        ListView list = c.findViewById(R.id.shopcart_list);
        // The list fills only after the cart reply, so the test waits for the adapter count to
        // equal the expected count.
        Servers.await(() -> list.getAdapter().getCount() == want.size());
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < want.size(); i++) {
            // Each row view is built from the adapter with no convertView, and its title is read
            // from it.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.shopcart_item_title);
            got.add(title.getText().toString());
        }
        // Both lists are sorted, so the order of the rows does not matter, only which titles
        // appear and how often.
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);

        // logged in, 购物车 opens the cart at once
        tap(home, R.id.base_home_shop, ShopCartActivity.class);
    }
}
