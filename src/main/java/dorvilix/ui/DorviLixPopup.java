package dorvilix.ui;

import dorvilix.ui.messagelist.NewMessage;
import dorvilix.ui.roster.Contact;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The menu a right press on a contact opens at the pointer: a title line, then Chat, Message and
 * Delete. Releasing the press over an entry runs it; released over the title the menu stays open
 * for a click; released elsewhere it closes.
 */
public class DorviLixPopup extends JWindow implements MouseListener {
    E4 p;
    Contact contact;
    int entries;

    public DorviLixPopup(E4 p) {
        this.p = p;
    }

    public void displayContactPopupMenu(Contact c, int x, int y) {
        contact = c;
        display(c.jid, new String[] { "Chat", "Message", "Delete" }, x, y);
    }

    void display(String title, String[] labels, int x, int y) {
        entries = labels.length;
        JPanel panel = new JPanel(new GridLayout(entries + 1, 1));
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        JLabel head = new JLabel(" " + title + " ");
        head.setFont(p.getStandardFont());
        head.setOpaque(true);
        head.setBackground(p.getColor("GroupBack"));
        panel.add(head);
        for (int i = 0; i < entries; i++) {
            JLabel entry = new JLabel(" " + labels[i]);
            entry.setFont(p.getStandardFont());
            panel.add(entry);
        }
        getContentPane().add(panel);
        pack();
        setLocation(x, y);
        setVisible(true);
    }

    /**
     * The release of the press that opened the menu, in the coordinates of any component.
     */
    public void off(MouseEvent e) {
        choose(new Point(e.getXOnScreen() - getX(), e.getYOnScreen() - getY()));
    }

    void choose(Point at) {
        int row = at.y * (entries + 1) / Math.max(getHeight(), 1) - 1;
        if (at.x < 0 || at.x >= getWidth() || at.y < 0 || row >= entries) {
            dispose();
        } else if (row >= 0) {
            dispose();
            run(row);
        }
    }

    void run(int entry) {
        if (entry == 0) p.getPrivateChat(contact.jid, true, "INITFROMROSTER" + Math.random());
        if (entry == 1) newMessage(contact.jid);
        if (entry == 2) p.getRoster().deleteFromRoster(contact.jid);
    }

    void newMessage(String to) {
        JFrame nft = new JFrame(p.languagemanager.getParameter("22"));
        nft.getContentPane().add(new NewMessage(p, nft, to, "", ""));
        nft.setSize(300, 400);
        nft.setVisible(true);
    }

    public void mouseReleased(MouseEvent e) {
        choose(e.getPoint());
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
