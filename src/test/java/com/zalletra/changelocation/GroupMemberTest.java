/*
 * Exercises the group member chooser against the data-group server data, where the app is a group
 * of two members. The tests run in name order (a_, b_, c_) and share the app's stored state: each
 * starts where the previous one left the app, so renaming or reordering them changes what they
 * see. pick() is the shared path from a fresh launch to a member's home.
 */
package com.zalletra.changelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.common.Registry;
import com.zalletra.home.HomeActivity;
import com.zalletra.services.Entity;
import com.zalletra.settings.SettingsAdapter.AvailableSettings;
import com.zalletra.settings.SettingsAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Choosing the group member, on data whose app is a group of two members (Casa do Castelo in Lisbon, Casa da Ribeira in Porto). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupMemberTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start("stubs/server/data-group");
    }

    /** A new user in Porto drills down to the members, nearest first, and picks one. */
    static AppHost pick(String member) throws Exception {
        // Launched with a Porto location so the chooser can order members by distance; the chooser
        // is the screen until() must reach after the sync.
        AppHost phone = StandIn.until(new AppHost().launch().step("location:41.15,-8.62").step("grant:ACCESS_FINE_LOCATION"), ChooseGroupMemberActivity.class);
        assertEquals(ChooseGroupMemberActivity.class, phone.activity().getClass());
        // Before any drill-down, the total line counts both members.
        assertTrue(phone.shown().toString(), phone.shown().contains("2  @id/total"));
        List<String> members = phone.step("tap:Europe").step("tap:Portugal").shown();
        // indexOf returns -1 for a missing name, so porto >= 0 && porto < lisbon proves both
        // members are listed and Casa da Ribeira, the one nearer 41.15,-8.62, comes first.
        int porto = members.indexOf("Casa da Ribeira  @id/txtNameLocation"), lisbon = members.indexOf("Casa do Castelo  @id/txtNameLocation");
        assertTrue(members.toString(), porto >= 0 && porto < lisbon);
        // Once the member's home opens, the Accept & continue prompt is dismissed, so callers
        // start on the home screen itself.
        return StandIn.until(phone.step("tap:" + member), HomeActivity.class).step("tap:Accept & continue");
    }

    @Test
    public void a_pickedMemberOpensItsHomeAndChangingGoesBackToTheGroup() throws Exception {
        AppHost phone = pick("Casa da Ribeira");
        assertEquals(HomeActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("River walks  @id/itemName"));
        // The registry now holds the picked member's app id, and the default settings list starts
        // with the MEMBER row.
        assertEquals(992, (int) Registry.INSTANCE.getAppId());
        assertEquals(Arrays.asList(AvailableSettings.MEMBER, AvailableSettings.LANGUAGE, AvailableSettings.UNITS,
                AvailableSettings.CONTENTS, AvailableSettings.RATE), SettingsAdapter.getDefaultOptions());

        phone.step("tap:CHANGE HOTEL");
        assertTrue(phone.shown().toString(), phone.shown().contains("Do you want to choose another hotel?  @id/android:message"));
        StandIn.until(phone.step("tap:Change"), ChooseGroupMemberActivity.class);
        assertEquals(ChooseGroupMemberActivity.class, phone.activity().getClass());
        // Changing undoes the choice: the chosen flag and the timezone are cleared, and the app id
        // and mobile app id hold the same value again.
        assertFalse(Registry.INSTANCE.getHasChoseMember());
        assertNull(Registry.INSTANCE.getTimezoneName());
        assertEquals(998, (int) Registry.INSTANCE.getAppId());
        assertEquals(998, (int) Registry.INSTANCE.getMobileAppId());
        assertEquals(70, Entity.getEntity().getId());

        // Drilling down again and picking the other member opens its home, which shows a different
        // collection.
        StandIn.until(phone.step("tap:Europe").step("tap:Portugal").step("tap:Casa do Castelo"), HomeActivity.class);
        assertTrue(phone.shown().toString(), phone.shown().contains("Castle walks  @id/itemName"));
    }

    /** Starts where a_ left the app: on Casa do Castelo's home. */
    @Test
    public void b_settingsMemberRowChangesWithoutAsking() throws Exception {
        AppHost phone = StandIn.home();
        // The left button opens the settings, where the member row shows CHANGE HOTEL; tapping the
        // current member's name goes straight to the chooser with no confirmation dialog.
        phone.step("tap:@id/left_button");
        assertTrue(phone.shown().toString(), phone.shown().contains("CHANGE HOTEL"));
        StandIn.until(phone.step("tap:Casa do Castelo"), ChooseGroupMemberActivity.class);
        assertEquals(ChooseGroupMemberActivity.class, phone.activity().getClass());
        assertFalse(Registry.INSTANCE.getHasChoseMember());
    }

    /** Starts where b_ left the app: on the chooser, which a language change or a rotation recreates mid-way. */
    @Test
    public void c_theChooserStartsAgainWhenRecreated() throws Exception {
        AppHost phone = StandIn.until(new AppHost().launch().step("grant:ACCESS_FINE_LOCATION"), ChooseGroupMemberActivity.class).step("tap:Europe");
        // recreate() rebuilds the chooser after one level of drill-down; the test then taps Europe
        // again, so the list is expected back at its top level.
        phone.activity().recreate();
        StandIn.until(phone.step("wait:1").step("tap:Europe").step("tap:Portugal").step("tap:Casa da Ribeira"), HomeActivity.class);
        assertEquals(HomeActivity.class, phone.activity().getClass());
    }
}
