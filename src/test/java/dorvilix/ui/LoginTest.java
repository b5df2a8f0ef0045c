/*
 * Checks what a client shows after login: the connected text in both the status field and the
 * frame's status line on success, and the failure reason on a wrong password. It also checks that
 * preloading an image that cannot be decoded returns within a time limit.
 */
package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.util.Preloader;

import java.time.Duration;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginTest {
    E4 e4;

    /**
     * The status line is the second component of the frame's content pane, and the cast fails if
     * that layout changes.
     */
    String statusLine() {
        return ((JLabel) e4.frame.getContentPane().getComponent(1)).getText();
    }

    @AfterEach
    void stop() {
        Clients.stop(e4);
    }

    @Test
    void logsInAndShowsTheMainPanel() throws Exception {
        e4 = Clients.start("alice");
        assertEquals("Connected as alice@localhost/DorviLix", e4.status);
        assertEquals("Connected as alice@localhost/DorviLix", statusLine());
        Clients.waitFor("the main panel", () -> e4.mainpanel.mlp.isShowing() && e4.mainpanel.presence.isShowing()
                && e4.mainpanel.conferencepanel.isShowing() && e4.mainpanel.main.isShowing());
    }

    @Test
    void wrongPasswordSaysTheLoginFailed() throws Exception {
        e4 = Clients.startWith("alice", "wrong");
        assertEquals("Login failed: not-authorized", statusLine());
        // The main panel is shown even when the login fails.
        assertTrue(e4.mainpanel.isShowing());
    }

    @Test
    void anImageThatCannotBeDecodedDoesNotHoldUpTheStart() {
        // applet is static and keeps its value between tests, so it is set here as startWith sets
        // it.
        E4.applet = false;
        Preloader images = new Preloader(null);
        // preload runs on a separate thread and is aborted after 10 seconds, so a hang fails the
        // test instead of blocking the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> images.preload("broken.gif"));
    }
}
