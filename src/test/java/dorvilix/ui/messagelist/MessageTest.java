/*
 * Sends messages between three clients that stay logged in for the whole class. The tests run in a
 * fixed order and share the message lists, so each count depends on the earlier tests. After test
 * 1, bob has 1 entry, carol 1 and alice 2. Test 2 brings alice to 3 and carol to 2, and test 5
 * only counts from the size it finds. send fills a compose window found by its title, and bold
 * reads the unread marking through the table renderer.
 */
package dorvilix.ui.messagelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.Clients;
import dorvilix.ui.E4;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MessageTest {
    static E4 alice;
    static E4 bob;
    static E4 carol;

    @BeforeAll
    static void start() throws Exception {
        alice = Clients.start("alice");
        bob = Clients.start("bob");
        carol = Clients.start("carol");
    }

    @AfterAll
    static void stop() {
        Clients.stop(alice, bob, carol);
    }

    static MessageListPanel list(E4 e4) {
        return e4.mainpanel.mlp;
    }

    static MessagePanel message(E4 e4, int n) {
        // messages holds MessagePanels by position, so the n-th entry is cast back to one.
        return (MessagePanel) list(e4).messages.elementAt(n);
    }

    /**
     * The compose window with that title, filled in and sent.
     */
    static void send(String title, String to, String subject, String text) throws Exception {
        Window w = Clients.window(title);
        NewMessage nm = Clients.all(w, NewMessage.class).get(0);
        if (to != null) nm.recipients.setText(to);
        if (subject != null) nm.subject.setText(subject);
        if (text != null) nm.text.setText(text);
        Clients.press(w, "Send");
        assertFalse(w.isDisplayable());
    }

    /**
     * Builds the renderer component for column 1 of the row on the event thread and reports its
     * font. A bold font marks an unread row, and the empty value matters because only the font is
     * read.
     */
    static boolean bold(E4 e4, int row) throws Exception {
        boolean[] bold = new boolean[1];
        EventQueue.invokeAndWait(() -> {
            MessageListPanel l = list(e4);
            Component c = l.table.getCellRenderer(row, 1).getTableCellRendererComponent(l.table, "", false, false, row, 1);
            bold[0] = c.getFont().isBold();
        });
        return bold[0];
    }

    @Test
    @Order(1)
    void aMessageToTwoIsListedUnreadAtBothAndAsSent() throws Exception {
        Clients.click(list(alice).newmessage);
        // The text mixes &, quotes, < and a literal "&lt;", so any extra escaping or unescaping on
        // the way shows up as a mismatch.
        send("New message", "bob@localhost, carol@localhost", "Plans", "Lunch at 1 & 'a' < b, not &lt;");
        for (E4 e4 : new E4[] { bob, carol }) {
            Clients.waitFor("the message", () -> list(e4).messages.size() == 1);
            MessagePanel m = message(e4, 0);
            assertEquals("alice@localhost/DorviLix", m.from);
            assertEquals("Plans", m.subject);
            assertEquals("Lunch at 1 & 'a' < b, not &lt;", m.text);
            assertEquals("in", m.type);
            assertTrue(bold(e4, 0));
        }
        // The sender keeps one "out" copy per recipient, with from holding the recipient, so two
        // recipients give two entries and the copy for bob comes first.
        assertEquals(2, list(alice).messages.size());
        assertEquals("out", message(alice, 0).type);
        assertEquals("bob@localhost", message(alice, 0).from);
        assertEquals("Lunch at 1 & 'a' < b, not &lt;", message(alice, 1).text);
        // Reply stays disabled until a row is selected. Selecting the row also clears its bold,
        // unread look.
        assertFalse(list(bob).reply.isEnabled());
        EventQueue.invokeAndWait(() -> list(bob).table.setRowSelectionInterval(0, 0));
        assertFalse(bold(bob, 0));
        assertTrue(list(bob).reply.isEnabled() && list(bob).forward.isEnabled() && list(bob).print.isEnabled());
        javax.swing.text.Document shown = message(bob, 0).center.getDocument();
        assertTrue(shown.getText(0, shown.getLength()).contains("Lunch at 1 & 'a' < b, not &lt;"));
    }

    @Test
    @Order(2)
    void replyQuotedAndForwardAreFilledFromTheMessage() throws Exception {
        // A quoted reply takes the full sender address with its resource, puts "Re: " before the
        // subject and ends the body with the quote marker and the original text.
        Clients.click(list(bob).replyquoted);
        NewMessage reply = Clients.all(Clients.window("Reply quoted"), NewMessage.class).get(0);
        assertEquals("alice@localhost/DorviLix", reply.recipients.getText());
        assertEquals("Re: Plans", reply.subject.getText());
        assertTrue(reply.text.getText().endsWith("Original message ---- \n\nLunch at 1 & 'a' < b, not &lt;"));
        send("Reply quoted", null, null, null);
        // Alice's third entry is the reply, after her two sent copies.
        Clients.waitFor("the reply", () -> list(alice).messages.size() == 3);
        assertEquals("Re: Plans", message(alice, 2).subject);
        Clients.click(list(bob).reply);
        assertEquals("", Clients.all(Clients.window("Reply"), NewMessage.class).get(0).text.getText());
        Clients.window("Reply").dispose();
        Clients.click(list(bob).forward);
        // A forward needs a recipient typed in. It puts "Fwd: " before the subject and ends the
        // body with the original text.
        send("Forward", "carol@localhost", null, null);
        Clients.waitFor("the forward", () -> list(carol).messages.size() == 2);
        assertEquals("Fwd: Plans", message(carol, 1).subject);
        assertTrue(message(carol, 1).text.endsWith("Lunch at 1 & 'a' < b, not &lt;"));
    }

    @Test
    @Order(3)
    void recipientsAreCompletedFromTheContacts() throws Exception {
        // Completion draws on alice's own contacts, so the test waits until she is listed there.
        Clients.waitFor("alice knows herself", () -> alice.getContactsFor("alice@localhost").size() == 1);
        // The window is built directly with a throwaway frame, and keyReleased is called by hand
        // without showing anything.
        NewMessage nm = new NewMessage(alice, new javax.swing.JFrame());
        // Each pass overwrites the text, so only the second result is checked: only the part after
        // the last comma is completed, and "bob@localhost, al" becomes "bob@localhost,
        // alice@localhost".
        for (String typed : new String[] { "ali", "bob@localhost, al" }) {
            nm.recipients.setText(typed);
            nm.recipients.setCaretPosition(typed.length());
            nm.keyReleased(new KeyEvent(nm.recipients, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'l'));
        }
        assertEquals("bob@localhost, alice@localhost", nm.recipients.getText());
        nm.recipients.setText("zz");
        // Text with no matching contact is left as it was.
        nm.keyReleased(new KeyEvent(nm.recipients, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Z, 'z'));
        assertEquals("zz", nm.recipients.getText());
    }

    static void key(E4 e4, KeyStroke ks) {
        JComponent mp = e4.mainpanel;
        mp.getActionMap().get(mp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks)).actionPerformed(null);
    }

    @Test
    @Order(4)
    void ctrlNComposesAndF10FillsTheBugReport() throws Exception {
        // Ctrl+N opens a compose window, and Cancel must close it so that no window with that
        // title is found.
        key(alice, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        Clients.press(Clients.window("New message"), "Cancel");
        assertEquals(null, Clients.window("New message"));
        // F10 opens a compose window with the recipient, subject and a question template already
        // filled in.
        key(alice, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        NewMessage bug = Clients.all(Clients.window("Bug report"), NewMessage.class).get(0);
        assertEquals("bugreports@support.example", bug.recipients.getText());
        assertEquals("Bug report", bug.subject.getText());
        assertTrue(bug.text.getText().startsWith("What did you do"));
        Clients.window("Bug report").dispose();
    }

    @Test
    @Order(5)
    void anUndeliverableMessageComesBackAsAnError() throws Exception {
        // The count is taken first because earlier tests have already filled the list.
        int before = list(alice).messages.size();
        Clients.click(list(alice).newmessage);
        send("New message", "nobody@localhost", "Hello", "anyone?");
        // Two entries arrive: the sent copy and then the error answer, which is why the error is
        // at before + 1 and comes from the unreachable address.
        Clients.waitFor("the error", () -> list(alice).messages.size() == before + 2);
        MessagePanel error = message(alice, before + 1);
        assertEquals("nobody@localhost", error.from);
        assertTrue(error.subject.startsWith("Error"));
        assertTrue(error.text.startsWith("Not delivered: 503:service-unavailable"));
    }
}
