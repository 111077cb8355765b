package com.zalletra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.home.HomeActivity;
import com.zalletra.settings.SettingsAdapter.AvailableSettings;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Settings, updating the contents and changing the language from home's settings button, on the hotel's data (one entity, two languages). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void a_rowsRateAndUpdateNow() throws Exception {
        // Each step lets the app settle before returning the same host, so the chained steps and
        // the assertions after them all see a still screen.
        AppHost phone = StandIn.home().step("tap:Accept & continue").step("tap:@id/left_button");
        assertEquals(SettingsActivity.class, phone.activity().getClass());
        assertEquals(Arrays.asList(AvailableSettings.LANGUAGE, AvailableSettings.UNITS, AvailableSettings.CONTENTS, AvailableSettings.RATE),
                SettingsAdapter.getDefaultOptions());
        // Shown lines join a view's text and its id with two spaces, as AppHost's texts() writes
        // them.
        assertTrue(phone.shown().toString(), phone.shown().contains("Stayly version 2.2.0 build 860  @id/versionNumber"));

        // A market: link resolves to the Play Store app the host registers, not to this app, so it
        // is listed by sentIntents instead of being opened; the call also empties that list.
        List<String> sent = phone.step("tap:Go").sentIntents();
        assertTrue(sent.toString(), sent.get(0).contains("market://details?id=com.xtourmaker.myfriends"));

        StandIn.until(phone.step("tap:Update now"), HomeActivity.class);
        assertEquals(HomeActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("Places to visit  @id/itemName"));
    }

    @Test
    public void b_languageChangesHomeMenuAndShortcuts() throws Exception {
        AppHost phone = StandIn.home().step("tap:Accept & continue").step("tap:@id/left_button");
        List<String> settings = phone.step("tap:English").step("tap:português").shown();
        assertTrue(settings.toString(), settings.contains("Definições  @id/nav_title"));
        List<String> home = phone.step("back").shown();
        assertTrue(home.toString(), home.contains("Locais a visitar  @id/itemName"));
        assertTrue(home.toString(), home.contains("Limpeza"));
    }
}
