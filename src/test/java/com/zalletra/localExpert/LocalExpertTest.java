package com.zalletra.localExpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.content.ContentDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** J10 with J14: home's local expert item lists only the local expert routes; a route shows its places. */
@RunWith(RobolectricTestRunner.class)
public class LocalExpertTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void ourTipsListTheLocalExpertRouteAndItsPlaces() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION")
                .step("wait:5").step("tap:Accept & continue").step("wait:1");
        android.widget.ListView l = (android.widget.ListView) phone.activity().findViewById(com.zalletra.R.id.menuList);
        System.out.println("DBG0 " + l.getFirstVisiblePosition() + " dc=" + org.robolectric.util.ReflectionHelpers.getField(l, "mDataChanged") + " lr=" + l.isLayoutRequested() + " h=" + l.getHeight() + " cnt=" + l.getChildCount());
        l.scrollListBy(800);
        System.out.println("DBG1 sel=" + l.getSelectedItemPosition() + " tm=" + l.isInTouchMode() + " foc=" + phone.activity().getCurrentFocus() + " " + l.getFirstVisiblePosition() + " dc=" + org.robolectric.util.ReflectionHelpers.getField(l, "mDataChanged") + " lr=" + l.isLayoutRequested() + " h=" + l.getHeight() + " cnt=" + l.getChildCount());
        l.getViewTreeObserver().addOnGlobalLayoutListener(() -> System.out.println("LAYOUT pos=" + l.getFirstVisiblePosition()));
        l.getViewTreeObserver().addOnPreDrawListener(() -> { System.out.println("PREDRAW pos=" + l.getFirstVisiblePosition()); return true; });
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("DBG2 " + l.getFirstVisiblePosition());
        phone.step("wait:0.1");
        System.out.println("DBG3 " + l.getFirstVisiblePosition());
        phone.step("tap:Our tips");
        assertEquals(LocalExpertActivity.class, phone.activity().getClass());
        assertEquals("[Our tips  @id/nav_title, Our concierge's tips  @id/title, 3 places  @id/subtitle]",
                phone.shown().subList(1, phone.shown().size()).toString());

        phone.step("tap:Our concierge's tips");
        assertEquals(ContentDetailActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("Pastelaria Santo António  @id/title"));
    }
}
