/*
 * Drives the logged-in clients alice and bob through the call panel and raw XMPP stanzas:
 * accepted, refused and unsupported calls, a file-transfer offer, a stranger at the call port and
 * a choice of streamhosts. Tests run in @Order sequence and share the clients from TwoClients, so
 * the call tests press End on the panels they used before the next test begins.
 */
package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dorvilix.ui.filetransfer.FileTransferDialog;
import dorvilix.xmpp.Element;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CallTest extends TwoClients {
    static CallPanel caller(E4 e4) {
        return (CallPanel) e4.getCaller();
    }

    /**
     * The status line, turned back from the marquee, shows the text.
     */
    static void status(E4 e4, String text) throws Exception {
        // Doubling the text lets a match span the wrap point of a rotated line: if the label holds
        // 'lo hel' for 'hello ', the doubled 'lo hello hel' still contains 'hello '. The wait
        // limit is 30.
        Clients.waitFor("'" + text + "'", 30, () -> (caller(e4).status.getText() + caller(e4).status.getText()).contains(text));
    }

    static void call(String jid) throws Exception {
        // alice's address is set and confirmed with Accept before the partner's jid is entered and
        // the call is started.
        caller(alice).ipfield.setText("127.1.0.1");
        Clients.press(caller(alice), "Accept");
        caller(alice).jid.setText(jid);
        Clients.press(caller(alice), "Call");
    }

    @Test
    @Order(1)
    void anAcceptedCallCompletesTheHandshakeOnBothSides() throws Exception {
        assertEquals(caller(alice), Clients.all(alice.frame, CallPanel.class).get(0));
        call("bob@localhost/DorviLix");
        Clients.waitFor("bob is asked", () -> Clients.window("Incoming GSM Call") != null);
        Clients.press(Clients.window("Incoming GSM Call"), "Yes");
        status(alice, "Initializing gsm system. ... ");
        // helperflag on bob's panel is taken as the sign that his side of the handshake is done;
        // it gets a wait limit of 10.
        Clients.waitFor("bob connected", 10, () -> caller(bob).helperflag);
        Clients.press(caller(alice), "End");
        Clients.press(caller(bob), "End");
    }

    @Test
    @Order(2)
    void aRefusedCallShowsTheRejection() throws Exception {
        call("bob@localhost/DorviLix");
        Clients.waitFor("bob is asked", () -> Clients.window("Incoming GSM Call") != null);
        Clients.press(Clients.window("Incoming GSM Call"), "No");
        status(alice, "bob@localhost/DorviLix rejected gsm voice chat. ... ");
        Clients.press(caller(alice), "End");
    }

    @Test
    @Order(3)
    void aPartnerWithoutTheFeatureSaysSo() throws Exception {
        // A bare server domain as the partner has no client offering the call feature, so alice's
        // panel reports that in its status line.
        call("localhost");
        Clients.waitFor("the answer", () -> caller(alice).status.getText().equals("partner localhost does not support gsm"));
        Clients.press(caller(alice), "End");
    }

    /**
     * The %s slot takes an optional file element; otherwise the offer carries only the
     * stream-method form, with bytestreams as its one option.
     */
    static final String OFFER = "<iq type='set' to='bob@localhost/DorviLix' id='si1'><si xmlns='http://jabber.org/protocol/si' id='s5b_1'"
            + " profile='http://jabber.org/protocol/si/profile/file-transfer'>%s<feature xmlns='http://jabber.org/protocol/feature-neg'>"
            + "<x xmlns='jabber:x:data' type='form'><field var='stream-method' type='list-single'><option>"
            + "<value>http://jabber.org/protocol/bytestreams</value></option></field></x></feature></si></iq>";

    @Test
    @Order(4)
    void aFileOfferOpensAWindowWithItsFile() throws Exception {
        // The first offer has no file element; after the second, the window is expected to hold a
        // single dialog whose labels describe plans.txt.
        alice.getJabCon().rawSend(String.format(OFFER, ""));
        alice.getJabCon().rawSend(String.format(OFFER, "<file xmlns='http://jabber.org/protocol/si/profile/file-transfer' name='plans.txt' size='1022'/>"));
        Clients.waitFor("the offer", () -> Clients.window("File transfer offer") != null);
        Window w = Clients.window("File transfer offer");
        assertEquals(1, Clients.all(w, FileTransferDialog.class).size());
        assertEquals("from: alice@localhost/DorviLix id: s5b_1 filename: plans.txt filesize: 1022 ",
                Clients.all(w, JLabel.class).stream().map(l -> l.getText() + " ").reduce("", String::concat));
        w.dispose();
        Thread.sleep(300);
        assertNull(Clients.window("File transfer offer"));
    }

    @Test
    @Order(5)
    void aStrangerAtTheCallPortIsRefused() throws Exception {
        List<Element> answers = Clients.iqs(alice, "GSMREQUESTGREENTHUMB");
        call("bob@localhost/DorviLix");
        Clients.waitFor("bob is asked", () -> Clients.window("Incoming GSM Call") != null);
        // The stranger connects to the port alice's panel listens on and sends a user name and
        // password it was never given; readLine returning null shows that the panel closed the
        // connection without a reply.
        try (Socket stranger = new Socket("127.0.0.1", caller(alice).serversocket.port)) {
            stranger.getOutputStream().write("UNAME = me\nPASSWD = secret\n".getBytes());
            assertNull(new BufferedReader(new InputStreamReader(stranger.getInputStream())).readLine());
        }
        status(alice, "Connection broke down. ... ");
        Clients.press(Clients.window("Incoming GSM Call"), "No");
        // bob's rejection has been handed on, so it cannot reach the next test's collector
        Clients.waitFor("bob's answer", () -> !answers.isEmpty());
        Clients.press(caller(alice), "End");
    }

    /**
     * bob is offered two streamhosts: the first refuses him, the second, whose jid holds markup,
     * lets him in, and he tells alice that he uses the second.
     */
    @Test
    @Order(6)
    void theStreamhostThatLetsThePartnerInIsTheOneUsed() throws Exception {
        // The raw request below uses this id, so bob's answer, which names the streamhost he used,
        // lands in answers.
        List<Element> answers = Clients.iqs(alice, "GSMREQUESTGREENTHUMB");
        // Port 0 lets the system pick a free port; both streamhosts point at it and are told apart
        // only by the order in which they connect.
        try (ServerSocket hosts = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    // each answers the user name and password (2 lines), the second also the request (4 lines)
                    for (String[] statuses : new String[][] { { "X'01'" }, { "X'00'", "X'00'" } }) {
                        Socket s = hosts.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        Writer out = new OutputStreamWriter(s.getOutputStream());
                        for (int i = 0; i < statuses.length; i++) {
                            for (int n = 0; n < 2 + 2 * i; n++) in.readLine();
                            out.write("STATUS = " + statuses[i] + "\n");
                            out.flush();
                        }
                    }
                } catch (Exception e) {
                }
            }).start();
            String host = "host='127.0.0.1' port='" + hosts.getLocalPort() + "'/>";
            alice.getJabCon().rawSend("<iq type='set' to='bob@localhost/DorviLix' id='GSMREQUESTGREENTHUMB'><query xmlns="
                    + "'http://www.jabber.org/protocol/bytestream/gsm' sid='mySID'><streamhost jid='first' " + host
                    + "<streamhost jid='it&apos;s &lt;2&gt;' " + host + "</query></iq>");
            Clients.waitFor("bob is asked", () -> Clients.window("Incoming GSM Call") != null);
            Clients.press(Clients.window("Incoming GSM Call"), "Yes");
            Clients.waitFor("bob's answer", 40, () -> !answers.isEmpty());
        }
        assertEquals("it's <2>", answers.get(0).getElement("query").getElement("streamhost-used").getAttr("jid"));
        Clients.press(caller(bob), "End");
    }
}
