package dorvilix.ui;

/**
 * Turns the call panel's status line as a marquee until the thread is stopped.
 */
public class Scroller extends Thread {
    CallPanel cp;

    public Scroller(CallPanel cp) {
        this.cp = cp;
        setDaemon(true);
    }

    public void run() {
        try {
            while (true) {
                sleep(300);
                cp.trigger();
            }
        } catch (InterruptedException e) {
        }
    }
}
