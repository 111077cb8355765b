package com.zalletra.concierge.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalletra.StandIn;
import com.zalletra.app.BaseApp;
import com.zalletra.common.Registry;
import com.zalletra.concierge.ConciergeStateStore;
import com.zalletra.concierge.utils.ParamsBuilder;
import com.zalletra.services.AppDatabaseHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Without a user the check cancels its alarm; with one it stores each server message once and counts the staff's until the chat is read. */
@RunWith(RobolectricTestRunner.class)
public class CheckForNewMessagesServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void noUserCancelsTheAlarmThenMessagesStoredOnceAndUnreadCounted() throws Exception {
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        Activity home = phone.activity();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        BaseApp.initConciergeService();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        check(phone);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // On the server: the staff's welcome, the user's message and the assistant's reply.
        Registry.setConciergeUserName("Maria");
        BaseApp.getInteractorsFactory().getConciergeServerInteractor().registerUser();
        phone.step("wait:1");
        ParamsBuilder.sendMessage("What time is breakfast?");
        phone.step("wait:1");
        assertFalse(phone.shown().contains("2"));

        check(phone);
        assertEquals(3, AppDatabaseHelper.getDBMessageDao().countOf());
        assertTrue(phone.shown().toString(), phone.shown().contains("2"));
        ConciergeStateStore store = new ConciergeStateStore(home);
        assertNotNull(store.getFetchDate());

        // The same messages again (fetch date reset) are not stored twice.
        store.setFetchDate(null);
        check(phone);
        assertEquals(3, AppDatabaseHelper.getDBMessageDao().countOf());

        // Opening the chat reads them; the chat stops the alarm while open and sets it again on close.
        BaseApp.initConciergeService();
        phone.step("tap:Concierge").step("wait:1"); // its fetch ends before it closes
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        phone.step("back");
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(phone.shown().toString(), phone.shown().contains("2"));
    }

    private static void check(AppHost phone) throws Exception {
        phone.activity().startService(new Intent(phone.activity(), CheckForNewMessagesService.class));
        phone.step("wait:1");
    }
}
