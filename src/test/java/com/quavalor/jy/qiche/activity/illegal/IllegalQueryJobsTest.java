/*
 * Runs the violation query without a logged-in user: a city is picked from its dialog, plate,
 * frame and engine numbers are typed, and the result screen is built from the intent the query
 * starts. chooseCity and query are the steps the tests share. The tests check the validation
 * toasts in their order, the extras the result screen receives, and the count and fine total it
 * shows.
 */
package com.quavalor.jy.qiche.activity.illegal;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The violation query, from Home, without logging in. */
@RunWith(RobolectricTestRunner.class)
public class IllegalQueryJobsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void queryByCityPlateAndFrameNumber() {
        IllegalQueryActivity screen = ServiceScreens.openFromHome(4, IllegalQueryActivity.class);
        chooseCity(screen, 0);
        // City 0 is 广州, and its plate prefix 粤 is shown beside the plate field.
        assertEquals("广州", text(screen, R.id.tv_city));
        assertEquals("粤", text(screen, R.id.tv_car_start_num));
        QueryResultActivity result = query(screen, "A12345", "123456", "");
        // The plate sent on is the prefix plus the typed text.
        assertEquals("粤A12345", result.getIntent().getStringExtra("car_id"));
        assertEquals("GD_GZ", result.getIntent().getStringExtra("cityCode"));
        waitFor("the violations", () -> text(result, R.id.tv_illegal_num).equals("2"));
        assertEquals("350", text(result, R.id.tv_totle_fine));
        ListView list = result.findViewById(R.id.lv_illegal_item);
        // Headers are subtracted so that only violation rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void theQueryNeedsCityThenPlateThenFrameOrEngineNumber() {
        IllegalQueryActivity screen = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        click(screen, R.id.tv_save_query);
        // Only the first missing field is reported: city, then plate, then frame or engine number.
        assertEquals("请选择查询城市！", TestSupport.lastToast());
        chooseCity(screen, 1);
        click(screen, R.id.tv_save_query);
        assertEquals("请添加车牌号码！", TestSupport.lastToast());
        ((EditText) screen.findViewById(R.id.et_car_num)).setText("B88888");
        click(screen, R.id.tv_save_query);
        assertEquals("请添加机架号或发动机号！", TestSupport.lastToast());
        // No screen is started while any check fails.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aPlateWithNoRecordsShowsNone() {
        IllegalQueryActivity screen = Robolectric.buildActivity(IllegalQueryActivity.class).setup().get();
        chooseCity(screen, 1);
        // An engine number alone is enough to query.
        QueryResultActivity result = query(screen, "C00001", "", "654321");
        waitFor("the answer", () -> text(result, R.id.tv_illegal_num).equals("0"));
        assertEquals("0", text(result, R.id.tv_totle_fine));
    }

    /** Taps the city field once the cities have come, and the city at the position in its dialog. */
    private static void chooseCity(IllegalQueryActivity screen, int position) {
        waitFor("the city dialog", () -> {
            // The tap is repeated inside the wait, because a tap made before the cities arrive may
            // not show the dialog.
            click(screen, R.id.tv_city);
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The latest dialog is the city list the tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.lv_cities)).performItemClick(null, position, position);
    }

    private static QueryResultActivity query(IllegalQueryActivity screen, String plate, String frame, String engine) {
        ((EditText) screen.findViewById(R.id.et_car_num)).setText(plate);
        ((EditText) screen.findViewById(R.id.et_body_num)).setText(frame);
        ((EditText) screen.findViewById(R.id.et_engine_num)).setText(engine);
        click(screen, R.id.tv_save_query);
        // Read right after the click, with no wait, since the result screen is started when the
        // query is tapped.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QueryResultActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the result screen receives the query's extras.
        return Robolectric.buildActivity(QueryResultActivity.class, next).setup().get();
    }
}
