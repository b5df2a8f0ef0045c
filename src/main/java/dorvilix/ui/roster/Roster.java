/*
 * Shows a contact roster as a Swing panel: a 16-pixel toolbar of image buttons sits above a scroll
 * pane, and the panel inside the scroll pane is laid out by hand. Each call to paint rebuilds that
 * inner panel. It flattens the Group objects in groups, together with the contacts that pass the
 * filter, into one list, sizes the panel for scrolling and stacks the rows from top to bottom. The
 * toolbar buttons switch online-only filtering, open windows for adding a user, a new message or
 * private chats, and change the collapse state of contacts. The filter buttons call repaint, which
 * leads back into the rebuild. Resizing places the buttons and the scroll pane again, and
 * deleteFromRoster sends a roster removal through the connection from p.
 */
package dorvilix.ui.roster;

import dorvilix.ui.E4;
import dorvilix.ui.GroupchatPanel;
import dorvilix.ui.ImageButton;
import dorvilix.ui.messagelist.NewMessage;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Roster extends JPanel implements ComponentListener {
    E4 p;
    Panel lp; //left panel
    Panel rp; //right panel

    public JScrollPane jsp;

    Panel rostermenu;
    Color back;

    JPanel centerpanel;
    JPanel northpanel;

    GridBagLayout centerlayout = new GridBagLayout();


    ImageButton addContact;
    ImageButton delContact;
    ImageButton newmessage;
    ImageButton newchat;
    ImageButton showonline;
    ImageButton showall;
    ImageButton expandAll;
    ImageButton collapseAll;

    Image bg;

    /**
     * When true, rebuildRoster counts and shows only contacts whose isOnline is true. The
     * constructor sets it to true at the end, which matches showonline starting disabled.
     */
    boolean onlineonly = false;

    /**
     * Set by clear and reset at the end of rebuildRoster. Rows are added to centerpanel only while
     * it is true.
     */
    boolean cleared = true;
    /**
     * True only while paint is rebuilding, so rebuildRoster does not call repaint from inside a
     * paint.
     */
    boolean updaterepaint = false;

    /**
     * Group objects in display order. getGroup appends to it and rebuildRoster reads it.
     */
    public Vector groups = new Vector();

    public Roster(E4 p) {
        this.p = p;
        this.back = p.getColor("RosterBackground");
        this.setBackground(back);
        setLayout(new BorderLayout());

        String rootdir = "gfx/" + p.getSkin() + "/";

        bg = p.getPreloader().getImage(rootdir + "bgrostermenu.gif");
        northpanel = new JPanel();
        northpanel.setSize(300, 16);
        northpanel.setBackground(p.getColor("RosterMenuBackground"));
        northpanel.setLayout(null);

        showall = new ImageButton(p, rootdir + "roster_showall.gif", rootdir + "roster_showall_roll.gif", rootdir + "roster_showall_press.gif", rootdir + "roster_showall_dis.gif", "");
        showonline = new ImageButton(p, rootdir + "roster_showonline.gif", rootdir + "roster_showonline_roll.gif", rootdir + "roster_showonline_press.gif", rootdir + "roster_showonline_dis.gif", "");

        // The button for the active filter is disabled and the other is enabled. The repaint then
        // reaches paint, which rebuilds the rows with the new filter.
        showonline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                showonlinepressed();
                onlineonly = true;
                repaint();
            }
        });

        showall.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                showallpressed();
                onlineonly = false;
                repaint();
            }
        });

        showall.setEnabled(true);
        showonline.setEnabled(false);

        northpanel.add(showonline);
        northpanel.add(showall);

        addContact = new ImageButton(p, rootdir + "roster_addcontact.gif", rootdir + "roster_addcontact_roll.gif", rootdir + "roster_addcontact_press.gif", rootdir + "roster_addcontact_dis.gif", "");
        northpanel.setLayout(null);
        northpanel.add(addContact);

        addContact.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                openAddUser();
            }
        });

        newmessage = new ImageButton(p, rootdir + "roster_newmessage.gif", rootdir + "roster_newmessage_roll.gif", rootdir + "roster_newmessage_press.gif", rootdir + "roster_newmessage_dis.gif", "");
        northpanel.add(newmessage);

        newmessage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                openNewMessage();
            }
        });

        newchat = new ImageButton(p, rootdir + "roster_newchat.gif", rootdir + "roster_newchat_roll.gif", rootdir + "roster_newchat_press.gif", rootdir + "roster_newchat_dis.gif", "");
        newchat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                openNewChat();
            }
        });
        northpanel.add(newchat);

        // The other buttons are added to northpanel after this call, which still shows them
        // because the panel object is shared.
        add(northpanel, "North");

        collapseAll = new ImageButton(p, rootdir + "roster_vcardcollapseall.gif", rootdir + "roster_vcardcollapseall_roll.gif", rootdir + "roster_vcardcollapseall_press.gif", rootdir + "roster_vcardcollapseall_dis.gif", "");
        collapseAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                collapseAll();
            }
        });
        northpanel.add(collapseAll);

        expandAll = new ImageButton(p, rootdir + "roster_vcardexpandall.gif", rootdir + "roster_vcardexpandall_roll.gif", rootdir + "roster_vcardexpandall_press.gif", rootdir + "roster_vcardexpandall_dis.gif", "");
        expandAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent a) {
                expandAll();
            }
        });

        northpanel.add(collapseAll);
        northpanel.add(expandAll);

        centerpanel = new JPanel();
        centerpanel.setLayout(null);
        centerpanel.setBorder(null);
        centerpanel.setBackground(p.getColor("RosterBackground"));

        // Horizontal scrolling is turned off, so each row is sized to the roster's own width.
        jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.getViewport().add(centerpanel);

        jsp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.black));
        jsp.setBackground(p.getColor("RosterBackground"));
        jsp.setBounds(0, 16, getWidth(), getHeight() - 16);

        // With no constraint, BorderLayout puts the scroll pane in its center region.
        add(jsp);

        onlineonly = true;
        addComponentListener(this);
        // The event argument is never read, so passing null places the toolbar and the scroll pane
        // straight away.
        componentResized(null);
    }


    public void showonlinepressed() {
        showall.setEnabled(true);
        showonline.setEnabled(false);

    }

    public void showallpressed() {
        showonline.setEnabled(true);
        showall.setEnabled(false);
    }


    public void handle(Element element) {
    }



    //removes all contacts and group names from the center panel
    public void clear() {
        centerpanel.removeAll();
        cleared = true;
    }

    //rebuilds the entire roster, organizes the groups first, then adds their subsequent contacts
    public void rebuildRoster() {
        // clear removes every row component and sets cleared, so all rows below are added again on
        // each rebuild.
        clear();

        // Flat display list: a group header, then its visible contacts, then the next group.
        Vector tc = new Vector();

        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.elementAt(i);
            tc.addElement(g);

            boolean groupempty = true;

            for (int j = 0; j < g.contacts.size(); j++) {
                Contact c = (Contact) g.contacts.elementAt(j);

                // The flag named groupchat stays true unless a channel of type "groupchat" exists
                // for this jid, so contacts with such a channel add no rows.
                GroupchatPanel ch = p.getChannelFor(c.jid);
                boolean groupchat = true;
                if (ch != null) {
                    if (ch.type.equals("groupchat"))
                        groupchat = false;
                }

                if (groupchat) {
                    //one contact entry per resource of the jid, the lines that this group holds
                    Vector c2 = p.getContactsFor(c.jid);
                    for (int k = 0; k < c2.size(); k++) {
                        Contact c3 = (Contact) c2.elementAt(k);
                        // Only entries that belong to this group are used, and an entry already in
                        // tc is skipped. This stops one resource from showing twice when several
                        // of the group's contacts share a jid.
                        if (!g.contacts.contains(c3) || tc.contains(c3)) continue;
                        if (onlineonly) {
                            if (c3.isOnline()) {
                                // A collapsed group still counts as non-empty, so its header is
                                // shown without any contact rows.
                                if (!g.collapsed)
                                    tc.addElement(c3);
                                groupempty = false;
                            }
                        } else {
                            if (!g.collapsed) {
                                tc.addElement(c3);
                            }
                            groupempty = false;
                        }
                    }
                }
            }

            // A header with nothing counted under it is dropped. Under online-only, a group with
            // no online members disappears.
            if (groupempty) {
                tc.removeElement(g);
            }
        }

        //Size the entire panel (for scroll)
        int neededheight = 0;
        // Headers take their height plus 2 and contacts their height plus 1. For example, a
        // 20-pixel group with two 18-pixel contacts needs 22 + 19 + 19 = 60.
        for (int i = 0; i < tc.size(); i++) {
            RosterElement e = (RosterElement) tc.elementAt(i);
            if (e.getType().equals("group")) {
                neededheight += e.getHeight() + 2;
            } else
                neededheight += e.getHeight() + 1;
        }

        // The preferred height is what lets the scroll pane work out its scroll range, because
        // centerpanel has no layout manager.
        centerpanel.setPreferredSize(new Dimension(getWidth(), neededheight));

        //Layout panel vertically
        int vsofar = 0;
        for (int i = 0; i < tc.size(); i++) {
            RosterElement e = (RosterElement) tc.elementAt(i);

            if (e.getType().equals("group")) {
                Group group = (Group) e;
                if (cleared) {
                    group.update();
                    centerpanel.add(group);
                    // The header sits 1 pixel below the running offset, inside the 2 extra pixels
                    // counted for it above.
                    group.setBounds(0, vsofar + 1, getWidth(), group.getHeight());
                }

                vsofar += group.getHeight() + 2;
            }

            if (e.getType().equals("contact")) {
                Contact contactEntry = (Contact) e;

                if (cleared) {
                    contactEntry.update();
                    centerpanel.add(contactEntry);
                    contactEntry.setBounds(0, vsofar, getWidth(), contactEntry.getHeight());
                }

                vsofar += contactEntry.getHeight() + 1;


            }
        }

        jsp.revalidate();

        cleared = false;

        // Skipped while paint is running, because a repaint from inside paint would schedule
        // another rebuild.
        if (updaterepaint == false)
            repaint();
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //                                  PAINTERS

    public void update(Graphics g) {
        // Draws the children first, then tiles the background image across the top. For example, a
        // width of 250 with a 100-pixel image gives 250/100+1 = 3 copies at x = 0, 100 and 200. A
        // zero image width throws ArithmeticException, which the empty catch swallows.
        super.paint(g);

        try {
            if (bg != null) {
                int w = bg.getWidth(null);
                int times = getWidth() / w + 1;
                for (int i = 0; i < times; i++)
                    g.drawImage(bg, i * bg.getWidth(null), 0, null);
            }
        } catch (Exception e) {
        }

        addContact.repaint();
        newmessage.repaint();
        newchat.repaint();
        showonline.repaint();
        showall.repaint();
        expandAll.repaint();
        collapseAll.repaint();
    }

    /**
     * Each paint first rebuilds the rows and places the toolbar again, then draws through update.
     */
    public void paint(Graphics g) {
        updaterepaint = true;
        rebuildRoster();
        componentResized(null);
        updaterepaint = false;

        this.update(g);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////


    public void openAddUser() {
        new AddUserFrame(p);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public void componentResized(ComponentEvent c) {

        // The buttons are placed left to right from x = 0, each one at its own current size, and
        // the scroll pane fills everything below the first 16 pixels.
        northpanel.setBounds(0, 0, getWidth(), 16);

        int x = 0;
        int y = 0;

        showonline.setBounds(x, y, showonline.getWidth(), showonline.getHeight());
        x += showonline.getWidth();
        showall.setBounds(x, y, showall.getWidth(), showall.getHeight());
        x += showall.getWidth();

        addContact.setBounds(x, y, addContact.getWidth(), addContact.getHeight());
        x += addContact.getWidth();

        newmessage.setBounds(x, y, newmessage.getWidth(), newmessage.getHeight());
        x += newmessage.getWidth();

        newchat.setBounds(x, y, newchat.getWidth(), newchat.getHeight());
        x += newchat.getWidth();

        expandAll.setBounds(x, y, expandAll.getWidth(), expandAll.getHeight());
        x += expandAll.getWidth();

        collapseAll.setBounds(x, y, collapseAll.getWidth(), collapseAll.getHeight());
        x += collapseAll.getWidth();

        jsp.setBounds(0, 16, getWidth(), getHeight() - 16);
        jsp.revalidate();
    }

    /**
     * These three ComponentListener methods are empty, so only resizing changes the layout.
     */
    public void componentMoved(ComponentEvent c) {
    }

    public void componentShown(ComponentEvent c) {
    }

    public void componentHidden(ComponentEvent c) {
    }

    ///////////////////////////////////////////////////////////////////////////////////


    //////////////////////////  roster interface  /////////////////////////////////////

    public Group getGroup(String groupname) {
        // Names are compared with equals, which is case-sensitive. If no name matches, a new Group
        // is created and appended, so the method never returns null.
        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.elementAt(i);
            if (g.getName().equals(groupname))
                return g;
        }

        Group g = new Group(p);
        g.setName(groupname);
        groups.addElement(g);
        return g;
    }

    public void openNewMessage() {

        //Get the selected recipients
        String tojid = "";
        // Every selected contact adds its jid followed by a comma. Two selections give "a,b," with
        // a trailing comma, and no selection gives an empty string.
        for (int i = 0; i < p.getContacts().size(); i++) {
            Contact c = (Contact) (p.getContacts()).elementAt(i);
            if (c.selected)
                tojid += c.jid + ",";
        }

        // The window title comes from language parameter "22".
        JFrame nft = new JFrame(p.languagemanager.getParameter("22"));

        NewMessage nf = new NewMessage(p, nft, tojid, "", "");

        nft.getContentPane().add(nf);
        nft.setSize(300, 400);
        nft.setVisible(true);
    }

    public void openNewChat() {
        for (int i = 0; i < p.getContacts().size(); i++) {
            Contact c = (Contact) (p.getContacts()).elementAt(i);
            if (c.selected)
                p.getPrivateChat(c.jid, true, "INITFROMROSTER" + Math.random());
        }
    }

    public void setStatus(String jid, String status) {

    }

    public void setShow(String jid, String show) {

    }

    public void deleteFromRoster(String jido) {
        // Sends an iq set to the jabber:iq:roster namespace with subscription='remove' for the
        // jid. The jid is passed through Element.escape before it goes inside the single-quoted
        // attribute.
        p.getJabCon().rawSend("<iq type='set' id='" + p.getJabCon().nextId() + "'><query xmlns='jabber:iq:roster'><item jid='"
                + Element.escape(jido) + "' subscription='remove'/></query></iq>");
    }

    public void collapseAll() {
        // Applies to every contact from p, or only to online ones in online-only mode. This method
        // passes false to setCollapsed and expandAll passes true. Each contact calls update
        // itself, and the roster is not rebuilt here.
        Vector con = p.getContacts();
        for (int i = 0; i < con.size(); i++) {
            Contact c = (Contact) con.elementAt(i);
            if (onlineonly) {
                if (c.isOnline()) {
                    c.setCollapsed(false);
                    c.update();
                }
            } else {
                c.setCollapsed(false);
                c.update();
            }
        }
    }

    public void expandAll() {
        Vector con = p.getContacts();
        for (int i = 0; i < con.size(); i++) {
            Contact c = (Contact) con.elementAt(i);
            if (onlineonly) {
                if (c.isOnline()) {
                    c.setCollapsed(true);
                    c.update();
                }
            } else {
                c.setCollapsed(true);
                c.update();
            }
        }
    }
}
