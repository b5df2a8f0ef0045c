package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.fail;

import dorvilix.util.ConfigurationManager;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts clients as main does, against the server that server/start runs (port XMPP_PORT).
 */
public class Clients {
    static final String PORT = System.getenv().getOrDefault("XMPP_PORT", "5222");

    /**
     * Logged in as user with password user + "pw"; each setting is a configuration line that
     * overrides the defaults.
     */
    public static E4 start(String user, String... settings) throws Exception {
        return startWith(user, user + "pw", settings);
    }

    public static E4 startWith(String user, String password, String... settings) throws Exception {
        File cfg = File.createTempFile("configuration", ".file");
        cfg.deleteOnExit();
        String text = "{server}[127.0.0.1]\n{port}[" + PORT + "]\n{domain}[localhost]\n{user}[" + user + "]\n{password}["
                + password + "]\n{resource}[DorviLix]\n{nick}[" + user + "]\n{autojoinroom}[]\n{proxy65}[proxy65.localhost]\n"
                + "{floating}[false]\n{displayfullname}[false]\n{retrvcards}[false]\n";
        for (String s : settings) text += s + "\n";
        Files.writeString(cfg.toPath(), text);
        E4.applet = false;
        E4 e4 = new E4();
        e4.cm = new ConfigurationManager(e4, cfg.getPath());
        e4.startApplication();
        return e4;
    }

    /**
     * Logs the clients out and closes every window.
     */
    public static void stop(E4... clients) {
        for (E4 e4 : clients) {
            if (e4 != null) e4.getJabCon().close();
        }
        for (Window w : Window.getWindows()) w.dispose();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * The frontmost window with that title.
     */
    public static Window window(String title) {
        Window found = null;
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle())) found = w;
        }
        return found;
    }
}
