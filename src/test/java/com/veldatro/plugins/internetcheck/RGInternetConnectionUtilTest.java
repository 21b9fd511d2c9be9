/*
 * Checks the internet-check plugin against a local HTTP server, and checks how its config parser
 * fills in defaults and applies bounds. The status test starts checking with four ping URLs on
 * that server and switches the status code the server returns. It waits for the plugin's Unity
 * messages, which Robolectric's ShadowLog captures under the tag "Unity", and then restarts from
 * the saved config with new target names. The config tests parse JSON through
 * RGInternetCheckConfig and read the getters back.
 */
package com.veldatro.plugins.internetcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RGInternetConnectionUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls the captured Unity log every 100 ms, up to 200 times (about 20 seconds), and fails if
     * the exact message never appears; the whole log is scanned each round, so a match logged
     * earlier in the test also counts.
     */
    private static void awaitUnity(String message) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.equals(message)) return;
            }
            Thread.sleep(100);
        }
        fail("no " + message);
    }

    @Test
    public void reportsStatusToUnity() throws Exception {
        // The handler reads this shared value on every request, so the test can switch the server
        // from 204 to 404 while the check keeps running.
        AtomicInteger code = new AtomicInteger(204);
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of -1 sends no body, so only the status code reaches the plugin.
            exchange.sendResponseHeaders(code.get(), -1);
            exchange.close();
        });
        server.start();
        String url = "\"http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String json = "{\"googleFirstUrlToPing\":" + url + "g1\",\"googleSecondUrlToPing\":" + url + "g2\","
                + "\"inHouseFirstUrlToPing\":" + url + "i1\",\"inHouseSecondUrlToPing\":" + url + "i2\"}";
        try {
            RGInternetConnectionUtil.startInternetCheck(context, json, "Net", "OnStatus");
            awaitUnity("Net.OnStatus(true)");
            assertTrue(RGInternetConnectionUtil.isInternetConnected());

            // 404 is in the default invalid-code list (see configDefaultsAndBounds), so the next
            // pings report false.
            code.set(404);
            awaitUnity("Net.OnStatus(false)");
            assertFalse(RGInternetConnectionUtil.isInternetConnected());

            // a new start from the saved JSON pings the same local server
            RGInternetConnectionUtil.stopInternetCheck();
            code.set(204);
            // This overload takes no JSON, so the URLs come from the config saved by the first
            // start; only the object and method names in the awaited message change.
            RGInternetConnectionUtil.startInternetCheck(context, "Net2", "OnStatus2");
            awaitUnity("Net2.OnStatus2(true)");
        } finally {
            // Stopping in finally keeps the periodic check from running on into other tests when
            // an assertion fails.
            RGInternetConnectionUtil.stopInternetCheck();
            server.stop(0);
        }
    }

    @Test
    public void configDefaultsAndBounds() {
        // An empty string, the JSON null literal and an empty object all yield the same defaults.
        for (String json : new String[]{"", "null", "{}"}) {
            RGInternetCheckConfig config = RGInternetCheckConfig.getConfigData(context, json);
            assertEquals(5, config.getUpdateIntervalInSec());
            assertEquals(5, config.getUpdateIntervalInSecIfNotReachable());
            assertEquals(15, config.getTimeOutInSec());
            assertEquals(3, config.getGoodTimeInSec());
            assertEquals(7, config.getAverageTimeInSec());
            assertTrue(config.isHttpCodeInvalid(404));
            assertFalse(config.isHttpCodeInvalid(204));
        }
        // Rejected values fall back to their defaults: 12 for the not-reachable interval gives 5,
        // and an average time of 2 gives 7. The count of -3 gives 0, the empty code list leaves
        // 404 valid, and the malformed in-house URL keeps its default.
        RGInternetCheckConfig config = RGInternetCheckConfig.getConfigData(context, "{\"updateIntervalInSec\":30,"
                + "\"updateIntervalInSecIfNotReachable\":12,\"timeOutInSec\":20,\"goodTimeInSec\":4,\"averageTimeInSec\":2,"
                + "\"internetNotReachableCount\":-3,\"invalidStatusCodeList\":[],\"inHouseFirstUrlToPing\":\"not a url\"}");
        assertEquals(30, config.getUpdateIntervalInSec());
        assertEquals(5, config.getUpdateIntervalInSecIfNotReachable());
        assertEquals(20, config.getTimeOutInSec());
        assertEquals(4, config.getGoodTimeInSec());
        assertEquals(7, config.getAverageTimeInSec());
        assertEquals(0, config.getInternetNotReachableCount());
        assertFalse(config.isHttpCodeInvalid(404));
        assertEquals("https://clients1.pingcheck.example/date.txt", config.getInhouseFirstUrlToPing());
    }

    @Test
    public void setConfigDataKeepsTheTargetNames() {
        // setConfigData stores the JSON together with the Unity object and method names, and
        // getLastSavedConfigData returns all of them.
        RGInternetCheckConfig.setConfigData(context, "{\"updateIntervalInSec\":30}", "Net", "OnStatus");
        RGInternetCheckConfig config = RGInternetCheckConfig.getLastSavedConfigData(context);
        assertEquals("Net", config.getGameObjectName());
        assertEquals("OnStatus", config.getFunctionName());
        assertEquals(30, config.getUpdateIntervalInSec());
    }

    @Test
    public void urlOrderWithAndWithoutGoogle() {
        // The JSON is left unclosed so each case can close it, with or without
        // shouldAvoidGoogleCheck.
        String json = "{\"googleFirstUrlToPing\":\"http://g1.test/\",\"googleSecondUrlToPing\":\"http://g2.test/\","
                + "\"inHouseFirstUrlToPing\":\"http://i1.test/\",\"inHouseSecondUrlToPing\":\"http://i2.test/\"";
        // Without the flag the two Google URLs come before the two in-house ones; with the flag
        // only the in-house URLs remain, in the same order.
        assertArrayEquals(new String[]{"http://g1.test/", "http://g2.test/", "http://i1.test/", "http://i2.test/"},
                RGInternetCheckConfig.getConfigData(context, json + "}").getUrlArray());
        assertArrayEquals(new String[]{"http://i1.test/", "http://i2.test/"},
                RGInternetCheckConfig.getConfigData(context, json + ",\"shouldAvoidGoogleCheck\":true}").getUrlArray());
    }
}
