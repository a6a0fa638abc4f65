/*
 * Drives the game's AdBrixEvents commands through the host and checks the JSON uploads that
 * host.server records under /adbrix/events. Each test runs its commands, then calls uploads, which
 * waits for a given number of recorded requests and parses them in arrival order. Assertions
 * therefore index events by the order in which the commands ran.
 */
package kr.co.meltazo.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import host.HostTest;
import standin.GameServer;

/** AdBrix set up by EscapeApp; the game's AdBrixEvents reach the collector. */
public class AdBrixEventsTest extends HostTest {

    @Test
    public void eventsCarryTheGamesNamesAndTheLoggedInUser() throws Exception {
        // loginGuest comes first, so its upload carries an empty user_id. The later events carry
        // 100001, both in common.user_id and, for signUp, in the event's own param.userid.
        run("AdBrixEvents.loginGuest", "AdBrixEvents.login 100001", "AdBrixEvents.logLevel 5", "AdBrixEvents.signUp 100001");
        List<JSONObject> events = uploads(4);
        assertEquals("", events.get(0).getJSONObject("common").getString("user_id"));
        assertEquals("level_5", name(events.get(2)));
        assertEquals("100001", events.get(2).getJSONObject("common").getString("user_id"));
        assertEquals("100001", events.get(3).getJSONObject("evt").getJSONObject("param").getString("userid"));
    }

    @Test
    public void onlyListedStagesAreSent() throws Exception {
        // Uploads go out one by one in order, so an event for stage 8 would arrive before stage_7.
        run("AdBrixEvents.logStage 8", "AdBrixEvents.logStage 7");
        List<JSONObject> events = uploads(1);
        assertEquals("stage_7", name(events.get(0)));
        // Counting every recorded request, not only the first, shows that the stage 8 event was
        // dropped rather than delayed.
        assertEquals(1, host.server.requests("/adbrix/events").size());
    }

    @Test
    public void purchaseUploadsTheProductAsItsItem() throws Exception {
        // The arguments are order id, product and price. They become a single abx:items entry with
        // price 1200, quantity 1, currency KRW and category ChargeGem.
        run("AdBrixEvents.recordPurchase order-1 gem_100 1200");
        JSONObject event = uploads(1).get(0);
        JSONObject param = event.getJSONObject("evt").getJSONObject("param");
        assertEquals(1, param.getJSONArray("abx:items").length());
        JSONObject item = param.getJSONArray("abx:items").getJSONObject(0);
        assertEquals("gem_100", item.getString("abx:product_id"));
        assertEquals(1200, item.getDouble("abx:price"), 0);
        assertEquals(1, item.getInt("abx:quantity"));
        assertEquals("KRW", item.getString("abx:currency"));
        assertEquals("ChargeGem", item.getString("abx:category1"));
    }

    /** The first count uploads to the collector, in order, waiting up to 5 s for them. */
    private List<JSONObject> uploads(int count) throws Exception {
        // Polls every 20 ms until at least count requests are recorded or 5000 ms have passed. The
        // assertion below then reports the requests seen so far.
        long deadline = System.currentTimeMillis() + 5000;
        List<GameServer.Recorded> requests = host.server.requests("/adbrix/events");
        while (requests.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            requests = host.server.requests("/adbrix/events");
        }
        // Only a lower bound is checked, and every recorded request is returned, so callers that
        // need an exact total must count again. Each upload must also have been answered with
        // status 200.
        assertTrue("uploads: " + requests, requests.size() >= count);
        List<JSONObject> events = new ArrayList<>();
        for (GameServer.Recorded request : requests) {
            assertEquals(200, request.status);
            events.add(request.json());
        }
        return events;
    }

    /**
     * The event name sits at evt.event_name, for example "level_5" after logLevel 5.
     */
    private static String name(JSONObject upload) throws Exception {
        return upload.getJSONObject("evt").getString("event_name");
    }
}
