/*
 * Checks the model rules the start depends on, with tests run in name order: Registry's defaults
 * and what clear keeps, the sync's call order and stored results, and RequestType's implemented
 * flag. firstCalls reads the sync order from the server's log. The second test then stops the
 * server and runs Sync.syncV2 again, which must complete without fault and keep the stored entity.
 */
package com.zalletra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.zalletra.StandIn;
import com.zalletra.common.Registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import bolts.Task;
import io.reactivex.subjects.BehaviorSubject;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.StandInServer;

/** The model's rules the start rests on: Registry's defaults, the parsed configuration and entity, the sync's order and errors. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModelRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void a_registryDefaultsAndWhatClearKeeps() {
        // 998 is the app id read when none is stored.
        assertEquals(Integer.valueOf(998), Registry.getAppId());
        Registry.INSTANCE.getPrefs().edit().putInt("app_id", -5).commit();
        assertEquals(Integer.valueOf(998), Registry.getAppId()); // a negative id reads as unset
        assertFalse(Registry.INSTANCE.getSyncOk());
        // A sync seven hours old is not OK, and a sync made just now is.
        Registry.INSTANCE.setLastSuccessfulSync(new Date(System.currentTimeMillis() - 7 * 3600 * 1000L));
        assertFalse(Registry.INSTANCE.getSyncOk());
        Registry.INSTANCE.setLastSuccessfulSync(new Date());
        assertTrue(Registry.INSTANCE.getSyncOk());

        Registry.setAppId(990);
        Registry.INSTANCE.setContentLevels(Arrays.asList(1, 2));
        Registry.setConciergeUserName("Ana");
        Registry.INSTANCE.setHasChoseMember(true);
        // clear keeps the app id and the content levels but resets the user name and the member
        // choice.
        Registry.clear();
        assertEquals(Integer.valueOf(990), Registry.getAppId());
        assertEquals(Arrays.asList(1, 2), Registry.INSTANCE.getContentLevels());
        assertNull(Registry.getConciergeUserName());
        assertFalse(Registry.INSTANCE.getHasChoseMember());
    }

    @Test
    public void b_syncRunsItsTasksInOrderStoresWhatItParsedAndOutlivesFailingTasks() throws Exception {
        AppHost phone = StandIn.home();
        // time zone is matched as the log writes it, with a space.
        List<String> order = Arrays.asList("appbaseconfig", "entities", "points", "events", "translationlabels", "routelisting", "time zone");
        assertEquals(order, firstCalls(order));

        Configuration configuration = ConfigurationManager.getConfiguration();
        // Exactly one configuration row is stored.
        assertEquals(1, AppDatabaseHelper.getConfigurationDao().countOf());
        assertEquals(EntityType.ENTITY, configuration.getEntityType());
        // The main colour is parsed from its hex text.
        assertEquals(Color.parseColor("#C8553D"), configuration.getHexMain());
        Entity entity = Entity.getEntity();
        assertEquals(998, entity.getAppId());
        assertEquals(Arrays.asList(1, 2), entity.getContentLevels());
        assertEquals("+351 210 000 123", entity.getPhone());

        StandIn.stop();
        BehaviorSubject<Double> progress = BehaviorSubject.create();
        Task<Void> sync = Sync.syncV2(false, progress);
        // Waits up to 30 one-second steps for the sync to finish while the server is down.
        for (int s = 0; s < 30 && !sync.isCompleted(); s++) phone.step("wait:1");
        assertFalse(String.valueOf(sync.getError()), sync.isFaulted());
        assertEquals(1.0, progress.getValue(), 1e-9); // each of the six tasks ran
        // The entity parsed earlier outlives the failed fetches.
        assertEquals(998, Entity.getEntity().getAppId());
    }

    @Test
    public void c_aRequestTypeWithoutAFormCodeIsNotImplemented() {
        // A RequestType with no form code set.
        assertFalse(new RequestType().isImplemented());
    }

    /** From the configuration's fetch on, the first call of each of these kinds that the stand-in server answered, in order. */
    private static List<String> firstCalls(List<String> kinds) {
        List<String> calls = new ArrayList<>();
        for (String line : StandInServer.logged()) {
            // Skips indented lines and calls that were not answered with 200.
            if (line.startsWith("  ") || !line.contains(" -> 200 ")) continue;
            // Takes the text after the last '[' and drops " app=" with all that follows, plus any
            // ']': a tail such as "[entities app=998]" gives entities.
            String call = line.substring(line.lastIndexOf('[') + 1).replaceAll(" app=.*|]", "");
            // Collection starts at appbaseconfig, and each listed kind is kept once, at its first
            // answered call.
            if ((call.equals("appbaseconfig") || !calls.isEmpty()) && !calls.contains(call) && kinds.contains(call)) calls.add(call);
        }
        return calls;
    }
}
