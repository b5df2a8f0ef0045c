/*
 * Drives the service-discovery browser of one client for the whole class. The set-up fires the
 * "stocks" command, which opens a window titled "browser test", and keeps its BrowserMain in a
 * static field for every test. press writes the address field on the event thread and then presses
 * a button, and rows turns the shown items into strings for comparison.
 */
package dorvilix.ui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.Clients;
import dorvilix.ui.E4;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrowserTest {
    static E4 alice;
    static BrowserMain browser;

    @BeforeAll
    static void start() throws Exception {
        alice = Clients.start("alice");
        // The command is sent straight to the main panel's action handler on the event thread,
        // with no menu involved.
        EventQueue.invokeAndWait(() -> alice.mainpanel.actionPerformed(new ActionEvent(alice.mainpanel, 0, "stocks")));
        Window w = Clients.window("browser test");
        browser = Clients.all(w, BrowserMain.class).get(0);
    }

    @AfterAll
    static void stop() {
        Clients.stop(alice);
    }

    /**
     * A null field leaves the address as it stands, so back and info act on what an earlier step
     * put there.
     */
    static void press(String field, String button) throws Exception {
        EventQueue.invokeAndWait(() -> {
            if (field != null) browser.node.setText(field);
        });
        Clients.press(browser, button);
    }

    /**
     * The rows shown, each as "name|node|jid".
     */
    static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // Items come in the order they were added. Empty parts stay between the bars, so a service
        // with only a jid reads "||pubsub.localhost".
        for (Item i : Clients.all(browser.table, Item.class)) rows.add(i.name.getText() + "|" + i.node.getText() + "|" + i.jid.getText());
        return rows;
    }

    @Test
    void descendInfoAndBack() throws Exception {
        press("localhost", "descend");
        // The first check wants exactly "||pubsub.localhost", and the second accepts any name or
        // node before that jid.
        Clients.waitFor("the services", () -> rows().contains("|" + "|pubsub.localhost") || rows().stream().anyMatch(r -> r.endsWith("|pubsub.localhost")));
        assertTrue(rows().stream().anyMatch(r -> r.endsWith("|conference.localhost")));
        assertTrue(rows().stream().anyMatch(r -> r.endsWith("|proxy65.localhost")));
        Item conference = Clients.all(browser.table, Item.class).stream().filter(i -> i.jid.getText().equals("conference.localhost")).findFirst().get();
        Clients.click(conference);
        // Clicking an item puts its jid, a slash and its node in the address field, which gives
        // "conference.localhost/" for an empty node.
        assertEquals("conference.localhost/", browser.node.getText());
        press(null, "info");
        // Feature rows hold the feature in the name column, while identity rows hold category/type
        // in the node column.
        Clients.waitFor("the features", () -> rows().contains("http://jabber.org/protocol/muc||"));
        assertTrue(rows().stream().anyMatch(r -> r.endsWith("|conference/text|")));
        // Each back steps one address earlier: first to the address before info, then to the first
        // address that was descended.
        press(null, "back");
        assertEquals("conference.localhost/", browser.node.getText());
        press(null, "back");
        assertEquals("localhost", browser.node.getText());
        Clients.waitFor("the services again", () -> rows().stream().anyMatch(r -> r.endsWith("|pubsub.localhost")));
        press("alice@localhost/", "info");
        // An identity without a name leaves the first column empty.
        Clients.waitFor("an identity without a name", () -> rows().contains("|account/registered|"));
    }

    @Test
    void anErrorIsShown() throws Exception {
        press("nobody.localhost", "descend");
        // "Discoing sent." stays up while the request is pending, so any other text means the
        // answer or error has arrived.
        Clients.waitFor("the error", () -> !browser.error.getText().equals("Discoing sent."));
        assertEquals("405:Communication with remote domains is not enabled", browser.error.getText());
    }
}
