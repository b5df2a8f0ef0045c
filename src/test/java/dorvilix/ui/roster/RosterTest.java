/*
 * Roster checks between alice and bob, who are logged in by the parent class for the whole class.
 * The tests run in a fixed order and build on each other. Test 1 adds bob in two groups, test 3
 * adds and removes a second bob resource, test 8 logs bob out, and test 9 deletes him. Every
 * client runs in this one process, so a window found by title may belong to any of them. lines
 * reads the rebuilt view on the event thread, and choose drives the right-click menus by raw mouse
 * events.
 */
package dorvilix.ui.roster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorvilix.ui.Clients;
import dorvilix.ui.E4;
import dorvilix.ui.TwoClients;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RosterTest extends TwoClients {
    @BeforeAll
    static void start() throws Exception {
        showRoster(alice);
    }

    static void showRoster(E4 e4) throws Exception {
        EventQueue.invokeAndWait(() -> e4.mainpanel.displayContactList());
    }

    /**
     * The roster menu's add button, filled in as a user would.
     */
    static void addContact(E4 from, String jid, String nick, String groups, String reason) throws Exception {
        // The roster is shown first because the click waits for the add button to be showing.
        showRoster(from);
        Clients.click(from.getRoster().addContact);
        Window w = Clients.window("Add user to roster");
        // The text fields come in depth-first order as jid, nick, groups and reason, so a change
        // in the dialog's layout would fill the wrong fields.
        List<JTextComponent> fields = Clients.all(w, JTextComponent.class);
        fields.get(0).setText(jid);
        fields.get(1).setText(nick);
        fields.get(2).setText(groups);
        fields.get(3).setText(reason);
        Clients.press(w, "Add");
    }

    /**
     * The lines of jid in the roster view, top down, read on the event thread, which rebuilds the
     * view.
     */
    static List<Contact> lines(E4 e4, String jid) {
        // Every line of the jid is collected, one per group and per resource. Sorting by y gives
        // the on-screen order, because component order need not match it.
        List<Contact> found = new ArrayList<Contact>();
        try {
            EventQueue.invokeAndWait(() -> {
                for (Component c : e4.getRoster().centerpanel.getComponents()) {
                    if (c instanceof Contact && ((Contact) c).jid.equals(jid)) found.add((Contact) c);
                }
                found.sort((a, b) -> a.getY() - b.getY());
            });
        } catch (Exception e) {
            // The checked exceptions of invokeAndWait are wrapped so that lines can be used inside
            // waitFor conditions.
            throw new RuntimeException(e);
        }
        return found;
    }

    /**
     * The first line of jid in the roster view, or null.
     */
    static Contact shown(E4 e4, String jid) {
        List<Contact> found = lines(e4, jid);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    @Order(1)
    void addedContactIsAskedAndAppearsUnderItsGroupWithItsPresence() throws Exception {
        addContact(alice, "bob@localhost", "Bob", "Friends, Work", "it's me, alice");
        // The request shows up in bob's client, and "Yes" accepts it.
        Clients.waitFor("bob is asked", () -> Clients.window("Subscription request") != null);
        Clients.press(Clients.window("Subscription request"), "Yes");
        // shown may still be null while the roster builds, which is why it is checked before show
        // is read.
        Clients.waitFor("bob online at alice", () -> shown(alice, "bob@localhost") != null && shown(alice, "bob@localhost").show.equals("online"));
        Clients.waitFor("bob under both groups", () -> lines(alice, "bob@localhost").size() == 2);
        for (Contact c : lines(alice, "bob@localhost")) {
            assertTrue(c.entrylabel.getText().startsWith("Bob"));
            assertEquals("online", c.show);
        }
        // The lines on screen are the same Contact objects the two groups hold.
        assertTrue(lines(alice, "bob@localhost").containsAll(List.of(alice.getRoster().getGroup("Friends").getContact("bob@localhost"),
                alice.getRoster().getGroup("Work").getContact("bob@localhost"))));
    }

    @Test
    @Order(2)
    void presenceChoiceReachesTheContact() throws Exception {
        // The test expects index 2 of bob's first combo box to set him away.
        EventQueue.invokeAndWait(() -> Clients.all(bob.mainpanel, JComboBox.class).get(0).setSelectedIndex(2));
        Clients.waitFor("bob away", () -> shown(alice, "bob@localhost").show.equals("away"));
        // The second line, which is bob in the other group, must change too.
        assertEquals("away", lines(alice, "bob@localhost").get(1).show);
    }

    @Test
    @Order(3)
    void secondResourceGetsItsOwnLineInEachGroupAndOneRecipient() throws Exception {
        // A second bob login with another resource adds a line per resource in each group: 2
        // groups × 2 resources = 4.
        E4 laptop = Clients.start("bob", "{resource}[Laptop]");
        Clients.waitFor("two entries in each group", () -> lines(alice, "bob@localhost").size() == 4);
        // Entry 0 of the Friends group's menu opens a message with the bare jid, so both resources
        // make one recipient.
        choose(alice.getRoster().getGroup("Friends"), 0);
        assertEquals("bob@localhost", recipients());
        Clients.window("New message").dispose();
        laptop.getJabCon().close();
        Clients.waitFor("one entry in each group", () -> lines(alice, "bob@localhost").size() == 2);
        // Once the laptop logs out, only the DorviLix resource is left in both groups.
        assertEquals("DorviLix", lines(alice, "bob@localhost").get(1).resource);
    }

    @Test
    @Order(4)
    void expandingShowsTheStoredVCard() throws Exception {
        // bob's fields are set directly, and his configuration panel is then shown so that Save,
        // found depth first in the main panel, can be pressed.
        VCard vc = bob.getPersonalVCard();
        vc.firstname.setText("Robert");
        vc.surname.setText("Bobson");
        vc.desc.setText("Builds things");
        vc.url.setText("http://bob.example/");
        vc.phone.setText("555-0101");
        vc.email.setText("bob@example.org");
        BufferedImage photo = new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB);
        vc.foto = photo;
        EventQueue.invokeAndWait(() -> bob.mainpanel.displayConf());
        Clients.press(bob.mainpanel, "Save");
        Contact c = shown(alice, "bob@localhost");
        // A click near the left edge expands the line, which makes alice fetch bob's vCard.
        Clients.click(c, 5, 5, InputEvent.BUTTON1_MASK);
        // The roster's own repaints may fill the labels while the photo is still being decoded;
        // the avatar, set last, shows that the answer has been applied whole.
        Clients.waitFor("the vCard", () -> c.foto != null && c.avatarlabel.getIcon() == c.foto);
        assertEquals("Builds things", c.description.getText());
        assertEquals("http://bob.example/", c.hplabel.getText());
        assertEquals("555-0101", c.phonelabel.getText());
        assertEquals("bob@example.org", c.emaillabel.getText());
        // The name joins the first name and surname with one space.
        assertEquals("Robert Bobson", c.name);
        assertEquals(32, c.foto.getIconWidth());
        assertEquals(80, c.getHeight());
        // The one-pixel shrink makes the line lay out again, and the height is read in a second
        // event-thread task after that. The 64 equals the expanded 80 less the collapsed 16 seen
        // in test 6.
        EventQueue.invokeAndWait(() -> c.setSize(c.getWidth() - 1, 80));
        EventQueue.invokeAndWait(() -> assertEquals(64, c.furtherinfo.getHeight()));
    }

    @Test
    @Order(5)
    void enterOnAContactAndTheChatButtonOpenAChat() throws Exception {
        Contact c = lines(alice, "bob@localhost").get(1);
        // Enter is dispatched straight to the contact line, with no focus needed.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        Clients.waitFor("a chat with bob", () -> alice.getChannelFor("bob@localhost") != null
                && alice.getChannelFor("bob@localhost").isShowing());
        // Showing the roster puts the chat away, which the next check confirms.
        showRoster(alice);
        assertFalse(alice.getChannelFor("bob@localhost").isShowing());
        // Clicks at x = 100 select lines without expanding them. After both clicks, the second
        // line must be the selected one.
        Clients.click(c, 100, 5, InputEvent.BUTTON1_MASK);
        Clients.click(shown(alice, "bob@localhost"), 100, 5, InputEvent.BUTTON1_MASK);
        assertTrue(c.selected);
        assertFalse(shown(alice, "bob@localhost").selected);
        // The new-chat button opens the chat for the selected contact.
        Clients.click(alice.getRoster().newchat);
        assertTrue(alice.getChannelFor("bob@localhost").isShowing());
        showRoster(alice);
        Clients.click(alice.getRoster().newmessage);
        // The message button fills in the selected jid followed by a comma.
        assertEquals("bob@localhost,", Clients.all(Clients.window("New message"), JTextArea.class).get(0).getText());
    }

    @Test
    @Order(6)
    void groupsCollapseAndContactsExpandAll() throws Exception {
        Group friends = alice.getRoster().getGroup("Friends");
        Group work = alice.getRoster().getGroup("Work");
        // Clicking a group header toggles it, and bob disappears only when both of his groups are
        // collapsed.
        Clients.click(friends, 5, 5, InputEvent.BUTTON1_MASK);
        Clients.click(work, 5, 5, InputEvent.BUTTON1_MASK);
        Clients.waitFor("bob hidden in both groups", () -> shown(alice, "bob@localhost") == null);
        Clients.click(work, 5, 5, InputEvent.BUTTON1_MASK);
        Clients.waitFor("bob shown in Work", () -> shown(alice, "bob@localhost") != null);
        Clients.click(friends, 5, 5, InputEvent.BUTTON1_MASK);
        Clients.click(alice.getRoster().collapseAll);
        assertEquals(16, shown(alice, "bob@localhost").getHeight());
        Clients.click(alice.getRoster().expandAll);
        assertEquals(80, shown(alice, "bob@localhost").getHeight());
    }

    /**
     * A right press on the component, released over entry n of the menu that it opens. For a few
     * milliseconds after the menu shows, the toolkit may still report its old place, so the release
     * waits until the toolkit is idle.
     */
    static void choose(Component c, int n) throws Exception {
        // The menu is a separate window, so its place is read after the robot waits for the
        // toolkit, and the release is sent in a second event-thread task.
        Clients.waitFor("the entry shown", c::isShowing);
        Point[] pressed = new Point[1];
        EventQueue.invokeAndWait(() -> {
            Point at = pressed[0] = c.getLocationOnScreen();
            // The press is flagged as the popup trigger, at (10, 5) inside the component.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 10, 5, at.x + 10, at.y + 5, 1, true, 3));
        });
        new Robot().waitForIdle();
        EventQueue.invokeAndWait(() -> {
            Point at = pressed[0];
            // A Contact opens gtp, and anything else is cast to Group for gtpg.
            Window menu = c instanceof Contact ? ((Contact) c).gtp : ((Group) c).gtpg;
            // With L labels in a menu of height H, entry n is taken at the middle of label row n +
            // 1, skipping the first row. For example, L = 4, H = 80 and n = 0 give 80 × 3 / 8 =
            // 30, the middle of the 20–40 row.
            int y = menu.getY() + menu.getHeight() * (2 * n + 3) / (2 * Clients.all(menu, JLabel.class).size());
            // The release's own y is given relative to the component by taking away the press
            // point's screen y.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK, 10, y - at.y, menu.getX() + 10, y, 1, false, 3));
        });
    }

    static String recipients() {
        return Clients.all(Clients.window("New message"), JTextArea.class).get(0).getText();
    }

    @Test
    @Order(7)
    void contactMenuOpensChatsAndMessages() throws Exception {
        Contact c = lines(alice, "bob@localhost").get(1);
        // In the contact menu, entry 1 writes a message, entry 0 opens a chat, and entry 2 (test
        // 9) deletes the contact.
        choose(c, 1);
        assertEquals("bob@localhost", recipients());
        Clients.window("New message").dispose();
        choose(c, 0);
        assertTrue(alice.getChannelFor("bob@localhost").isShowing());
        showRoster(alice);
    }

    @Test
    @Order(8)
    void showOnlineHidesAContactThatLeftAndShowAllShowsItOffline() throws Exception {
        // When bob logs out, his line disappears until show-all makes offline contacts visible,
        // and then it has no resource.
        bob.getJabCon().close();
        Clients.waitFor("bob hidden", () -> shown(alice, "bob@localhost") == null);
        Clients.click(alice.getRoster().showall);
        Clients.waitFor("bob shown offline", () -> shown(alice, "bob@localhost") != null);
        assertEquals("offline", shown(alice, "bob@localhost").show);
        assertEquals("", shown(alice, "bob@localhost").resource);
    }

    @Test
    @Order(9)
    void deleteRemovesTheContact() throws Exception {
        choose(shown(alice, "bob@localhost"), 2);
        // Deleting removes bob from alice's contacts and from the group, and the view follows
        // afterwards.
        Clients.waitFor("bob gone", () -> alice.getContactsFor("bob@localhost").size() == 0);
        assertEquals(null, alice.getRoster().getGroup("Friends").getContact("bob@localhost"));
        Clients.waitFor("bob gone from the view", () -> shown(alice, "bob@localhost") == null);
    }

    @Test
    @Order(10)
    void refusedRequestLeavesAnUngroupedContactWithoutPresence() throws Exception {
        // Two clients of their own keep this test apart from alice and bob, and finally closes
        // them even when the test fails.
        E4 carol = Clients.start("carol");
        E4 dave = Clients.start("dave");
        try {
            // An empty group list puts the contact under General.
            addContact(carol, "dave@localhost", "Dave", "", "hello");
            Clients.waitFor("dave is asked", () -> Clients.window("Subscription request") != null);
            Clients.press(Clients.window("Subscription request"), "No");
            Clients.waitFor("dave refused", () -> "none".equals(((Contact) carol.getContactsFor("dave@localhost").elementAt(0)).subscription)
                    && carol.getRoster().getGroup("General").getContact("dave@localhost") != null);
            // The pause gives any presence time to arrive before the check that dave is not
            // online.
            Thread.sleep(500);
            assertFalse(((Contact) carol.getContactsFor("dave@localhost").elementAt(0)).isOnline());
        } finally {
            carol.getJabCon().close();
            dave.getJabCon().close();
        }
    }
}
