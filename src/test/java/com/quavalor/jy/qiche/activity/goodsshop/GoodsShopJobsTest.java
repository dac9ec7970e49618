/*
 * Exercises the goods shop screens against the test server: entering from Home categories and
 * recommendations, searching, favouriting, the cart, ordering with an adviser, paying from the
 * wallet, the paid order's detail, and the list's filter and sort. Screens are built from the
 * intents the app starts, which MallSupport.started takes from Robolectric's queue, and the
 * expected results are read from server rows through MallSupport.rows. orderGoods places an order
 * through the API, so a test can start at the payment or detail screen. Every test begins after
 * TestSupport.reset.
 */
package com.quavalor.jy.qiche.activity.goodsshop;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.models.CarGoodsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.items;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.rows;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.started;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods list, goods detail, paying a goods order, the goods order detail; the list's rules. */
@RunWith(RobolectricTestRunner.class)
public class GoodsShopJobsTest {

    /** Service adviser (role 7) of store 1, where goods 1 (行车记录仪, 399.00) is sold. */
    private static final int ADVISER = 7;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeCategoryListsItsGoodsSearchNarrowsAndARowOpensTheDetail() throws Exception {
        MainActivity main = MallSupport.home();
        // The first home category carries cate_id 1.
        tap((GridView) main.findViewById(R.id.gv_two), 0);
        Intent intent = started(CarGoodsActivity.class);
        assertEquals(1, intent.getIntExtra("cate_id", 0));
        CarGoodsActivity list = TestSupport.build(intent);
        ListView lv = list.findViewById(R.id.lv_goods);
        // ids keeps list order, so the comparison checks order as well as content.
        waitFor("category 1's goods", () -> ids(lv).equals(List.of(1, 2)));

        // The search text is entered between two taps of the action button, and the narrowed list
        // is awaited only after the second.
        click(list, R.id.action);
        ((EditText) list.findViewById(R.id.et_search)).setText("净化");
        click(list, R.id.action);
        waitFor("the search result", () -> ids(lv).equals(List.of(2)));
        assertEquals("车载空气净化器", items(lv, CarGoodsModel.class).get(0).getName());

        // tap adds the list's header rows to the index, so 0 is the first goods row.
        tap(lv, 0);
        assertEquals(2, started(CarGoodsDetailActivity.class).getIntExtra("goods_id", 0));
    }

