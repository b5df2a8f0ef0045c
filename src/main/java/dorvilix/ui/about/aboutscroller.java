package dorvilix.ui.about;

/**
 * Scrolls the about text until the thread is stopped.
 */
public class aboutscroller extends Thread {
    AboutPanel ap;

    public aboutscroller(AboutPanel ap) {
        this.ap = ap;
        setDaemon(true);
    }

    public void run() {
        try {
            while (true) {
                sleep(50);
                ap.scroll();
            }
        } catch (InterruptedException e) {
        }
    }
}
