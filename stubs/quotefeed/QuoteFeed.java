package quotefeed;

import dorvilix.xmpp.Element;
import dorvilix.xmpp.JabberConnection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the quote feed, an outside server that can't be had here. It logs in to the local
 * server as the feed user, creates the pubsub node of each symbol it meets (a node that exists
 * already is left as it is) and publishes the ticks of the CSV file given to it, one tick a line:
 * symbol,time,bid,ask,volume,bidsize,asksize. Settings (-D): host, port, domain, service (the
 * pubsub service), user, password, pace (milliseconds between two ticks).
 */
public class QuoteFeed {
    public static void main(String[] args) throws Exception {
        String service = System.getProperty("service", "pubsub.localhost");
        long pace = Long.getLong("pace", 100);
        JabberConnection c = new JabberConnection(null, System.getProperty("host", "127.0.0.1"), Integer.getInteger("port", 5222),
                System.getProperty("domain", "localhost"), System.getProperty("user", "feed"),
                System.getProperty("password", "feedpw"), "feed");
        if (!c.login()) {
            System.err.println(c.error);
            System.exit(1);
        }
        String pubsub = "<iq type='set' to='" + service + "' id='%s'><pubsub xmlns='http://jabber.org/protocol/pubsub'>%s</pubsub></iq>";
        // every create and publish is answered; the feed leaves once all are, as the server drops
        // what it has not read yet when the connection closes
        final AtomicInteger answered = new AtomicInteger();
        c.addIQL(iq -> answered.incrementAndGet());
        int sent = 0;
        HashSet<String> nodes = new HashSet<String>();
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] f = line.split(",");
            if (f.length < 7) continue;
            String node = Element.escape(f[0].trim());
            if (nodes.add(node)) {
                c.rawSend(String.format(pubsub, c.nextId(), "<create node='" + node + "'/>"));
                sent++;
            }
            String tick = "<tick xmlns='dorvilix:tick' symbol='" + node + "' time='" + Element.escape(f[1].trim()) + "' bid='" + f[2].trim()
                    + "' ask='" + f[3].trim() + "' volume='" + f[4].trim() + "' bidsize='" + f[5].trim() + "' asksize='" + f[6].trim() + "'/>";
            c.rawSend(String.format(pubsub, c.nextId(), "<publish node='" + node + "'><item>" + tick + "</item></publish>"));
            sent++;
            Thread.sleep(pace);
        }
        in.close();
        for (int i = 0; i < 600 && answered.get() < sent; i++) Thread.sleep(50);
        c.close();
    }
}
