/*
 * Each test starts with a customer who has just registered and logged in and who holds a new
 * viewing booking; setUp keeps its number in orderNo. The first test goes the way a user would:
 * the order detail opens CommentActivity, the comment is sent, and the result is handed back to
 * the detail screen by hand. It then reads the adviser's comments through StaffApiImpl. The other
 * tests build CommentActivity straight from the extras in ask(). openComment waits until the
 * screen has loaded the adviser, because any input made before that could race the reply.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.newcar.NCBookingOrderDetailActivity;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.StaffApiImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rate and comment an order from its detail; an empty comment and a second comment are refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Set again before each test, so each test comments on its own new order and never on one left
     * by an earlier test.
     */
    private String orderNo;

    /** A customer with a viewing booking of car 1 at store 1 with the sales adviser 陈晓峰 (staff 6). */
    @Before
    public void setUp() throws Exception {
        // reset comes first: it cancels calls still in flight and drops the previous session
        // before the new customer logs in.
        TestSupport.reset();
        String phone = TestSupport.loggedInCustomer("abc123");
        // Adds 86400000 ms (24 h) to the current time and formats the result in the JVM's default
        // time zone, which gives the next calendar day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + 86400000L));
        // If the booking fails, the reply is {"c","m"} with no "order_no", so getString throws and
        // setUp fails before any test runs.
        orderNo = TestSupport.call(r -> NewCarApiImpl.getDefault().addBookCarOrder(1, 1, 6, "", "张先生", phone, tomorrow, r))
                .getString("order_no");
    }

    @Test
    public void aRatedCommentFromTheOrderDetailCompletesTheOrderAndReachesTheAdviser() throws Exception {
        // The viewing order as its list opens it: in the "to comment" tab (status 1).
        Intent open = new Intent().putExtra("order_no", orderNo).putExtra("status", 1)
                .putExtra("titleId", R.string.comment_order);
        // Built with the extras its list would pass; status 1 is the "to comment" tab, which shows
        // the comment button.
        NCBookingOrderDetailActivity detail = Robolectric.buildActivity(NCBookingOrderDetailActivity.class, open)
                .setup().get();
        // The detail fills its fields from a server reply, so the test waits until the order
        // number appears before it taps anything.
        waitFor("the order", () -> TestSupport.text(detail, R.id.tv_order_no).contains(orderNo));
        TestSupport.click(detail, R.id.tv_commit_order);
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("2", ask.getStringExtra("orderType"));
        assertEquals(6, ask.getIntExtra("staffId", 0));

        // Built from the intent the detail screen started, so the screen receives exactly the
        // orderType "2" and staffId 6 checked above.
        CommentActivity comment = openComment(ask);
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comment.findViewById(R.id.description_info)).setText("顾问准时接待，试驾路线安排合理。");
        TestSupport.click(comment, R.id.confirm_btn);
        waitFor("the comment to be sent", comment::isFinishing);
        // A successful send must finish the screen with RESULT_OK. The detail screen depends on
        // that result to change its button.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // Robolectric does not hand results back between activities, so the comment screen's
        // result intent is passed to the detail's onActivityResult here.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertEquals("订单已完成", TestSupport.text(detail, R.id.tv_commit_order));

        // The adviser's page now lists it first, with its score.
        JSONObject staff = TestSupport.call(r -> StaffApiImpl.getDefault().getStaffDetail(6, 1, 8, r));
        // Expects the new comment at index 0 of the "comment" array inside "d".
        JSONObject first = staff.getJSONObject("d").getJSONArray("comment").getJSONObject(0);
        assertEquals("顾问准时接待，试驾路线安排合理。", first.getString("content"));
        // The score comes back as the string "4.0" for the rating of 4 set on the RatingBar.
        assertEquals("4.0", first.getString("score"));
    }

    @Test
    public void anEmptyCommentIsRefusedOnTheScreen() {
        CommentActivity comment = openComment(ask());
        ((EditText) comment.findViewById(R.id.description_info)).setText("   ");
        TestSupport.click(comment, R.id.confirm_btn);
        // The refusal happens on the screen and sends no request, so the toast is already there
        // without any waiting.
        assertEquals("请添加评论！", TestSupport.lastToast());
        // Gives any pending posts time to run, so a late finish would still be caught.
        TestSupport.idleFor(300);
        assertFalse(comment.isFinishing());
    }

    @Test
    public void aSecondCommentOnTheSameOrderIsRefusedByTheServer() {
        CommentActivity once = openComment(ask());
        ((EditText) once.findViewById(R.id.description_info)).setText("很好");
        TestSupport.click(once, R.id.confirm_btn);
        // No rating is set here; this comment only has to succeed so that the second one meets an
        // order that already has a comment.
        waitFor("the first comment", once::isFinishing);

        CommentActivity again = openComment(ask());
        ((EditText) again.findViewById(R.id.description_info)).setText("再评一次");
        TestSupport.click(again, R.id.confirm_btn);
        // This refusal comes from the server reply, so unlike the empty case the test has to wait
        // for the toast.
        waitFor("the refusal", () -> "该订单已评价".equals(TestSupport.lastToast()));
        assertFalse(again.isFinishing());
    }

    private Intent ask() {
        // The same extras the detail screen sends: orderType "2" and the adviser's staff id 6;
        // position 0 is the order's place in its list.
        return new Intent().putExtra("orderType", "2").putExtra("orderNo", orderNo).putExtra("staffId", 6)
                .putExtra("position", 0);
    }

    /** The comment screen, once it shows the adviser. */
    private static CommentActivity openComment(Intent ask) {
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, ask).setup().get();
        // The adviser's name arrives in a reply, so it shows that the screen has loaded. The
        // points text must end in the score suffix.
        waitFor("the adviser", () -> "陈晓峰".equals(TestSupport.text(comment, R.id.consultant_name)));
        assertTrue(TestSupport.text(comment, R.id.comment_points).endsWith("分"));
        return comment;
    }
}
