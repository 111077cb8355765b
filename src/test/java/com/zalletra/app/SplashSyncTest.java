/*
 * Runs SplashScreen's start extras one after another on a single stored database, each test
 * starting from what the previous one left. NAME_ASCENDING fixes the order as firstStart,
 * laterStartDelete, laterStartDownload, pin. That order matters: the download test expects media
 * still queued from the earlier starts. The server is started once for the whole class.
 */
package com.zalletra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.PinChangeContinuation;
import com.zalletra.StandIn;
import com.zalletra.changelocation.ChooseGroupMemberActivity;
import com.zalletra.services.API;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import pt.beware.RouteCore.DatabaseHelper;
import pt.beware.RouteCore.RouteCore;

/** SplashScreen's extras and the GROUP branch of SplashSync, in order on one stored database. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashSyncTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void firstStartSimpleSyncsTranslationsButNoRoutes() throws Exception {
        // The simple=true extra syncs without routes, so the route list is still empty afterwards.
        StandIn.home("simple=true");
        assertTrue(RouteCore.getCore().getRoutes().isEmpty());
    }

    @Test
    public void laterStartDeleteDataWipesTheRoutesAndFetchesThemAnew() throws Exception {
        StandIn.home();
        long points = DatabaseHelper.getPointRuntimeDao().countOf();
        assertTrue(points > 0);
        // Points lost from routes kept as downloaded come back only through the wipe.
        DatabaseHelper.getPointRuntimeDao().deleteBuilder().delete();
        // delete_data=true must restore exactly the count read before the manual wipe: if 40
        // points were stored, they drop to 0 and then come back to 40.
        StandIn.home("delete_data=true");
        assertEquals(points, DatabaseHelper.getPointRuntimeDao().countOf());
    }

    @Test
    public void laterStartDownloadAllFetchesEveryMediaFile() throws Exception {
        // Earlier starts in this class leave media queued, so download_all=true has something to
        // clear.
        assertTrue(!RouteCore.getCore().getStuffToDownload().isEmpty());
        StandIn.home("download_all=true");
        assertTrue(RouteCore.getCore().getStuffToDownload().toString(), RouteCore.getCore().getStuffToDownload().isEmpty());
    }

    @Test
    public void pinOfAGroupAppOpensTheMemberPicker() throws Exception {
        AppHost phone = StandIn.home();
        // The continuation gets the current home activity; the two-second wait comes before the
        // location grant, which the member picker's start asks for.
        API.getPin("1990").onSuccess(new PinChangeContinuation(phone.activity()));
        phone.step("wait:2").step("grant:ACCESS_FINE_LOCATION");
        assertEquals(phone.shown().toString(), ChooseGroupMemberActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("Lisbon  @id/name"));
    }
}
