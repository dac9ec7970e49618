/*
 * Follows a store message from the Home tab's title action to the full text. The test finds the
 * HomeFragment among MainActivity's fragments and clicks its action view. Robolectric records
 * started intents but does not launch them, so each next activity is built by hand from the intent
 * the previous one started. Adapter positions are shifted by the list's header count throughout.
 * The detail text is read back from the WebView shadow's last loadDataWithBaseURL call.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.fragment.HomeFragment;
import com.quavalor.jy.qiche.models.StoreMsgModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stores' messages, from Home's title action, and one message read in full. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeTitleActionListsTheStoreMessagesNewestFirstAndOneOpensInFull() {
        TestSupport.loggedInCustomer("abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop keeps the last HomeFragment found. If there is none, home stays null and the
        // click below throws NullPointerException.
        HomeFragment home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        home.getView().findViewById(R.id.action).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.msg_list);
        // Header views take the first adapter positions, so the first message sits at this index;
        // with one header, for example, messages start at position 1.
        int first = rows.getHeaderViewsCount();
        // Messages load asynchronously. Waiting for more than first + 2 items guarantees that
        // index first + 2, the third message, exists.
        waitFor("the messages", () -> rows.getAdapter().getCount() > first + 2);
        ListAdapter all = rows.getAdapter();
        assertEquals("二手车置换补贴", ((StoreMsgModel) all.getItem(first)).getName());
        assertEquals("天河店五一购车节", ((StoreMsgModel) all.getItem(first + 2)).getName());

        // A freshly created row view is passed, and both position and id are set to first + 2, the
        // third message.
        rows.performItemClick(all.getView(first + 2, null, rows), first + 2, first + 2);
        Intent read = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), read.getComponent().getClassName());
        // The third message in the newest-first list must be the one with id 1, passed to the
        // detail screen as "msgId".
        assertEquals(1, read.getIntExtra("msgId", 0));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, read).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The detail screen fills its WebView asynchronously, so the test waits until content has
        // been loaded at least once.
        waitFor("the message text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML itself is the assertion message, so a failure shows what was actually loaded.
        assertTrue(html, html.contains("五一购车节") && html.contains("最高优惠3万元"));
    }
}
