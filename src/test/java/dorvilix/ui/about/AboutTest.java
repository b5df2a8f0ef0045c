/*
 * Checks that the about panel scrolls its text. F4 shows the panel, its offset is polled until it
 * passes 10, and a second F4 must bring the offset back below 10.
 */
package dorvilix.ui.about;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.Clients;
import dorvilix.ui.ConfigurationTest;
import dorvilix.ui.E4;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AboutTest {
    E4 alice;

    @AfterEach
    void stop() {
        Clients.stop(alice);
    }

    /**
     * The panel is looked up again on each call, as the first AboutPanel under the main panel
     * depth first.
     */
    AboutPanel about() {
        return Clients.all(alice.mainpanel, AboutPanel.class).get(0);
    }

    @Test
    void theAboutTextScrollsAndStartsAgainFromTheTop() throws Exception {
        alice = Clients.start("alice");
        ConfigurationTest.key(alice, KeyEvent.VK_F4);
        assertTrue(about().isShowing());
        Clients.waitFor("scrolling", () -> about().offset > 10);
        ConfigurationTest.key(alice, KeyEvent.VK_F4);
        assertTrue(about().offset < 10);
    }
}
