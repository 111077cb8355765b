/*
 * Drives the home screen through AppHost steps against the server that StandIn starts once per
 * class, and checks the lines phone.shown() lists, which activity is on top and which intents were
 * sent. Each shown line pairs a visible text with its view id after two spaces, so assertions
 * match whole lines such as "21ºC  @id/weather". Both tests open home through StandIn.home().
 * Within one test, an accepted consent is kept in shared preferences, so a later home opens
 * without the prompt.
 */
package com.zalletra.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalletra.StandIn;
import com.zalletra.places.PlacesActivity;
import com.zalletra.screens.GenericActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The home screen, its privacy consent and a pushed text after the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the menu's launch first: the host's scroll takes the first list it meets
public class HomeTest {

    /**
     * Starts the server before any test runs; each test then opens home against it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void menuFollowsTheConfigurationAndItsItemsOpenTheirScreens() throws Exception {
        // Consent is accepted first, because until then the consent prompt is shown on home (see
        // the second test).
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        List<String> shown = phone.shown();
        // indexOf gives -1 when the item is absent, and the check below rejects that before it
        // compares the order.
        int places = shown.indexOf("Places to visit  @id/itemName");
        assertTrue(shown.toString(), places >= 0 && places < shown.indexOf("Walks and tours  @id/itemName"));
        assertTrue(shown.toString(), shown.contains("21ºC  @id/weather"));
        // Every shortcut has its icon in its circle, also two that share one icon URL (both "Housekeeping").
        RecyclerView shortcuts = ((HomeActivity) phone.activity()).getShortcutsView();
        // More than one shortcut must be laid out, so the loop checks several of them, including
        // the two that share an icon URL.
        assertTrue(shortcuts.getChildCount() > 1);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            TextView shortcut = (TextView) shortcuts.getChildAt(i);
            // Index 1 of getCompoundDrawables is the top drawable, and its current drawable must
            // be a LayerDrawable, the icon layered on its circle, for every shortcut.
            assertTrue(shortcut.getText() + " has no icon", shortcut.getCompoundDrawables()[1].getCurrent() instanceof LayerDrawable);
        }

        assertEquals(PlacesActivity.class, phone.step("tap:Places to visit").activity().getClass());
        // The scroll brings the later menu items within reach before Hotel services is tapped.
        assertEquals(GenericActivity.class, phone.step("back").step("scroll").step("tap:Hotel services").activity().getClass());
        phone.step("back").step("tap:City guide");
        // City guide leaves a sent intent whose data is an address on the local server.
        assertTrue(phone.sentIntents().toString().contains("data=http://127.0.0.1:"));
    }

    @Test
    public void privacyPolicyIsAskedUntilAcceptedAndPushedTextIsShown() throws Exception {
        // The argument to home carries a pushed text, which is shown as a dialog message together
        // with the consent button.
        AppHost phone = StandIn.home("txt=Breakfast is served");
        assertTrue(phone.shown().contains("Breakfast is served  @id/android:message"));
        assertTrue(phone.shown().contains("Accept & continue  @id/button"));
        phone.step("tap:Accept & continue");
        // Accepting writes true under AgreedToGDPR in the preferences file named after the
        // package.
        assertTrue(phone.activity().getSharedPreferences(phone.activity().getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("AgreedToGDPR", false));

        // A fresh home in the same test reads that flag and shows no consent button.
        assertFalse(StandIn.home().shown().contains("Accept & continue  @id/button"));
    }
}
