/*
 * Calls the app's model classes directly, without their screens, against the local backend, and
 * checks both the replies and the backend's in-memory tables. Models answer through listeners, so
 * listen() and next() turn each request into a blocking call: note the size of the collected list,
 * run the request, wait for a new entry and return it. The tests cover registration and login,
 * supply and cart calls, and identity and deposit flows, each starting the servers and logging in
 * first.
 */
package com.almetor.platform;

import android.app.Activity;
import android.widget.ListView;

import com.almetor.platform.entity.*;
import com.almetor.platform.framework.model.IBusinessResponseListener;
import com.almetor.platform.model.*;
import com.almetor.platform.model.base.IRequestBasetListener;
import com.almetor.platform.ui.shopcart.ShopCartActivity;
import com.google.gson.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelCallsTest {

    /**
     * colValues alternate column name and expected value, such as "itel", x, "phone", y; the first
     * row whose every named column exists and matches as a string is returned, else null.
     */
    private static JsonObject row(String table, String... colValues) {
        for (JsonElement e : Servers.backend.table(table)) {
            JsonObject o = e.getAsJsonObject();
            boolean all = true;
            for (int i = 0; i < colValues.length; i += 2) {
                all &= o.has(colValues[i]) && o.get(colValues[i]).getAsString().equals(colValues[i + 1]);
            }
            if (all) return o;
        }
        return null;
    }

    /**
     * Starts the servers and logs the account in with password 123456 on a bare Activity that
     * serves as the models' context.
     */
    private static Activity loggedIn(String itel) {
        Servers.start();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Servers.login(a, itel, "123456");
        return a;
    }

    /** Collects what a model reports through OnMessageResponse, as text or as the object. */
    private static List<Object> listen(com.almetor.platform.framework.model.AbstractModel m) {
        // Each reply, whether a string or an object, is appended in order of arrival.
        List<Object> got = new ArrayList<Object>();
        m.addBusinessResponseListener((IBusinessResponseListener<Object>) got::add);
        return got;
    }

    /**
     * n is the size before the call, so the entry returned is the first reply to arrive after it;
     * extra replies stay in the list and are counted by the next call.
     */
    private static Object next(List<Object> got, Runnable call) {
        int n = got.size();
        call.run();
        Servers.await(() -> got.size() > n);
        return got.get(n);
    }

    private static String call(List<Object> got, Runnable r) {
        return (String) next(got, r);
    }

    @Test
    public void registerThenLogin() {
        Activity a = loggedIn("13800000002");
        RegisterModel model = new RegisterModel(a);
        // An iTel of "12345" is refused with ITEL_PHONE_ERROR; an 11-digit number gives 0.
        assertEquals(RegisterModel.ITEL_PHONE_ERROR, model.varifyRegister("88", "p", "p", "12345"));
        assertEquals(0, model.varifyRegister("88", "p", "p", "13911112222"));
        assertEquals(RegisterModel.VERIFICATION_NULL, model.varifyNum(""));
        List<Object> got = listen(model);

        // The backend's first free number becomes the iTel, and "1390" in front of it makes the
        // phone number used below.
        GetNumList nums = (GetNumList) next(got, model::getNum);
        assertEquals("getnum_success", nums.getConn());
        String itel = nums.getData().get(0).getStrone();
        String phone = "1390" + itel;

        assertEquals("register_send_success", next(got, () -> model.pushVerification(itel, "abc123", phone)));
        // A wrong code is refused; the right one is read from the codes the backend recorded per
        // phone.
        assertEquals("code_error", next(got, () -> model.checkVerificationIsOk(itel, "abc123", phone, "000")));
        String code = Servers.backend.smsCodes.get(phone);
        assertEquals("code_success", next(got, () -> model.checkVerificationIsOk(itel, "abc123", phone, code)));
        assertEquals("success", next(got, () -> model.sendRegisteRequestr(itel, "abc123", phone)));
        assertNotNull(row("users", "itel", itel, "phone", phone));
        assertTrue(Servers.backend.tlsPaths.contains("/CloudCommunity/register/registerSubmit.json"));
        // Registering the same number again must fail.
        assertEquals("send_error", next(got, () -> model.sendRegisteRequestr(itel, "abc123", phone)));

        ResultInfo[] login = new ResultInfo[1];
        // LoginModel answers through its own callback rather than the business listener.
        new LoginModel(a).login(r -> login[0] = r, itel, "abc123");
        Servers.await(() -> login[0] != null);
        assertEquals(0, login[0].getRet());
    }

    @Test
    public void supplyCallsWithoutScreen() throws Exception {
        Activity a = loggedIn("13800000001");
        List<Object> got = new ArrayList<Object>();
        // This model reports through IRequestBasetListener; errors are stored with an "error:"
        // prefix, so call() returns a string in both cases.
        ProvideModel pm = new ProvideModel(a, new IRequestBasetListener() {
            public void success(String json) {
                got.add(json);
            }

            public void errorMsg(String msg, int code) {
                got.add("error:" + msg);
            }
        });
        String detail = call(got, () -> pm.getSupplyDetail("1"));
        ProvideBean bean = pm.analyzeSupplyDetail(detail);
        assertEquals("新鲜土鸡蛋1", bean.getTitle());
        // Photo paths come back joined with a trailing comma.
        assertEquals("http://files.example/img/supply1.png,", bean.getSmall_photo_path());
        assertEquals("渝中区老火锅1号", pm.analyzeSupplyDetailShop(detail).getTitle());
        List<AppraiseListEntity> ap = pm.getAppraiseListEntity(call(got, () -> pm.getAppraise("1", "0", "10", "1")));
        assertEquals("http://files.example/img/ap1.png,", ap.get(0).getImageurl());
        assertTrue(call(got, () -> pm.getSupplyDetail("999999")).startsWith("error:"));

        // a supply of shop 1 with two photos: info parsing, recommend, discount, delete
        JsonObject mine = JsonParser.parseString("{\"id\":\"9100\",\"shop_id\":\"1\",\"user_id\":\"1\",\"title\":\"两图供应\",\"state\":\"0\","
                + "\"photo_path\":\"[{\\\"thumb\\\":\\\"t1\\\",\\\"origin\\\":\\\"o1\\\"},{\\\"thumb\\\":\\\"t2\\\",\\\"origin\\\":\\\"o2\\\"}]\"}").getAsJsonObject();
        Servers.backend.table("supplies").add(mine);
        ProvideBean info = pm.analyzeSupplyDetailUpdate(call(got, () -> pm.getSupplyInfo("9100")));
        assertEquals(2, info.getSmall_photo_path().split(",").length);
        next(got, () -> pm.setProvideIsrecommend("9100", "1"));
        next(got, () -> pm.setProvideDiscount("9100", "1", "5"));
        // The recommend and discount calls change this same table row, so the row object shows
        // their values.
        assertEquals("1", mine.get("isrecommend").getAsString());
        assertEquals("5", mine.get("discounts").getAsString());
        assertTrue(call(got, () -> pm.getMyProvideArraylist("0", "100")).contains("两图供应"));
        // After deletion the supply leaves the own-supplies list and appears in the deleted list.
        next(got, () -> pm.deleteprovide("9100", "1"));
        assertFalse(call(got, () -> pm.getMyProvideArraylist("0", "100")).contains("两图供应"));
        assertTrue(call(got, () -> pm.getSupplyAlreadyDelete("0", "100")).contains("两图供应"));

        assertEquals("http://server.example/share/supply/1",
                new JSONObject(call(got, () -> pm.setsupplylink("1"))).getString("data"));
        next(got, () -> pm.addCollect("7"));
        assertNotNull(row("collects", "product_id", "7", "user_id", "1"));
        next(got, () -> pm.cancelCollect("7"));
        assertNull(row("collects", "product_id", "7", "user_id", "1"));
        assertTrue(call(got, () -> pm.getCameraSupplyList("0", "10")).contains("\"camera_id\":\"cam1\""));

        String added = call(got, () -> pm.getAddshopping("1", "渝中区老火锅1号", "11", "新鲜土鸡蛋11", "511", "标准装", "2", "40"));
        // The cart id comes from the add reply; the update sets quantity 3 and spec 大份, which the
        // cart screen must then show.
        String cartId = new JSONObject(added).getJSONObject("data").getString("id");
        next(got, () -> pm.updateShoppingCartMerchandise(cartId, "511", "大份", "3", "40"));
        assertEquals("3", row("cart", "id", cartId).get("buy_quantity").getAsString());
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.shopcart_list);
        Servers.await(() -> list.getAdapter().getCount() > 0);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JSONObject item = (JSONObject) list.getAdapter().getItem(i);
            shown |= cartId.equals(item.optString("id")) && "大份".equals(item.optString("rules"));
        }
        assertTrue(shown);
    }

    @Test
    public void depositAndIdentity() {
        Activity a = loggedIn("13800000003");
        JsonObject u = row("users", "userId", "3");
        // Gives user 3 a deposit of 100.00 and keeps the balance from before, for the refund check
        // below.
        u.addProperty("caution_money", "100.00");
        BigDecimal remain = new BigDecimal(u.get("remain_money").getAsString());
        ServiceCertificationModel model = new ServiceCertificationModel(a);
        List<Object> got = listen(model);
        List<String> ident = new ArrayList<String>();
        model.authIdentity(r -> ident.add(((ServiceCertificationList) r).getResults()), 3, "500101199001011234", "王五", "f.png", "b.png");
        Servers.await(() -> ident.size() == 1);
        assertEquals("authIdentity_success", ident.get(0));
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/auth/authIdentity.json"));
        // No log line may contain the ID number or the name sent for verification.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("500101199001011234") || l.msg.contains("王五")));

        // Counts this user's stored identity rows after the submission; the info query must return
        // that many, with the latest name last, on both rounds.
        int stored = 0;
        for (JsonElement e : Servers.backend.table("auths")) {
            stored += e.getAsJsonObject().get("user_id").getAsString().equals("3") ? 1 : 0;
        }
        for (int i = 0; i < 2; i++) {
            ServiceCertificationList auths = (ServiceCertificationList) next(got, () -> model.getAuthInf(3));
            assertEquals("success", auths.getResults());
            assertEquals(stored, auths.getAuthInfBeans().size());
            assertEquals("王五", auths.getAuthInfBeans().get(stored - 1).getAuth_name());
        }

        String order = (String) next(got, () -> model.cautionAuth(3, 1, new BigDecimal("100")));
        // The deposit call returns order text that carries total_fee=100.
        assertTrue(order.contains("total_fee=100"));
        ServiceCertificationList price = (ServiceCertificationList) next(got, () -> model.getQualityPrice(3));
        assertEquals(100, Double.parseDouble(price.getBzj()), 0.001);
        // A wrong pay password is refused; the right one refunds the deposit, so the balance rises
        // by 100 and the deposit price drops to 0.
        assertEquals("cautionAuthExit_error", ((ServiceCertificationList) next(got, () -> model.cautionAuthExit(3, "000000"))).getResults());
        assertEquals("cautionAuthExit_success", ((ServiceCertificationList) next(got, () -> model.cautionAuthExit(3, "654321"))).getResults());
        assertEquals(remain.add(new BigDecimal("100")), new BigDecimal(u.get("remain_money").getAsString()));
        assertTrue(Servers.backend.tlsPaths.contains("/Platform-ecommerce/money/cautionAuthExit.do"));
        price = (ServiceCertificationList) next(got, () -> model.getQualityPrice(3));
        assertEquals(0, Double.parseDouble(price.getBzj()), 0.001);
    }
}
