/*
 * End-to-end checks that drive one logged-in client through its UI against the running server. One
 * test fills in the personal vCard and a room, saves them, logs in again as a new client and reads
 * everything back. The other test asks a service for its registration form, submits it and then
 * provokes an error answer. Each test puts its client in the shared field, so the after-each hook
 * logs it out and disposes every window even when the test fails midway.
 */
package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.roster.VCard;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ConfigurationTest {
    E4 alice;

    @AfterEach
    void stop() {
        Clients.stop(alice);
    }

    /**
     * Runs the action that the main panel binds, in its when-in-focused-window map, to the key
     * with no modifiers, passing a null event, so no focus or real key press is needed. A key with
     * no binding makes the lookup fail with an exception instead of doing nothing.
     */
    public static void key(E4 e4, int code) {
        JComponent mp = e4.mainpanel;
        mp.getActionMap().get(mp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(code, 0))).actionPerformed(null);
    }

    @Test
    void theVCardAndTheRoomsAreStoredAndReadBackAtTheNextLogin() throws Exception {
        alice = Clients.start("alice");
        // F3 must bring up the configuration panel cp, and the assertion checks this before any
        // field is filled.
        key(alice, KeyEvent.VK_F3);
        assertTrue(alice.mainpanel.cp.isShowing());
        VCard vc = alice.getPersonalVCard();
        JTextField[] fields = { vc.firstname, vc.surname, vc.bday, vc.phone, vc.fax, vc.cell, vc.extadd, vc.street, vc.locality,
            vc.region, vc.pcode, vc.ctry, vc.title, vc.role, vc.url, vc.orgname, vc.orgunit, vc.email, vc.jabberid };
        // Each field gets its own index, so a value that comes back in the wrong field fails;
        // field 0 gets "value 0 <&>". The markup characters check that the stored text survives
        // escaping.
        for (int i = 0; i < fields.length; i++) fields[i].setText("value " + i + " <&>");
        vc.desc.setText("line one\nline two");
        // The odd 40 by 30 size lets the read-back check both dimensions.
        vc.foto = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        alice.qc1.setText("lobby@conference.localhost");
        // Save is found depth first inside cp. The half-second pause gives the store request time
        // to go out before close ends the connection.
        Clients.press(alice.mainpanel.cp, "Save");
        Thread.sleep(500);
        alice.getJabCon().close();

        // A second start makes a new E4 with a fresh configuration file, so everything checked
        // below has to come from the server.
        alice = Clients.start("alice");
        VCard back = alice.getPersonalVCard();
        // The picture is filled in last, after it has been decoded.
        Clients.waitFor("the stored vCard", () -> back.fotolabel.getIcon() != null);
        JTextField[] read = { back.firstname, back.surname, back.bday, back.phone, back.fax, back.cell, back.extadd, back.street,
            back.locality, back.region, back.pcode, back.ctry, back.title, back.role, back.url, back.orgname, back.orgunit,
            back.email, back.jabberid };
        for (int i = 0; i < read.length; i++) assertEquals("value " + i + " <&>", read[i].getText());
        assertEquals("line one\nline two", back.desc.getText());
        // The width is read from the decoded image and the height from the label's icon, so both
        // the stored picture and its display are covered.
        assertEquals(40, back.foto.getWidth(null));
        assertEquals(30, ((javax.swing.ImageIcon) back.fotolabel.getIcon()).getIconHeight());
        // The room is filled in asynchronously after login, so it is polled rather than read at
        // once.
        Clients.waitFor("room 1", () -> alice.qc1.getText().equals("lobby@conference.localhost"));
        assertEquals("lobby@conference.localhost", alice.getRoom1());
        key(alice, KeyEvent.VK_F5);
        // F5 joins the room, and one contact means alice herself is in it.
        Clients.waitFor("alice in room 1", () -> alice.getChannelFor("lobby@conference.localhost").contacts.size() == 1);
    }

    @Test
    void serviceRegistrationListsTheFieldsAndShowsTheAnswer() throws Exception {
        alice = Clients.start("alice");
        // The service button opens a window titled "Service Panel", and the registration panel is
        // the first one found in it depth first.
        Clients.click(alice.mainpanel.service);
        Window w = Clients.window("Service Panel");
        ServiceRegistrationPanel reg = Clients.all(w, ServiceRegistrationPanel.class).get(0);
        assertEquals("localhost", reg.service.getText());
        Clients.press(w, "ask");
        // The form for localhost has two fields. The first is prefilled with the user name, and an
        // "already registered" label is shown.
        Clients.waitFor("the fields", () -> reg.names.size() == 2);
        assertEquals("username", reg.names.elementAt(0));
        assertEquals("alice", ((JTextField) reg.fields.elementAt(0)).getText());
        assertTrue(Clients.all(reg.form, JLabel.class).stream().anyMatch(l -> l.getText().equals("already registered")));
        ((JTextField) reg.fields.elementAt(1)).setText("alicepw");
        Clients.press(w, "send");
        Clients.waitFor("registered", () -> reg.result.getText().equals("Registered with localhost"));
        // The panel is live, so its text is changed on the event thread.
        EventQueue.invokeAndWait(() -> reg.service.setText("conference.localhost"));
        Clients.press(w, "ask");
        Clients.waitFor("the error", () -> reg.result.getText().startsWith("Error: "));
        // A conference service gives no registration, so the result shows the error code and
        // condition after "Error: ".
        assertEquals("Error: 503:service-unavailable", reg.result.getText());
        assertTrue(reg.result.getText().contains("service-unavailable"));
    }
}
