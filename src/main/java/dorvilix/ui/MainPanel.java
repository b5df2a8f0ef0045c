/*
 * Builds the client's main window panel: a row of skin-image menu buttons at the top, a swappable
 * content area in the middle, and a conference-join bar and presence selector at the bottom.
 * Button presses, function-key shortcuts and the display methods all funnel through
 * actionPerformed, which swaps the content area's single child and tracks the current button in
 * active. componentResized does all positioning by hand, since the panel and the content area use
 * no layout manager. Room joins parse a room@server/nick string and send presence through the
 * connection object from E4. The presence selector's item listener maps the chosen entry to a
 * presence status.
 */
package dorvilix.ui;

import dorvilix.ui.about.AboutPanel;
import dorvilix.ui.about.aboutscroller;
import dorvilix.ui.browser.BrowserMain;
import dorvilix.ui.conf.ConfigurationPanel;
import dorvilix.ui.messagelist.MessageListPanel;
import dorvilix.ui.messagelist.NewMessage;
import dorvilix.ui.news.NewsPanel;
import dorvilix.ui.roster.Roster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MainPanel extends JPanel implements ComponentListener, ActionListener, KeyListener {

    /**
     * Shared application object; supplies the skin, colours, fonts, language strings, roster and
     * the connection.
     */
    E4 p;
    Panel popuppanel = new Panel();
    Roster ros;
    ConfigurationPanel cp;
    NewsPanel np;
    Image bg;
    Image pos;
    ImageButton main;
    ImageButton roster;
    ImageButton conf;
    ImageButton service;
    ImageButton stocks;
    ImageButton about;
    JComboBox presence = new JComboBox<>();
    JComboBox conference = new JComboBox<>();
    JPanel conferencepanel = new JPanel();
    /**
     * Thin strip drawn with the menu background image between the content area and the conference
     * bar.
     */
    public PlaceholderPanel placeholder;
    ImageButton joinconf;
    AboutPanel aboutpanel;
    aboutscroller scroller;
    /**
     * Button of the view now shown; it is kept disabled so it cannot be pressed again, and is null
     * after setSwapPanel shows an unrelated view.
     */
    ImageButton active;
    /**
     * Content area; every view switch empties it and adds exactly one child, which
     * componentResized stretches to fill it.
     */
    JPanel swappanel;
    public MessageListPanel mlp;

    public MainPanel(E4 pp) {
        System.out.println("in main constructor. ");
        p = pp;

        System.out.println("in main constructor 2. ");

        // The content panels are built before the buttons so that setToMain, near the end of the
        // constructor, has a message list to show.
        mlp = new MessageListPanel(p);

        System.out.println("in main constructor 3. ");

        ros = p.getRoster();

        System.out.println("in main constructor 4. ");

        cp = new ConfigurationPanel(p);

        System.out.println("in main constructor 5. ");

        np = new NewsPanel(p);

        System.out.println("in main constructor 6. ");

        // Every image path below is resolved under the current skin's folder, so each skin must
        // provide every named image, including the roll, press and disabled variants.
        String prefix = "gfx/" + p.getSkin() + "/";

        System.out.println("in main constructor 7. ");
        main = new ImageButton(p, prefix + "main.gif", prefix + "main_roll.gif", prefix + "main_press.gif", prefix + "main_dis.gif", "main");
        roster = new ImageButton(p, prefix + "roster.gif", prefix + "roster_roll.gif", prefix + "roster_press.gif", prefix + "roster_dis.gif", "roster");
        conf = new ImageButton(p, prefix + "conf.gif", prefix + "conf_roll.gif", prefix + "conf_press.gif", prefix + "conf_dis.gif", "conf");
        service = new ImageButton(p, prefix + "service.gif", prefix + "service_roll.gif", prefix + "service_press.gif", prefix + "service_dis.gif", "service");
        about = new ImageButton(p, prefix + "about.gif", prefix + "about_roll.gif", prefix + "about_press.gif", prefix + "about_dis.gif", "about");
        stocks = new ImageButton(p, prefix + "stocks.gif", prefix + "stocks_roll.gif", prefix + "stocks_press.gif", prefix + "stocks_dis.gif", "stocks");
        bg = p.getPreloader().getImage(prefix + "menubg.gif");
        aboutpanel = new AboutPanel(p);
        System.out.println("Buttons constructed.");
        // Null layout: nothing is placed until componentResized sets explicit bounds.
        this.setLayout(null);
        this.setOpaque(false);
        this.setBackground(p.getColor("BackgroundMainMenuBar"));
        placeholder = new PlaceholderPanel(bg);
        placeholder.setBackground(p.getColor("placeholder"));
        this.add(placeholder);
        placeholder.setLayout(null);
        this.add(main);
        main.addActionListener(this);

        this.add(roster);
        roster.addActionListener(this);

        this.add(conf);
        conf.addActionListener(this);

        this.add(service);
        service.addActionListener(this);

        this.add(about);
        about.addActionListener(this);

        this.add(stocks);
        stocks.addActionListener(this);

        swappanel = new JPanel();
        swappanel.setBackground(new Color(200, 200, 100));
        this.add(swappanel);
        System.out.println("Buttons initialized.");
        //Presence panel stuff...
        presence.setRenderer(new ListEntryPresenceRenderer(p));
        // Each entry is one string: an image path, a ';', then a localized label; the item
        // listener further down reads only the label part.
        presence.addItem(prefix + "status_chat.gif;" + p.languagemanager.getParameter("31"));
        presence.addItem(prefix + "status_online.gif;" + p.languagemanager.getParameter("32"));
        presence.addItem(prefix + "status_away.gif;" + p.languagemanager.getParameter("33"));
        presence.addItem(prefix + "status_dnd.gif;" + p.languagemanager.getParameter("34"));
        presence.addItem(prefix + "status_xa.gif;" + p.languagemanager.getParameter("35"));
        presence.setBackground(p.getColor("PresenceBack"));
        presence.setFont(p.getStandardFont());
        presence.setBorder(null);
        this.add(presence);
        System.out.println("presence added.");
        presence.addItemListener(new comboItemListener(p));


        //Conference panel stuff...
        conferencepanel.setLayout(new BorderLayout());
        conferencepanel.setBackground(p.getColor("PresenceBack"));
        conferencepanel.setBorder(null);

        // An empty autojoin room falls back to a fixed default room as the first and preselected
        // entry.
        if (p.autojoinroom.equals(
                "")) {
            conference.addItem("jdev@conference.jabber.org");

        } else {
            conference.addItem(p.autojoinroom);

        }


        // Editable so users can type any room@server, optionally with /nick; joinpressed reads the
        // typed text.
        conference.setEditable(true);
        conference.setFont(p.getStandardFont());

        conferencepanel.add(conference, BorderLayout.CENTER);
        // Given an empty action command and its own listener, so its presses never reach this
        // class's actionPerformed.
        joinconf = new ImageButton(p, prefix + "button_joinconf.gif", prefix + "button_joinconf_roll.gif", prefix + "button_joinconf_press.gif", prefix + "button_joinconf_dis.gif", "");
        joinconf.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                joinpressed();
            }
        });

        conferencepanel.add(joinconf, BorderLayout.EAST);
        this.add(conferencepanel);
        System.out.println("conf added.");

        // Called once by hand because the component listener is not yet registered; width and
        // height may still be zero here, and the next real resize places everything again.
        componentResized(null);

        System.out.println("comp resized 1.");

        // setToMain disables the main button and fills the content area with the message list.
        setToMain();

        System.out.println("set to main.");

        addComponentListener(this);

        /* register the function-key and ctrl-N keystroke actions */

        KeyStroke f1KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false);
        AbstractAction f1Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                displayMessageList();
            }
        };
        // All keystrokes below are bound with WHEN_IN_FOCUSED_WINDOW, so they fire whenever this
        // window has focus, whichever child component holds it.
        KeyStroke f2KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false);
        AbstractAction f2Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                displayContactList();
            }
        };

        KeyStroke f3KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, false);
        AbstractAction f3Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                displayConf();
            }
        };

        KeyStroke f4KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, false);
        AbstractAction f4Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                displayAbout();
            }
        };


        KeyStroke f5KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false);
        AbstractAction f5Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                joinRoom1();
            }
        };

        KeyStroke f6KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false);
        AbstractAction f6Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                joinRoom2();
            }
        };

        KeyStroke f7KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, false);
        AbstractAction f7Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                joinRoom3();
            }
        };

        KeyStroke f8KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false);
        AbstractAction f8Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                joinRoom4();
            }
        };

        KeyStroke f9KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, false);
        // F9 has no effect beyond printing a line.
        AbstractAction f9Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                System.out.println("add a buddy.");
            }
        };

        KeyStroke f10KeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false);
        AbstractAction f10Action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                sendBugReport();
            }
        };






        KeyStroke ctrlNKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false);
        AbstractAction ctrlNAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                startNewMessage();
            }
        };


        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f1KeyStroke, "F1");
        getActionMap().put("F1", f1Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f2KeyStroke, "F2");
        getActionMap().put("F2", f2Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f3KeyStroke, "F3");
        getActionMap().put("F3", f3Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f4KeyStroke, "F4");
        getActionMap().put("F4", f4Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f5KeyStroke, "F5");
        getActionMap().put("F5", f5Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f6KeyStroke, "F6");
        getActionMap().put("F6", f6Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f7KeyStroke, "F7");
        getActionMap().put("F7", f7Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f8KeyStroke, "F8");
        getActionMap().put("F8", f8Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f9KeyStroke, "F9");
        getActionMap().put("F9", f9Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(f10KeyStroke, "F10");
        getActionMap().put("F10", f10Action);

        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ctrlNKeyStroke, "ctrln");
        getActionMap().put("ctrln", ctrlNAction);



        this.setFocusable(true);
    }

    /**
     * Opens a separate window with a message already addressed to a fixed report address, with
     * subject and body taken from the language strings.
     */
    public void sendBugReport() {

        JFrame inputframe = new JFrame(p.languagemanager.getParameter("89"));
        NewMessage newmessage = new NewMessage(p, inputframe, "bugreports@support.example", p.languagemanager.getParameter("161"), p.languagemanager.getParameter("162"));
        inputframe.getContentPane().add(newmessage);
        inputframe.setSize(300, 400);
        inputframe.setVisible(true);
    }

    /**
     * This and the other display methods send a synthetic action event, so shortcuts and button
     * presses take the same path through actionPerformed.
     */
    public void displayContactList() {
        actionPerformed(new ActionEvent(this, 0, "roster"));
    }

    public void displayAbout() {
        actionPerformed(new ActionEvent(this, 0, "about"));
    }

    public void displayConf() {
        actionPerformed(new ActionEvent(this, 0, "conf"));
    }

    public void displayMessageList() {
        actionPerformed(new ActionEvent(this, 0, "main"));
    }



    /**
     * Opens a blank message editor in its own 300 by 400 window; the panel itself is not changed.
     */
    public void startNewMessage() {
        JFrame inputframe = new JFrame("New message");
        NewMessage newmessage = new NewMessage(p, inputframe);
        inputframe.getContentPane().add(newmessage);
        inputframe.setSize(300, 400);
        inputframe.setVisible(true);
    }

    /**
     * Places every child by hand. Buttons sit left to right in a row sized by their own images,
     * with about flush right; the bottom 50 pixels hold the placeholder, conference bar and
     * presence selector. Example: height 500, main button 30 high: the content area spans y 30 to
     * 450 (500-30-20-20-10 = 420 high), the placeholder 450 to 460, the conference bar 460 to 480
     * and presence 480 to 500.
     */
    public void componentResized(ComponentEvent e) {
        int w = this.getWidth();
        int h = this.getHeight();


        main.setBounds(0, 0, main.getWidth(), main.getHeight());
        roster.setBounds(main.getWidth(), 0, roster.getWidth(), roster.getHeight());
        conf.setBounds(main.getWidth() + roster.getWidth(), 0, conf.getWidth(), conf.getHeight());
        service.setBounds(main.getWidth() + roster.getWidth() + conf.getWidth(), 0, service.getWidth(), service.getHeight());
        stocks.setBounds(main.getWidth() + roster.getWidth() + conf.getWidth() + service.getWidth(), 0, stocks.getWidth(), stocks.getHeight());
        about.setBounds(w - about.getWidth(), 0, about.getWidth(), about.getHeight());
        conferencepanel.setBounds(0, h - 40, w, 20);
        conferencepanel.validate();
        conferencepanel.invalidate();
        // The presence selector is narrowed by the join button's width.
        presence.setBounds(0, h - 20, w - joinconf.getWidth(), 20);
        presence.validate();
        presence.invalidate();
        placeholder.setBounds(0, h - 50, w, 10);
        if (swappanel != null) {
            // The 10 subtracted leaves room for the placeholder strip.
            swappanel.setBounds(0, main.getHeight(), w, h - main.getHeight() - presence.getHeight() - conferencepanel.getHeight() - 10);
            Rectangle r = swappanel.getBounds();


            // Only the first child is sized; the view switches ensure there is never more than
            // one.
            if (swappanel.countComponents() > 0) {
                swappanel.getComponent(0).setBounds(0, 0, r.width, r.height);
                // The roster's scroll pane needs its own revalidate to pick up the new size.
                if (swappanel.getComponent(0) == ros) {
                    ros.jsp.revalidate();
                }
                swappanel.getComponent(0).layout();
                swappanel.getComponent(0).repaint();
                // The message list is sized even when another view is shown, so it already fits
                // when the user switches back to it.
                mlp.setBounds(0, 0, r.width, r.height);


                mlp.componentResized(null);
                swappanel.validate();
                swappanel.invalidate();
                swappanel.layout();
                mlp.validate();
                mlp.invalidate();
            }
        }







        this.repaint();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Tiles the menu background image across the width, then paints the children on top. Example:
     * width 500 and a 64-pixel tile give 500/64+1 = 8 tiles covering 512 pixels, the +1 filling
     * the partial tile at the right edge.
     */
    public void update(Graphics g) {

        if (bg != null) {
            int bgwidth = bg.getWidth(null);
            int numberoftiles = this.getWidth() / bgwidth + 1;
            // tile the menu background across the full width
            for (int i = 0; i < numberoftiles; i++) {
                g.drawImage(bg, i * bg.getWidth(null), 0, null);
            }
        }


        super.paint(g);
    }

    /**
     * Routes every paint through update so the background is tiled whichever entry point Swing
     * uses.
     */
    public void paint(Graphics g) {

        update(g);
    }

    /**
     * Does the same switch as the "main" command in actionPerformed; the two must be changed
     * together.
     */
    public void setToMain() {
        if (active != null) {
            active.setEnabled(true);
        }

        active = main;
        active.setEnabled(false);
        swappanel.removeAll();
        swappanel.setLayout(null);
        swappanel.add(mlp);
        componentResized(null);
        this.repaint();
    }

    /**
     * Each branch first re-enables the previous button, then disables the new one, so exactly the
     * current view's button is greyed out. main, roster, about and conf replace the content area;
     * service and stocks open separate windows and leave the content area as it was.
     */
    public void actionPerformed(ActionEvent e) {
        String comm = e.getActionCommand();
        System.out.println(comm + "");
        if (comm.equals("main")) {
            if (active != null) {
                active.setEnabled(true);
            }
            active = main;
            active.setEnabled(false);
            swappanel.removeAll();
            swappanel.setLayout(null);
            swappanel.add(mlp);
            componentResized(null);
            this.repaint();
        } else if (comm.equals("roster")) {
            if (active != null) {
                active.setEnabled(true);
            }
            active = roster;
            active.setEnabled(false);
            swappanel.removeAll();
            swappanel.setLayout(null);
            swappanel.add(ros);
            componentResized(null);
            this.repaint();
        } else if (comm.equals("service")) {
            if (active != null) {
                active.setEnabled(true);
            }
            active = service;
            active.setEnabled(false);
            System.out.println("here");
            ServiceRegistrationPanel serv = new ServiceRegistrationPanel(p);
            JFrame popup = new JFrame("Service Panel");
            popup.setSize(300, 200);
            popup.getContentPane().add(serv);
            popup.validate();
            popup.invalidate();
            popup.setVisible(true);
            popup.show();
        } else if (comm.equals("stocks")) {
            // Opens the browser window; the content area is unchanged, but the stocks button is
            // still marked active.
            new BrowserMain(p);
            if (active != null) {
                active.setEnabled(true);
            }
            active = stocks;
            active.setEnabled(false);
        } else if (comm.equals("about")) {
            if (active != null) {
                active.setEnabled(true);
            }
            active = about;
            swappanel.removeAll();
            swappanel.setLayout(null);
            swappanel.add(aboutpanel);
            // The about view is reset and its scroller restarted each time it is shown. On the
            // first show scroller is still null; the empty catch absorbs that and any failure from
            // stopping the old one.
            aboutpanel.reset();
            try {
                scroller.stop();
            } catch (Exception ex) {
            }
            scroller = new aboutscroller(aboutpanel);
            scroller.start();
            this.componentResized(null);
            this.repaint();
            active.setEnabled(false);
        } else if (comm.equals("conf")) {
            if (active != null) {
                active.setEnabled(true);
            }
            active = conf;
            // The conference view's font is reapplied on each visit, following the current
            // standard font.
            cp.vc.setFont(p.getStandardFont());
            active.setEnabled(false);
            swappanel.removeAll();
            swappanel.setLayout(null);
            swappanel.add(cp);
            componentResized(null);
            this.repaint();
        }
        if (comm.startsWith("CHAT")) {
        }
    }

    /**
     * This shows a view that belongs to no menu button and re-enables the current button, if any.
     */
    public void setSwapPanel(JPanel p) {
        System.out.println("Setting swappanel.");
        swappanel.removeAll();
        swappanel.setLayout(null);
        swappanel.add(p);
        componentResized(null);
        if (active != null) {
            active.setEnabled(true);
        }
        // Clearing active leaves every menu button enabled, so any of them can bring back a menu
        // view.
        active = null;
    }

    /**
     * Tries to join the room in the conference box, sending presence to room/nick. Example:
     * "room@host/bob" yields nick "bob" and room "room@host"; "room@host" alone uses getNick1.
     * getGroupChat receives the entry before any /nick is removed.
     */
    public void joinpressed() {
        // The entry has the form room@server, optionally followed by /nick. Text with no '@' is
        // ignored. Typed text is selected first, as Return would do.
        conference.setSelectedItem(conference.getEditor().getItem());
        String jid = (String) conference.getSelectedItem();
        // An entry is acted on only if it is non-empty and contains '@'.
        if ((!(jid.equals(""))) & (jid.indexOf("@") != -1)) {
            p.getGroupChat(jid);
            String na = p.getNick1();
            if (jid.indexOf("/") != -1) {
                na = jid.substring(jid.indexOf("/") + 1);
                jid = jid.substring(0, jid.indexOf("/"));
            }
            // That one nick gets a random suffix from 0 to 999, e.g. "gttest_417".
            if (na.equals("gttest")) {
                na = na + "_" + ((int) (Math.random() * 1000));
            }
            p.getJabCon().sendPresence(jid + "/" + na);
            // Only the bare room, without the /nick part, is added to the list, and only if the
            // same string is not already there.
            boolean found = false;
            //Check to see if this name is in the list before adding it...
            for (int i = 0; i < conference.getItemCount(); i++) {
                if (((String) conference.getItemAt(i)).equals(jid)) {
                    found = true;
                }
            }
            if (!found) {
                conference.addItem(jid);
            }
        }
    }

    /**
     * This and the other two key methods take no action for any key; the shortcuts run through the
     * input and action maps set up in the constructor.
     */
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL:
                break;
            default:
                break;
        }
    }

    public void keyTyped(KeyEvent e) {

        switch (e.getKeyCode()) {

            case KeyEvent.VK_CONTROL:
                break;

            default:
                break;
        }
    }

    public void keyPressed(KeyEvent e) {

        switch (e.getKeyCode()) {
            case KeyEvent.VK_CONTROL:
                break;

            default:
                break;
        }
    }

    /**
     * This and joinRoom2 to joinRoom4 differ only in which configured room they read. Each splits
     * an optional /nick off the room string the same way joinpressed does, but appends a random 0
     * to 999 suffix to the nick whenever an autojoin room is set, and does not add the room to the
     * conference list.
     */
    public void joinRoom1() {
        String jid = p.getRoom1();
        if ((!(jid.equals(""))) & (jid.indexOf("@") != -1)) {
            p.getGroupChat(jid);
            String na = p.getNick1();
            if (jid.indexOf("/") != -1) {
                na = jid.substring(jid.indexOf("/") + 1);
                jid = jid.substring(0, jid.indexOf("/"));
            }
            if (!p.autojoinroom.equals("")) {
                na = na + "_" + ((int) (Math.random() * 1000));
            }
            p.getJabCon().sendPresence(jid + "/" + na);
        }
    }

    public void joinRoom2() {
        String jid = p.getRoom2();
        if ((!(jid.equals(""))) & (jid.indexOf("@") != -1)) {
            p.getGroupChat(jid);
            String na = p.getNick1();
            if (jid.indexOf("/") != -1) {
                na = jid.substring(jid.indexOf("/") + 1);
                jid = jid.substring(0, jid.indexOf("/"));
            }
            if (!p.autojoinroom.equals("")) {
                na = na + "_" + ((int) (Math.random() * 1000));
            }
            p.getJabCon().sendPresence(jid + "/" + na);
        }
    }

    public void joinRoom3() {
        String jid = p.getRoom3();
        if ((!(jid.equals(""))) & (jid.indexOf("@") != -1)) {
            p.getGroupChat(jid);
            String na = p.getNick1();
            if (jid.indexOf("/") != -1) {
                na = jid.substring(jid.indexOf("/") + 1);
                jid = jid.substring(0, jid.indexOf("/"));
            }
            if (!p.autojoinroom.equals("")) {
                na = na + "_" + ((int) (Math.random() * 1000));
            }
            p.getJabCon().sendPresence(jid + "/" + na);
        }
    }

    public void joinRoom4() {
        String jid = p.getRoom4();
        if ((!(jid.equals(""))) & (jid.indexOf("@") != -1)) {
            p.getGroupChat(jid);
            String na = p.getNick1();
            if (jid.indexOf("/") != -1) {
                na = jid.substring(jid.indexOf("/") + 1);
                jid = jid.substring(0, jid.indexOf("/"));
            }
            if (!p.autojoinroom.equals("")) {
                na = na + "_" + ((int) (Math.random() * 1000));
            }
            p.getJabCon().sendPresence(jid + "/" + na);
        }
    }

    /**
     * Maps a chosen presence entry to a presence status sent through the connection.
     */
    class comboItemListener implements ItemListener {

        E4 p;

        comboItemListener(E4 p) {
            this.p = p;
        }

        public void itemStateChanged(ItemEvent e) {
            String item = (String) e.getItem();
            // Keeps the label after the first ';' and then the text before the label's first
            // space. Example: "gfx/x/status_away.gif;Away now" becomes "Away now" and then "Away".
            item = item.substring(item.indexOf(";") + 1);
            item = item.substring(0, item.indexOf(" "));
            if (item.equals("Chat")) {
                p.getJabCon().sendPresence("", "chat", "chat");
            }
            if (item.equals("Chat")) {
                p.getJabCon().sendPresence("", "chat", "chat");
            }
            if (item.equals("Away")) {
                p.getJabCon().sendPresence("", "away", "away");
            }
            // Online is the only choice sent with no arguments; the others send an empty first
            // argument with a status word in the last two.
            if (item.equals("Online")) {
                p.getJabCon().sendPresence();
            }
            if (item.equals("DND")) {
                p.getJabCon().sendPresence("", "dnd", "dnd");
            }
            if (item.equals("XAway")) {
                p.getJabCon().sendPresence("", "xa", "xa");
            }
        }
    }
}
