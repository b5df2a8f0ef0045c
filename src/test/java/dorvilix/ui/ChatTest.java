/*
 * Drives the chat panels of two logged-in clients with keys, typed lines and slash commands, in
 * private chat and in a shared conference room. Helpers put text into a panel's field, call its
 * key listener on the event thread, then poll the shown document for the expected text. Tests run
 * in @Order sequence and build on one another: the room joined in test 2 is reused, and clients
 * started inside a test are closed in finally so the room's head counts stay as later tests
 * expect.
 */
package dorvilix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChatTest extends TwoClients {
    static final String ROOM = "lobby@conference.localhost";
    /**
     * A key on the chat's field, as its listener, the chat, gets it.
     */
    static void key(GroupchatPanel gc, int id, int code) throws Exception {
        // The listener is called directly inside invokeAndWait, so the key is handled on the event
        // thread and is finished before the caller goes on; no real keyboard or focus is involved.
        KeyEvent k = new KeyEvent(gc.outgoing, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
        EventQueue.invokeAndWait(() -> {
            if (id == KeyEvent.KEY_PRESSED) gc.keyPressed(k);
            else gc.keyReleased(k);
        });
    }

    /**
     * The line typed into the chat's field and sent with Enter.
     */
    static void type(GroupchatPanel gc, String line) throws Exception {
        EventQueue.invokeAndWait(() -> gc.outgoing.setText(line));
        key(gc, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
    }

    static String text(GroupchatPanel gc) {
        try {
            return gc.doc.getText(0, gc.doc.getLength());
        } catch (Exception e) {
            // The checked exception from getText is wrapped so that the method can be used inside
            // waitFor's lambda.
            throw new RuntimeException(e);
        }
    }

    static void shows(GroupchatPanel gc, String what) throws Exception {
        Clients.waitFor("'" + what + "' in " + gc.name, () -> text(gc).contains(what));
    }

    static GroupchatPanel join(E4 e4) throws Exception {
        EventQueue.invokeAndWait(() -> ((JTextField) e4.mainpanel.conference.getEditor().getEditorComponent()).setText(ROOM));
        Clients.click(e4.mainpanel.joinconf);
        // The channel is looked up right after the click; callers use it at once, so it must
        // already exist by then.
        return e4.getChannelFor(ROOM);
    }

    @Test
    @Order(1)
    void privateChatLinesShowOnBothSides() throws Exception {
        GroupchatPanel a = alice.getPrivateChat("bob@localhost", true, "INITFROMTEST");
        assertTrue(a.isShowing());
        type(a, "hello bob");
        Clients.waitFor("bob's chat", () -> bob.getChannelFor("alice@localhost") != null);
        GroupchatPanel b = bob.getChannelFor("alice@localhost");
        shows(b, "[alice@localhost] hello bob");
        // The receiver sees the sender's bare jid, while the sender's own copy uses the nick
        // alice.
        shows(a, "[alice] hello bob");
        // bob's first chooser entry is expected to be red after the incoming text.
        assertEquals(Color.red, ((JLabel) bob.chooserlabels.elementAt(0)).getForeground());
        type(b, "/me waves");
        shows(a, "* bob@localhost waves");
        // /rot13 is a toggle: the first one makes alice send uryyb rotated, which bob reads as
        // hello, and the second turns it off before /help.
        type(a, "/rot13");
        type(a, "uryyb");
        shows(b, "[alice@localhost] hello");
        type(a, "/rot13");
        type(a, "/help");
        shows(a, "Commands:");
        type(a, "/clear");
        assertEquals("Cleared.\n", text(a));
    }

    @Test
    @Order(2)
    void bothJoinTheRoomAndListEachOther() throws Exception {
        GroupchatPanel a = join(alice);
        Clients.waitFor("alice in the room", () -> a.contacts.size() == 1);
        GroupchatPanel b = join(bob);
        Clients.waitFor("both in the room", () -> a.contacts.size() == 2 && b.contacts.size() == 2);
        type(a, "/list");
        shows(a, "2 in the room:");
        shows(a, " alice is online, bob is online.");
        type(b, "/me waves");
        shows(a, "* bob waves");
        type(a, "hi all");
        shows(b, "[alice] hi all");
        // To alice, a nick change appears as the new nick joining; the wait then checks that the
        // list still has 2 entries, with bobby in and bob out.
        type(b, "/nick bobby");
        shows(a, "bobby has joined");
        Clients.waitFor("bob renamed", () -> a.contacts.size() == 2 && a.isInChannel("bobby") && !a.isInChannel("bob"));
        // Renaming back matters, because the whisper and ignore tests address bob by that nick.
        type(b, "/nick bob");
        Clients.waitFor("bob again", () -> a.contacts.size() == 2 && a.isInChannel("bob"));
    }

    @Test
    @Order(3)
    void theTopicButtonSetsTheSubjectForAll() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        a.subjectLine.setText("Lunch plans");
        Clients.click(a.setTopic);
        Clients.waitFor("the subject at bob", () -> bob.getChannelFor(ROOM).subjectLine.getText().equals("Lunch plans"));
    }

    @Test
    @Order(4)
    void whispersGoToOneOccupantOnly() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        type(a, "/msg bob psst");
        // The text after the nick keeps its leading space, hence ' psst' here and two spaces in
        // bob's line.
        shows(a, "You whispered to bob: ' psst'.");
        // A whisper opens a separate channel keyed by the room jid plus the sender's nick, and the
        // room's own text must not show it.
        Clients.waitFor("the whisper", () -> bob.getChannelFor(ROOM + "/alice") != null);
        shows(bob.getChannelFor(ROOM + "/alice"), "[alice]  psst");
        assertFalse(text(bob.getChannelFor(ROOM)).contains("psst"));
        type(a, "/msg nobody hi");
        shows(a, "nobody is not in this room.");
    }

    @Test
    @Order(5)
    void ignoredNicksAreNotShown() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        // /ignore toggles: the first call announces it to the room, and the second call further
        // down lifts it, after which bob's text shows again.
        type(a, "/ignore bob");
        shows(bob.getChannelFor(ROOM), "* alice ignores bob.");
        type(bob.getChannelFor(ROOM), "secret");
        shows(a, "bob said something (ignored).");
        assertFalse(text(a).contains("secret"));
        type(a, "/ignore bob");
        type(bob.getChannelFor(ROOM), "heard again");
        shows(a, "[bob] heard again");
    }

    @Test
    @Order(6)
    void versionAsksTheOccupantsClient() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        type(a, "/version bob");
        shows(a, ROOM + "/bob uses: \nName:    DorviLix\nOS:      " + System.getProperty("os.name") + "\nVersion: 2.7");
        // /autoversion toggles asking each new occupant for its version; carol's join triggers one
        // query, and the last call turns it off.
        type(a, "/autoversion");
        E4 carol = Clients.start("carol");
        try {
            join(carol);
            shows(a, ROOM + "/carol uses:");
        } finally {
            // Closing carol's connection takes her out of the room so that later head counts hold.
            carol.getJabCon().close();
        }
        type(a, "/autoversion");
    }

    /**
     * The images shown in a chat's text.
     */
    static int icons(GroupchatPanel gc) {
        int n = 0;
        StyledDocument doc = gc.incoming.getStyledDocument();
        for (int i = 0; i < doc.getLength(); i++) {
            Element e = doc.getCharacterElement(i);
            // If an icon run spans several characters, counting only at the run's start offset
            // counts each image once; for example, a run over offsets 10 to 11 counts at i = 10
            // only.
            if (StyleConstants.getIcon(e.getAttributes()) != null && e.getStartOffset() == i) n++;
        }
        return n;
    }

    @Test
    @Order(7)
    void pushedPicturesAndSnapshotsShowAtTheOthers() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        GroupchatPanel b = bob.getChannelFor(ROOM);
        List<Boolean> onEventThread = new ArrayList<Boolean>();
        // Every insertion into bob's document records whether it ran on the event thread; the last
        // assertion requires that all of them did.
        b.doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onEventThread.add(EventQueue.isDispatchThread());
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        String url = getClass().getResource("/gfx/default/no_avatar.gif").toString();
        type(a, "/pic " + url);
        shows(b, "% alice shows the picture " + url);
        Clients.waitFor("the picture", () -> b.pl.getIcon() != null && b.pl.getIcon().getIconWidth() == 64);
        // /catchurl toggles URL catching: while it is off, bob gets only a notice for the next
        // picture, and the second call turns it back on.
        type(b, "/catchurl");
        type(a, "/pic " + url);
        shows(b, "A picture was pushed, but URL catching is off.");
        type(b, "/catchurl");
        // With /capture on, alice's next line carries a snapshot, which shows in bob's text as the
        // single icon counted below.
        type(a, "/capture");
        type(a, "look at me");
        shows(b, "[alice] look at me");
        assertEquals(1, icons(b));
        type(a, "/capture");
        assertFalse(onEventThread.contains(false));
    }

    @Test
    @Order(8)
    void tabCompletesANick() throws Exception {
        GroupchatPanel a = alice.getChannelFor(ROOM);
        EventQueue.invokeAndWait(() -> a.outgoing.setText("hello bo"));
        // Focus traversal keys are off on the field, so Tab reaches the chat's listener instead of
        // moving focus.
        assertFalse(a.outgoing.getFocusTraversalKeysEnabled());
        key(a, KeyEvent.KEY_PRESSED, KeyEvent.VK_TAB);
        assertEquals("hello bob: ", a.outgoing.getText());
    }

    @Test
    @Order(9)
    void theQuickChooserBringsAChatBackAndMarksNewText() throws Exception {
        GroupchatPanel chat = alice.getChannelFor("bob@localhost");
        JLabel entry = (JLabel) alice.chooserlabels.elementAt(alice.indexOfChooser(chat));
        assertEquals("bob", entry.getText());
        assertFalse(chat.isShowing());
        type(bob.getChannelFor("alice@localhost"), "are you there?");
        Clients.waitFor("the mark", () -> entry.getForeground().equals(Color.red));
        Clients.click(entry);
        assertTrue(chat.isShowing());
        assertEquals(Color.black, entry.getForeground());
    }

    @Test
    @Order(10)
    void theLeaveButtonLeavesTheRoom() throws Exception {
        GroupchatPanel room = alice.getChannelFor(ROOM);
        // The room is made the selected panel on the event thread before its leave button is
        // clicked.
        EventQueue.invokeAndWait(() -> room.selected());
        Clients.click(room.leave);
        shows(room, "*** You left ***");
        Clients.waitFor("alice gone at bob", () -> bob.getChannelFor(ROOM).contacts.size() == 1);
        shows(bob.getChannelFor(ROOM), "*** alice is offline");
    }

    @Test
    @Order(11)
    void roomsAreJoinedAtLoginAndByFunctionKeys() throws Exception {
        // The extra setting makes dave join the room at login, where he finds bob, which gives a
        // count of 2.
        E4 dave = Clients.start("dave", "{autojoinroom}[" + ROOM + "]");
        try {
            Clients.waitFor("dave in the room", () -> dave.getChannelFor(ROOM) != null && dave.getChannelFor(ROOM).contacts.size() == 2);
            dave.setRoom2("kitchen@conference.localhost");
            JComponent mp = dave.mainpanel;
            // The F6 binding from the main panel's focused-window input map is looked up and its
            // action run directly with a null event, which joins the room set by setRoom2.
            mp.getActionMap().get(mp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0))).actionPerformed(null);
            Clients.waitFor("dave in the kitchen", () -> dave.getChannelFor("kitchen@conference.localhost").contacts.size() == 1);
        } finally {
            dave.getJabCon().close();
        }
    }

    @Test
    @Order(12)
    void floatingChatsCloseWithEscapeAndQuit() throws Exception {
        E4 erin = Clients.start("erin", "{floating}[true]");
        try {
            GroupchatPanel room = join(erin);
            assertNotNull(room.frame);
            Clients.waitFor("erin in the room", () -> room.contacts.size() == 2);
            // Releasing Escape disposes the frame, drops the channel and removes its chooser
            // entry, giving index -1, and the room is left, as bob's count shows.
            key(room, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE);
            assertFalse(room.frame.isDisplayable());
            assertNull(erin.getChannelFor(ROOM));
            assertEquals(-1, erin.indexOfChooser(room));
            Clients.waitFor("erin gone at bob", () -> bob.getChannelFor(ROOM).contacts.size() == 1);
            GroupchatPanel chat = erin.getPrivateChat("bob@localhost", true, "INITFROMTEST");
            type(chat, "/quit");
            assertNull(erin.getChannelFor("bob@localhost"));
        } finally {
            erin.getJabCon().close();
        }
    }

    /**
     * The room answers the join request, and an answer without a sender, the server's own, is
     * handled as well.
     */
    @Test
    @Order(13)
    void theJoinRequestIsAnsweredAndAnswersWithoutSenderAreHandled() throws Exception {
        GroupchatPanel b = bob.getChannelFor(ROOM);
        List<dorvilix.xmpp.Element> answers = Clients.iqs(bob, "JOINROOM", "OWNROSTER");
        b.joinRoom();
        // Sent without a to attribute, the roster request is answered by the server itself, and
        // that answer has no from.
        bob.getJabCon().rawSend("<iq type='get' id='OWNROSTER'><query xmlns='jabber:iq:roster'/></iq>");
        Clients.waitFor("both answers", () -> answers.size() == 2);
        for (dorvilix.xmpp.Element iq : answers) {
            if (iq.getAttr("id").equals("JOINROOM")) assertEquals(ROOM, iq.getAttr("from"));
            else assertNull(iq.getAttr("from"));
            // Each answer is handed to the room panel, which has to cope with a missing from as
            // well as the room's own.
            b.handle(iq);
        }
    }
}
