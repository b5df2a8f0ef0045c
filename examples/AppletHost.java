/*
 * Launches E4 outside a browser. start wraps the given folder's URL in this stub, which reports it
 * as both code base and document base, and puts the applet in a 350 by 480 frame. It then shows
 * the frame and calls init and start. Closing the window stops and destroys the applet before it
 * disposes the frame.
 */
package examples;

import dorvilix.ui.E4;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

/**
 * Runs DorviLix as an applet, doing the host's part that a browser's Java plug-in did: an
 * AppletStub whose code base is the folder holding skin.jar, a frame, init() and start().
 */
public class AppletHost implements AppletStub {
    URL codebase;

    public AppletHost(URL codebase) {
        this.codebase = codebase;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return codebase;
    }

    public URL getCodeBase() {
        return codebase;
    }

    public String getParameter(String name) {
        // No applet parameters are supplied, so every lookup gives null.
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }

    public static E4 start(File folder) throws Exception {
        final E4 e4 = new E4();
        e4.setStub(new AppletHost(folder.toURI().toURL()));
        final Frame f = new Frame("DorviLix applet");
        f.add(e4);
        f.setSize(350, 480);
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                e4.stop();
                e4.destroy();
                f.dispose();
            }
        });
        f.setVisible(true);
        e4.init();
        e4.start();
        return e4;
    }

    public static void main(String[] args) throws Exception {
        // With no argument the working directory is the code base.
        start(new File(args.length > 0 ? args[0] : "."));
    }
}
