/*
 * Drives the cart screen against cart rows that each test first stores through the mall API, then
 * checks both the list and the stored rows. Each test adds items with addToCart and builds
 * TrolleyActivity, either through Mine's tab or directly. It then waits for rowsShown to reach an
 * exact layout, since the list fills from an asynchronous reply. Clicking the title action enters
 * edit mode, choose ticks boxes, and the bottom bar's remove, delete and price views are checked.
 * inCart and MallSupport.rows read stored rows filtered by the customer id that setUp keeps.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.goodsshop.MallSupport;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.models.TrolleyItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.items;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.rows;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.started;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.tap;
import static org.junit.Assert.assertEquals;

/** The cart: rows by store, opening an item, moving to favourites, deleting; its total and checks. */
@RunWith(RobolectricTestRunner.class)
public class TrolleyJobsTest {

    /**
     * Id of the customer created in setUp; inCart and the favourites check filter stored rows by
     * it, so only this user's rows count.
     */
    private int userId;

    @Before
    public void setUp() {
        // The reset runs first so every test starts with no cart, favourites or users; the
        // customer is then created and its id read from the stored user row.
        TestSupport.reset();
        userId = MallSupport.user(MallSupport.customer()).get("id").getAsInt();
    }

    @Test
    public void theCartFromMineOpensItemsMovesOneToFavouritesAndDeletesAnother() throws Exception {
        // Arguments are item id, staff id and type; the staff decides the store, and type 2 marks
        // the new car, so that row later shows as "2:1".
        addToCart(1, 7, 1);   // 行车记录仪, store 1
        addToCart(1, 6, 2);   // new car 1, store 1
        addToCart(4, 11, 1);  // 精洗内饰套餐, store 2
        MainActivity main = MallSupport.home();
        click(main, R.id.rb_user);
        waitFor("the Mine tab", () -> main.findViewById(R.id.layout_my_trolley) != null);
        click(main, R.id.layout_my_trolley);
        TrolleyActivity cart = TestSupport.build(started(TrolleyActivity.class));
        ListView lv = cart.findViewById(R.id.lv_trolley);
        // Expected layout: store 2's header and item 4, then store 1's header with the car above
        // goods item 1, the latest-added store and item first.
        waitFor("the cart", () -> rowsShown(lv).equals(List.of("S2", "1:4", "S1", "2:1", "1:1")));

        // Position 1 is item 4 and position 3 is the car; goods open their detail with goods_id,
        // while the car carries car_id and store_type.
        tap(lv, 1);
        assertEquals(4, started(CarGoodsDetailActivity.class).getIntExtra("goods_id", 0));
        tap(lv, 3);
        Intent car = started(CarDetailActivity.class);
        assertEquals(1, car.getIntExtra("car_id", 0));
        assertEquals(1, car.getIntExtra("store_type", 0));

        // The action button puts the list in edit mode so the boxes work; index 1 is item 4.
        click(cart, R.id.action);
        choose(lv, 1);
        click(cart, R.id.tv_bottom_bar_trolley_remove);
        // Moving item 4 must empty store 2, so its header goes too, remove the cart row, and add a
        // type 1 favourites row for item 4 under this user.
        waitFor("the move to favourites", () -> rowsShown(lv).equals(List.of("S1", "2:1", "1:1"))
                && inCart(4).isEmpty() && !rows("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("type").getAsInt() == 1 && f.get("item_id").getAsInt() == 4).isEmpty());

        // After the move, index 1 is the car; deleting it leaves only goods item 1, and inCart(1)
        // drops from two rows to one, because the car and the goods item both carry id 1.
        click(cart, R.id.action);
        choose(lv, 1);
        click(cart, R.id.tv_bottom_bar_trolley_delete);
        waitFor("the delete", () -> rowsShown(lv).equals(List.of("S1", "1:1")) && inCart(1).size() == 1);
    }

    @Test
    public void theTotalAddsUpTheSelectedGoods() {
        addToCart(1, 7, 1);   // 399.00
        addToCart(2, 7, 1);   // 259.00
        addToCart(4, 11, 1);  // 268.00
        // Built directly instead of through Main, so no Mine tab is needed; the five rows are two
        // store headers and three items.
        TrolleyActivity cart = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        ListView lv = cart.findViewById(R.id.lv_trolley);
        waitFor("the cart", () -> rowsShown(lv).size() == 5);
        // Nothing is ticked yet, so the total starts at 0.00.
        assertEquals("合计：¥0.00", text(cart, R.id.tv_bottom_bar_trolley_price));

        click(cart, R.id.action);
        choose(lv, 2);   // store 1's header selects both of its goods
        // Leaving edit mode, the total reads 399.00 + 259.00 = 658.00 for store 1's two goods,
        // without item 4's 268.00.
        click(cart, R.id.action);
        assertEquals("合计：¥658.00", text(cart, R.id.tv_bottom_bar_trolley_price));
    }

    @Test
    public void removingOrDeletingWithNothingSelectedAsksForASelection() {
        addToCart(1, 7, 1);
        TrolleyActivity cart = Robolectric.buildActivity(TrolleyActivity.class).setup().get();
        ListView lv = cart.findViewById(R.id.lv_trolley);
        waitFor("the cart", () -> rowsShown(lv).size() == 2);
        // Edit mode with no box ticked: delete and remove must each refuse with the same toast and
        // leave the stored row alone.
        click(cart, R.id.action);
        click(cart, R.id.tv_bottom_bar_trolley_delete);
        assertEquals("请先选择商品", TestSupport.lastToast());
        // The pause lets queued work finish between the two clicks and before the table is read.
        TestSupport.idleFor(300);
        click(cart, R.id.tv_bottom_bar_trolley_remove);
        assertEquals("请先选择商品", TestSupport.lastToast());
        TestSupport.idleFor(300);
        // The cart row is still stored, so neither click removed anything.
        assertEquals(1, inCart(1).size());
    }

    private static void addToCart(int itemId, int staffId, int type) {
        // Every call passes 1 as the second argument; only the item, staff and type vary between
        // rows.
        TestSupport.ok(r -> MallApiImpl.getDefault().addGoodsCart(itemId, 1, staffId, type, r));
    }

    private List<com.google.gson.JsonObject> inCart(int itemId) {
        // Cars and goods share ids here, so one id can match rows of both types; the test of moves
        // and deletes relies on that count.
        return rows("cart", c -> c.get("user_id").getAsInt() == userId && c.get("goods_id").getAsInt() == itemId);
    }

    /** The rows as shown: "S<store id>" for a store, "<type>:<id>" for an item. */
    private static List<String> rowsShown(ListView lv) {
        List<String> out = new ArrayList<>();
        // Store headers are the Base rows that are not GoodsBean; a goods row prints type then
        // goods id, so "1:4" is type 1, id 4.
        for (TrolleyItemModel.Base m : items(lv, TrolleyItemModel.Base.class)) {
            out.add(m instanceof TrolleyItemModel.GoodsBean
                    ? ((TrolleyItemModel.GoodsBean) m).getType() + ":" + ((TrolleyItemModel.GoodsBean) m).getGoods_id()
                    : "S" + m.getStore_id());
        }
        return out;
    }

    /** Ticks the row's box (shown in edit mode). */
    private static void choose(ListView lv, int index) {
        // Header views shift adapter positions, so the model index is offset by their count.
        int position = index + lv.getHeaderViewsCount();
        // A fresh row view is built from the adapter at that position, so the row need not be laid
        // out on screen.
        View row = lv.getAdapter().getView(position, null, lv);
        row.findViewById(R.id.chb_choose).performClick();
    }
}
