/*
 * Exercises the points shop under Robolectric: browsing and filtering points goods from the home
 * grid, redeeming an item with an adviser, adding it to favourites, and viewing the resulting
 * order on the detail and confirm screens. Tests give points with TestSupport.give and read server
 * tables through MallSupport.user and MallSupport.rows to check balances, integral_log entries and
 * orders of type 6. Orders for the order-screen tests come from redeemed(), which calls
 * MallApiImpl directly, so those tests do not depend on the redeem screen.
 */
package com.quavalor.jy.qiche.activity.scoreshop;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.goodsshop.MallSupport;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.models.IntegralGoodsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.rows;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.started;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points goods list and filter, redeeming, the points order detail, the (orphan) confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class PointsShopJobsTest {

    /** Service adviser (role 7) of store 1, where points goods 2 (车载手机支架, 800 points) is given. */
    private static final int ADVISER = 7;

    @Before
    public void setUp() {
        // Clears users, orders and toasts left by earlier tests, so the lookups by user id find
        // only this test's rows.
        TestSupport.reset();
    }

    @Test
    public void pointsShopFromHomeFiltersByPointsAndARowOpensTheDetail() throws Exception {
        MainActivity main = MallSupport.home();
        // Position 5 of the home grid leads to the points mall, whose Intent started() returns for
        // building the screen.
        tap((GridView) main.findViewById(R.id.gv_one), 5);
        IntegralGoodsMallActivity mall = TestSupport.build(started(IntegralGoodsMallActivity.class));
        ListView lv = mall.findViewById(R.id.lv_goods);
        // Without a filter the list holds points goods 1 to 4 in the server's order.
        waitFor("the points goods", () -> ids(lv).equals(List.of(1, 2, 3, 4)));

        // The title bar action opens the filter fields; with 500 to 1000 entered, only goods 2 and
        // 4 remain after the filter is applied.
        click(mall, R.id.action);
        ((EditText) mall.findViewById(R.id.et_min_score)).setText("500");
        ((EditText) mall.findViewById(R.id.et_max_score)).setText("1000");
        click(mall, R.id.tv_ok);
        waitFor("500 to 1000 points", () -> ids(lv).equals(List.of(2, 4)));

        tap(lv, 0);
        // After the filter, the first row is goods 2, so its detail screen must receive goods_id
        // 2.
        assertEquals(2, started(IntegralGoodsDetailActivity.class).getIntExtra("goods_id", 0));
    }

    @Test
    public void redeemingWithAnAdviserTakesThePointsAndGoesHome() throws Exception {
        String phone = MallSupport.customer();
        // The customer gets 1000 points, which is enough for goods 2 at 800.
        TestSupport.give(phone, "integral", 1000);
        IntegralGoodsDetailActivity detail = openDetail(2);
        click(detail, R.id.tv_commit_order);
        // Without an adviser the screen refuses the order itself with this toast, and sends
        // nothing.
        assertEquals("请先选择顾问", TestSupport.lastToast());
        MallSupport.chooseAdviser(detail, 1, ADVISER);
        click(detail, R.id.tv_commit_order);

        waitFor("the redeem dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下单成功，顾问会尽快与您联系", shadowOf(done).getMessage().toString());
        JsonObject user = MallSupport.user(phone);
        int userId = user.get("id").getAsInt();
        // 1000 minus 800 leaves 200, and the log records the spend as one entry of -800.
        assertEquals(200, user.get("integral").getAsInt());
        assertEquals(-800, rows("integral_log", l -> l.get("user_id").getAsInt() == userId).get(0)
                .get("integral").getAsInt());
        // Type 6 is the points order type, the same code the comment screen later receives as
        // orderType "6".
        assertEquals(1, rows("orders", o -> o.get("user_id").getAsInt() == userId
                && o.get("type").getAsInt() == 6).size());
        // The last check is that the next started screen is MainActivity, meaning the app went
        // back home after redeeming.
        started(MainActivity.class);
    }

    @Test
    public void theTitleBarsActionFavouritesThePointsGoods() throws Exception {
        int userId = MallSupport.user(MallSupport.customer()).get("id").getAsInt();
        IntegralGoodsDetailActivity detail = openDetail(2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action).getVisibility());
        click(detail, R.id.action);
        waitFor("收藏成功", () -> "收藏成功".equals(TestSupport.lastToast()));
        // A points goods favourite is stored with type 1 and item_id 2, the goods id shown on this
        // detail screen.
        assertEquals(1, rows("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("type").getAsInt() == 1 && f.get("item_id").getAsInt() == 2).size());
    }

    @Test
    public void aPointsOrderShowsItsGoodsAndPointsAndOffersTheComment() throws Exception {
        String orderNo = redeemed();
        // The status and position extras are the ones this detail screen is opened with from the
        // order list.
        IntegralGoodsOrderDetailActivity detail = TestSupport.build(new Intent(RuntimeEnvironment.getApplication(),
                IntegralGoodsOrderDetailActivity.class).putExtra("order_no", orderNo).putExtra("status", 1)
                .putExtra("position", 0));
        waitFor("the order", () -> text(detail, R.id.tv_goods_name).equals("车载手机支架"));
        // The order number appears inside longer text, so only containment is checked.
        assertTrue(text(detail, R.id.tv_order_no).contains(orderNo));
        assertEquals("800积分", text(detail, R.id.tv_goods_score));
        assertEquals("支付积分：800", text(detail, R.id.tv_pay_integral));

        click(detail, R.id.tv_commit_order);
        Intent comment = started(CommentActivity.class);
        assertEquals("6", comment.getStringExtra("orderType"));
        assertEquals(orderNo, comment.getStringExtra("orderNo"));
        // staffId must be the adviser chosen when redeeming, 7, so that the comment is tied to
        // that staff member.
        assertEquals(ADVISER, comment.getIntExtra("staffId", 0));
    }

    /** Nothing in the app starts IntegralGoodsConfirmOrderActivity; given an order it shows it and leads on. */
    @Test
    public void theOrphanConfirmScreenShowsTheOrderAndLeadsToItsDetail() throws Exception {
        String orderNo = redeemed();
        // The confirm screen is given only the order number, and it loads everything else itself.
        IntegralGoodsConfirmOrderActivity confirm = TestSupport.build(new Intent(RuntimeEnvironment.getApplication(),
                IntegralGoodsConfirmOrderActivity.class).putExtra("order_no", orderNo));
        waitFor("the order", () -> text(confirm, R.id.tv_goods_name).equals("车载手机支架"));
        assertEquals("支付积分：800", text(confirm, R.id.tv_real_pay));
        click(confirm, R.id.tv_commit_order);
        // The confirm button carries the same order number on to the order detail screen.
        assertEquals(orderNo, started(IntegralGoodsOrderDetailActivity.class).getStringExtra("order_no"));
    }

    @Test
    public void redeemingWithTooFewPointsIsRefusedWith46() throws Exception {
        String phone = MallSupport.customer();
        // 799 is one point short of the 800 that goods 2 costs.
        TestSupport.give(phone, "integral", 799);
        IntegralGoodsDetailActivity detail = openDetail(2);
        MallSupport.chooseAdviser(detail, 1, ADVISER);
        click(detail, R.id.tv_commit_order);
        waitFor("the refusal", () -> "积分不足".equals(TestSupport.lastToast()));
        int userId = MallSupport.user(phone).get("id").getAsInt();
        // The refusal leaves the balance unchanged, and no order row is created for the user.
        assertEquals(799, MallSupport.user(phone).get("integral").getAsInt());
        assertTrue(rows("orders", o -> o.get("user_id").getAsInt() == userId).isEmpty());
    }

    private static IntegralGoodsDetailActivity openDetail(int goodsId) throws Exception {
        IntegralGoodsDetailActivity detail = TestSupport.build(new Intent(RuntimeEnvironment.getApplication(),
                IntegralGoodsDetailActivity.class).putExtra("goods_id", goodsId));
        // A non-empty goods name shows that the goods request has finished, so callers can use the
        // screen at once.
        waitFor("the points goods", () -> !text(detail, R.id.tv_goods_name).isEmpty());
        return detail;
    }

    /** A new customer with 1000 points who redeemed points goods 2 through the app's API; the order number. */
    private static String redeemed() {
        String phone = MallSupport.customer();
        TestSupport.give(phone, "integral", 1000);
        // Redeems goods 2 with ADVISER through the API, and waits for the callback r.
        TestSupport.call(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(2, 1, ADVISER, r));
        int userId = MallSupport.user(phone).get("id").getAsInt();
        // The customer is new, so their first order row is the one just created.
        return rows("orders", o -> o.get("user_id").getAsInt() == userId).get(0).get("order_no").getAsString();
    }

    private static List<Integer> ids(ListView lv) {
        List<Integer> ids = new ArrayList<>();
        // The ids are read in adapter order, so the comparisons above check both which goods are
        // listed and their order.
        for (IntegralGoodsModel m : TestSupport.items(lv, IntegralGoodsModel.class)) {
            ids.add(m.getIntegralGoodsId());
        }
        return ids;
    }
}
