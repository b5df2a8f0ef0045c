/*
 * Runs the stocks feature end to end against a live XMPP server. Client alice opens the stocks
 * view, and the service browser finds the ACME node that the feed creates and subscribes to it. A
 * chart window must then fill with candles from a CSV of ticks, and after unsubscribing, a second
 * feed must add nothing. The feed runs in this JVM, configured through system properties.
 */
package dorvilix.ui.stocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.Clients;
import dorvilix.ui.E4;
import dorvilix.ui.browser.BrowserMain;
import dorvilix.ui.browser.Item;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class StocksTest {
    static E4 alice;

    @AfterAll
    static void stop() {
        Clients.stop(alice);
    }

    /**
     * The quote feed stand-in, publishing the ticks of csv.
     */
    static void feed(String csv) throws Exception {
        // The port follows XMPP_PORT when it is set; a pace of 2 ms keeps the feed fast.
        System.setProperty("port", System.getenv().getOrDefault("XMPP_PORT", "5222"));
        System.setProperty("pace", "2");
        quotefeed.QuoteFeed.main(new String[] { csv });
    }

    static String oneTick() throws Exception {
        File f = File.createTempFile("tick", ".csv");
        f.deleteOnExit();
        // A single tick makes the feed create the ACME node, so it can be browsed and subscribed
        // to before the real ticks come.
        Files.writeString(f.toPath(), "ACME,08:59:00,50.00,50.04,100,1,1\n");
        return f.getPath();
    }

    static void browse(BrowserMain browser, String field, String button) throws Exception {
        // The node field is set on the event thread before the button is pressed.
        EventQueue.invokeAndWait(() -> browser.node.setText(field));
        Clients.press(browser, button);
    }

    @Test
    void subscribedTicksFillAChartWindowUntilUnsubscribed() throws Exception {
        alice = Clients.start("alice");
        EventQueue.invokeAndWait(() -> alice.mainpanel.actionPerformed(new ActionEvent(alice.mainpanel, 0, "stocks")));
        BrowserMain browser = Clients.all(Clients.window("browser test"), BrowserMain.class).get(0);
        feed(oneTick());
        browse(browser, "pubsub.localhost/", "descend");
        Clients.waitFor("the node", () -> Clients.all(browser, Item.class).stream().anyMatch(i -> i.node.getText().equals("ACME")));
        browse(browser, "pubsub.localhost/ACME", "info");
        Clients.waitFor("the node's info", () -> Clients.all(browser, Item.class).stream().anyMatch(i -> i.node.getText().equals("pubsub/leaf")));
        boolean[] subscribed = new boolean[1];
        // The subscription counts as confirmed at the first IQ from the pubsub service that
        // carries a pubsub child.
        alice.getJabCon().addIQL(iq -> subscribed[0] |= "pubsub.localhost".equals(iq.getAttr("from")) && iq.getElement("pubsub") != null);
        browse(browser, "pubsub.localhost/ACME", "sub");
        Clients.waitFor("the subscription", () -> subscribed[0]);
        feed("stubs/quotefeed/ACME.csv");
        Clients.waitFor("the chart window", () -> Clients.window("ACME") != null);
        StockTickerPanelContainer chart = Clients.all(Clients.window("ACME"), StockTickerPanelContainer.class).get(0);
        // 600 ticks fill 30 candles of 20; the last one closes with the tick after it
        Clients.waitFor("29 candles", () -> chart.chart.candles.size() == 29);
        assertEquals(29, chart.scroller.candles.size());
        assertEquals(29, chart.candles.size());
        assertEquals(28, chart.startcandle);
        assertEquals(19, chart.chart.av1.size());
        assertEquals(9, chart.chart.bollingers.size());
        assertEquals(15, chart.rsi.v.size());
        assertTrue(chart.dmi.ditriples.size() > 10);
        assertTrue(chart.isShowing() && chart.dmi.getHeight() == 60);

        // The fixed sleeps give the unsubscribe and the second feed time to arrive; a changed
        // count would mean ticks still reach the chart.
        browse(browser, "pubsub.localhost/ACME", "unsub");
        Thread.sleep(500);
        feed("stubs/quotefeed/ACME.csv");
        Thread.sleep(1000);
        assertEquals(29, chart.chart.candles.size());
    }
}
