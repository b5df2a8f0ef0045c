/*
 * Runs the client as an applet from a temporary codebase. One test packs a settings file and the
 * gfx resources into skin.jar and checks that the client logs in and reads its images and texts
 * from that jar. The other test checks the status message and the missing main panel when skin.jar
 * is absent.
 */
package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examples.AppletHost;

import java.io.File;
import java.nio.file.Files;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppletTest {
    E4 e4;

    @AfterEach
    void stop() {
        // A client that got no connection is stopped with the no-argument Clients.stop instead.
        if (e4.jabcon != null) Clients.stop(e4);
        else Clients.stop();
    }

    @Test
    void startsFromSkinJarAndLogsIn(@TempDir File codebase) throws Exception {
        Files.writeString(new File(codebase, "configuration.file").toPath(), "{server}[127.0.0.1]\n{port}[" + Clients.PORT
                + "]\n{domain}[localhost]\n{user}[bob]\n{password}[bobpw]\n{resource}[Applet]\n{nick}[bob]\n{autojoinroom}[]\n"
                + "{proxy65}[proxy65.localhost]\n{floating}[false]\n{displayfullname}[false]\n{retrvcards}[false]\n");
        // as the README makes it: compressed, so that the jar headers give no entry sizes
        ToolProvider.findFirst("jar").get().run(System.out, System.err, "cfM", new File(codebase, "skin.jar").getPath(),
                "-C", codebase.getPath(), "configuration.file", "-C", "src/main/resources", "gfx");
        // Deleting the loose file leaves skin.jar as the only source of the settings.
        new File(codebase, "configuration.file").delete();
        E4.applet = true;
        e4 = AppletHost.start(codebase);
        assertEquals("Connected as bob@localhost/Applet", e4.status);
        assertTrue(e4.mainpanel.isShowing());
        assertNotNull(e4.getPreloader().getImage("gfx/default/main.gif"));
        assertEquals("Send", e4.languagemanager.getParameter("92"));
    }

    @Test
    void withoutSkinJarItSaysSo(@TempDir File codebase) throws Exception {
        E4.applet = true;
        e4 = AppletHost.start(codebase);
        // File.toURI of an existing directory ends in a slash, so the expected message names the
        // codebase URL with one.
        assertEquals("No skin.jar at " + codebase.toURI().toURL(), e4.status);
        assertNull(e4.mainpanel);
    }
}
