package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.fail;

import dorvilix.util.ConfigurationManager;
import dorvilix.xmpp.Element;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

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
        waitFor(what, 20, condition);
    }

    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /**
     * A click as the mouse makes it, at (x, y) in the component, with the button's modifiers.
     */
    public static void click(Component c, int x, int y, int modifiers) throws Exception {
        waitFor("a shown " + c.getClass().getSimpleName(), c::isShowing);
        EventQueue.invokeAndWait(() -> {
            Point at = c.getLocationOnScreen();
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, at.x + x, at.y + y, 1, false,
                        modifiers == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
            }
        });
    }

    public static void click(Component c) throws Exception {
        click(c, 2, 2, InputEvent.BUTTON1_MASK);
    }

    /**
     * The button with that text in the window, pressed on the event thread.
     */
    public static boolean press(Container window, String text) throws Exception {
        boolean[] found = new boolean[1];
        EventQueue.invokeAndWait(() -> found[0] = pressIn(window, text));
        return found[0];
    }

    static boolean pressIn(Container window, String text) {
        for (Component c : window.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
                return true;
            }
            if (c instanceof Button && text.equals(((Button) c).getLabel())) {
                for (ActionListener l : ((Button) c).getActionListeners()) l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, text));
                return true;
            }
            if (c instanceof Container && pressIn((Container) c, text)) return true;
        }
        return false;
    }

    /**
     * Every component of that type inside c, in the order they were added, depth first.
     */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) found.addAll(all((Container) k, type));
        }
        return found;
    }

    /**
     * Every iq with one of those ids that reaches the client from now on, in their order.
     */
    public static List<Element> iqs(E4 e4, String... ids) {
        List<Element> found = new CopyOnWriteArrayList<Element>();
        e4.getJabCon().addIQL(iq -> {
            if (Arrays.asList(ids).contains(iq.getAttr("id"))) found.add(iq);
        });
        return found;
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