    @Test
    public void recommendedGoodsIsFavouritedPutInTheCartAndOrderedWithAnAdviser() throws Exception {
        String phone = MallSupport.customer();
        MainActivity main = MallSupport.home();
        tap((GridView) main.findViewById(R.id.gv_three), 0);
        CarGoodsDetailActivity detail = TestSupport.build(started(CarGoodsDetailActivity.class));
        waitFor("the goods", () -> text(detail, R.id.tv_goods_name).equals("行车记录仪 1080P高清夜视"));
        // The server's user id is needed to pick this customer's favourite and cart rows.
        int userId = MallSupport.user(phone).get("id").getAsInt();

        click(detail, R.id.action);
        waitFor("the favourite", () -> "收藏成功".equals(TestSupport.lastToast()));
        // Exactly one favourite row of type 1 for goods 1 must exist.
        assertEquals(1, rows("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("type").getAsInt() == 1 && f.get("item_id").getAsInt() == 1).size());

        click(detail, R.id.tv_add_cart);
        // Read without waiting: the missing-adviser check makes no request.
        assertEquals("请先选择顾问", TestSupport.lastToast());
        // The adviser is answered as AdviserActivity's result for store 1, not picked on a screen.
        MallSupport.chooseAdviser(detail, 1, ADVISER);
        click(detail, R.id.tv_add_cart);
        waitFor("the cart", () -> "已加入购物车".equals(TestSupport.lastToast()));
        assertEquals(1, rows("cart", c -> c.get("user_id").getAsInt() == userId
                && c.get("goods_id").getAsInt() == 1 && c.get("staff_id").getAsInt() == ADVISER).size());

        click(detail, R.id.tv_commit_order);
        // The order row already exists when the confirm screen starts, since its number is passed
        // in the intent.
        String orderNo = started(CarGoodsConfirmOrderActivity.class).getStringExtra("order_no");
        JsonObject order = rows("orders", o -> o.get("order_no").getAsString().equals(orderNo)).get(0);
        assertEquals(7, order.get("type").getAsInt());
        assertEquals("399.00", order.get("pay_money").getAsString());
    }

    @Test
    public void theOrderIsPaidFromTheWalletBalance() throws Exception {
        String phone = MallSupport.customer();
        // 1000 is put in the wallet so the 399.00 payment leaves 601.
        TestSupport.give(phone, "balance", 1000);
        String orderNo = orderGoods(1);
        CarGoodsConfirmOrderActivity confirm = TestSupport.build(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), CarGoodsConfirmOrderActivity.class)
                .putExtra("order_no", orderNo));
        waitFor("the order", () -> text(confirm, R.id.tv_real_pay).equals("实付款：¥399.00"));

        click(confirm, R.id.tv_commit_order);
        assertEquals("请先选择支付方式", TestSupport.lastToast());
        click(confirm, R.id.rl_pay3);
        // A second tap unticks wallet payment, so the commit is refused again.
        click(confirm, R.id.rl_pay3); // unticked again
        click(confirm, R.id.tv_commit_order);
        assertEquals("请先选择支付方式", TestSupport.lastToast());
        // The pause lets any request a refused commit might have sent arrive, so the unchanged
        // balance and user_status 1 mean nothing was charged.
        TestSupport.idleFor(500);
        assertEquals(1000.0, MallSupport.user(phone).get("balance").getAsDouble(), 0.001);
        assertEquals(1, rows("orders", o -> o.get("order_no").getAsString().equals(orderNo)).get(0)
                .get("user_status").getAsInt());
        click(confirm, R.id.rl_pay3);
        click(confirm, R.id.tv_commit_order);
        waitFor("the payment", () -> "支付成功".equals(TestSupport.lastToast()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下单成功，顾问会尽快与您联系", shadowOf(done).getMessage().toString());
        // 1000 minus 399 leaves 601.
        assertEquals(601.0, MallSupport.user(phone).get("balance").getAsDouble(), 0.001);
        JsonObject order = rows("orders", o -> o.get("order_no").getAsString().equals(orderNo)).get(0);
        assertEquals(2, order.get("user_status").getAsInt());
        assertEquals("余额支付", order.get("pay_method").getAsString());
    }

    @Test
    public void aPaidOrderShowsItsGoodsAndPaymentAndOffersTheComment() throws Exception {
        MallSupport.customer();
        String orderNo = orderGoods(1);
        // A payment request is made through the API before the detail opens; the detail then shows
        // 到店支付 as the method.
        TestSupport.call(r -> SystemApiImpl.getDefault().getAlipayInfo(orderNo, 7, 4, "399.0", "", "0.0", r));

        CarGoodsOrderDetailActivity detail = TestSupport.build(new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), CarGoodsOrderDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("status", 2).putExtra("position", 0));
        waitFor("the order", () -> text(detail, R.id.tv_goods_name).equals("行车记录仪 1080P高清夜视"));
        assertTrue(text(detail, R.id.tv_order_no).contains(orderNo));
        assertEquals("实付金额：￥399.00元", text(detail, R.id.tv_real_pay));
        assertEquals("到店支付", text(detail, R.id.tv_payment_method));

        click(detail, R.id.tv_commit_order);
        Intent comment = started(CommentActivity.class);
        // The order type is sent as the string 7, matching the order's type column.
        assertEquals("7", comment.getStringExtra("orderType"));
        assertEquals(orderNo, comment.getStringExtra("orderNo"));
        assertEquals(ADVISER, comment.getIntExtra("staffId", 0));
    }

    @Test
    public void filterRefusesAMinimumPriceAboveTheMaximumAndAppliesPriceCityAndStore() {
        // Built with no intent, the list shows all 8 goods.
        CarGoodsActivity list = Robolectric.buildActivity(CarGoodsActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_goods);
        waitFor("all goods", () -> ids(lv).size() == 8);
        click(list, R.id.rb_filter);
        ((EditText) list.findViewById(R.id.et_min_score)).setText("300");
        ((EditText) list.findViewById(R.id.et_max_score)).setText("200");
        click(list, R.id.tv_ok);
        assertEquals("最小积分不能大于最大积分", TestSupport.lastToast());
        // The refused filter leaves the list as it was.
        assertEquals(8, ids(lv).size());
        ((EditText) list.findViewById(R.id.et_max_score)).setText("99999999999");
        click(list, R.id.tv_ok);
        assertEquals("请输入正确的积分", TestSupport.lastToast());

        ((EditText) list.findViewById(R.id.et_min_score)).setText("200");
        ((EditText) list.findViewById(R.id.et_max_score)).setText("300");
        click(list, R.id.tv_ok);
        // Of the seeded goods, only 2 and 4 cost between 200 and 300.
        waitFor("the goods from 200 to 300 yuan", () -> ids(lv).equals(List.of(2, 4)));

        click(list, R.id.ll_city_choice);
        GridView cities = list.findViewById(R.id.gv_city);
        waitFor("the cities", () -> cities.getAdapter().getCount() == 4);
        // The third city is 深圳, which has two stores.
        tap(cities, 2);
        click(list, R.id.ll_store_choice);
        GridView stores = list.findViewById(R.id.gv_store);
        waitFor("深圳's stores", () -> stores.getAdapter().getCount() == 2);
        tap(stores, 1);
        assertEquals("南山店", text(list, R.id.tv_store_name));
        click(list, R.id.tv_ok);
        // Adding 南山店 to the price range leaves only goods 4.
        waitFor("南山店's goods from 200 to 300 yuan", () -> ids(lv).equals(List.of(4)));
    }

    @Test
    public void priceAndSalesSortGoBothWays() {
        CarGoodsActivity list = Robolectric.buildActivity(CarGoodsActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_goods);
        waitFor("all goods", () -> ids(lv).size() == 8);
        // A copy of the server's goods, sorted here to give the expected orders.
        List<JsonObject> goods = new ArrayList<>(rows("goods", g -> true));

        click(list, R.id.rb_price);
        goods.sort(Comparator.comparingDouble(g -> g.get("promote_price").getAsDouble()));
        List<Integer> up = idsOf(goods);
        waitFor("price up", () -> ids(lv).equals(up));
        // A second tap on the same sort reverses it.
        click(list, R.id.rb_price);
        waitFor("price down", () -> ids(lv).equals(reversed(up)));

        click(list, R.id.rb_volumes);
        goods.sort(Comparator.comparingInt(g -> g.get("volume").getAsInt()));
        List<Integer> salesUp = idsOf(goods);
        waitFor("sales up", () -> ids(lv).equals(salesUp));
        click(list, R.id.rb_volumes);
        waitFor("sales down", () -> ids(lv).equals(reversed(salesUp)));
    }

    /** A goods order placed through the app's API with the store's adviser; returns its number. */
    static String orderGoods(int goodsId) {
        // Returns the order_no field of the API's reply.
        return TestSupport.call(r -> MallApiImpl.getDefault().submitGoodsOrder(goodsId, 1, ADVISER, r)).optString("order_no");
    }

    private static List<Integer> ids(ListView lv) {
        List<Integer> ids = new ArrayList<>();
        for (CarGoodsModel m : items(lv, CarGoodsModel.class)) {
            ids.add(m.getGoodsId());
        }
        return ids;
    }

    private static List<Integer> idsOf(List<JsonObject> goods) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject g : goods) {
            ids.add(g.get("id").getAsInt());
        }
        return ids;
    }

    private static List<Integer> reversed(List<Integer> ids) {
        // Copies first, because the waitFor lambdas call this repeatedly with the same list, and
        // an in-place reverse would flip it on each call.
        List<Integer> out = new ArrayList<>(ids);
        java.util.Collections.reverse(out);
        return out;
    }
}
