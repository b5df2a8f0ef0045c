/*
 * Runs the chat client either as an applet inside a host or, through main, as an application in a
 * DorvilixFrame. init reads the settings and skin, logs in over a JabberConnection and builds the
 * roster, call panel and main panel. The handlers processPresence, processMessage and handle route
 * incoming stanzas to rooms, private chats, the message list, the roster lines or stock chart
 * windows. The flat contacts list and the roster's group lists hold the same Contact objects, so
 * updateRoster, processPresence and drop change both together. init has to run before any handler,
 * since the handlers use the roster, mainpanel and jabcon that init creates.
 */
package dorvilix.ui;

import dorvilix.media.StreamInitiator;
import dorvilix.stocks.Tick;
import dorvilix.ui.filetransfer.FileTransferDialog;
import dorvilix.ui.frame.DorvilixFrame;
import dorvilix.ui.messagelist.MessagePanel;
import dorvilix.ui.roster.Contact;
import dorvilix.ui.roster.Group;
import dorvilix.ui.roster.Roster;
import dorvilix.ui.roster.VCard;
import dorvilix.ui.stocks.StockTickerPanelContainer;
import dorvilix.util.ConfigurationManager;
import dorvilix.util.Preloader;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;
import dorvilix.xmpp.JabberConnection;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Base64;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The program. A host runs it as an applet, with its settings and images from skin.jar at the
 * code base; main runs it as an application in its own window, with configuration.file from the
 * working directory and the skin from the class path. It logs in, builds the main panel and turns
 * what the server sends into roster, chat, message and chart updates.
 */
public class E4 extends Applet implements UI, IQListener {
    /**
     * main clears this before anything else. It decides where init places the client, whether init
     * builds the three skin managers, and whether quit ends the JVM.
     */
    public static boolean applet = true;

    /**
     * Space-separated file names, each of which preload requests under gfx/<skin>/.
     */
    static final String IMAGES = "menubg.gif bgrostermenu.gif bgmessagelist.gif groupchat_menu_bg.gif "
        + "roster_groupexpanded.gif roster_groupcollapsed.gif status_chat.gif status_online.gif status_away.gif "
        + "status_dnd.gif status_xa.gif status_offline.gif no_avatar.gif contact_dis_x.gif in.gif out.gif bull.gif "
        + "button_groupchat_members_roll.png";
    /**
     * Each of these comes as name.gif, name_roll.gif, name_press.gif and name_dis.gif.
     */
    static final String BUTTONS = "main roster conf service stocks about button_joinconf roster_showall "
        + "roster_showonline roster_addcontact roster_newmessage roster_newchat roster_vcardcollapseall "
        + "roster_vcardexpandall button_reply button_forward button_print button_newmessage button_replyquoted";
    /**
     * These come as name.gif, name_roll.gif, name_press.png and name_dis.png.
     */
    static final String CHATBUTTONS = "button_groupchat_settopic button_groupchat_members button_groupchat_whisper "
        + "button_groupchat_quit";
    /**
     * The group that receives a roster item that has no group element.
     */
    static final String DEFAULTGROUP = "General";

    /**
     * Main settings. init stops at the status line while this is still null; in application mode
     * main fills it from configuration.file.
     */
    public ConfigurationManager cm;
    public ConfigurationManager colormanager;
    public ConfigurationManager languagemanager;
    public ConfigurationManager skinconfigmanager;
    public JabberConnection jabcon;
    public int layout = 1;
    public String proxy65 = "";
    public String nick1 = "";
    public String autojoinroom = "";
    public boolean displayfullname = false;
    public boolean retrvcards = false;
    /**
     * The roster's lines: one Contact per online resource of each roster jid, or one offline
     * Contact for a jid with none, in each of the jid's groups; each group holds its own.
     */
    public Vector contacts = new Vector();
    /**
     * The four room text fields shown by getGTConf; setRoom1 to setRoom4 write the stored room
     * into them.
     */
    public JTextField qc1 = new JTextField(20);
    public JTextField qc2 = new JTextField(20);
    public JTextField qc3 = new JTextField(20);
    public JTextField qc4 = new JTextField(20);
    public MainPanel mainpanel;
    public String status = "";
    /**
     * The main panel with the call panel below it. The frame only lays out this panel's own
     * children, so the call panel is laid out here too.
     */
    JPanel client = new JPanel(new BorderLayout()) {
        public void layout() {
            super.layout();
            // caller is null until init has built the call panel, so layouts that run earlier skip
            // it.
            if (caller != null) caller.validate();
        }
    };

    Preloader preloader;
    String skin = "default";
    boolean floating = false;
    Font font;
    Roster roster;
    CallPanel caller;
    VCard personalvcard;
    JPanel gtconf;
    DorvilixFrame frame;
    /**
     * Placed below the client only in applet mode; in application mode setStatus also passes the
     * text to the frame.
     */
    Label statusline = new Label();
    String room1 = "";
    String room2 = "";
    String room3 = "";
    String room4 = "";
    /**
     * Open chats and group chats, and the quick chooser entries with the views they stand for.
     */
    Vector channels = new Vector();
    /**
     * choosers and chooserlabels are parallel: the label at index i of chooserlabels belongs to
     * the view at index i of choosers, so additions and removals change both at the same index.
     */
    Vector choosers = new Vector();
    Vector chooserlabels = new Vector();
    /**
     * Maps a tick symbol to its chart, so each symbol gets one chart window, created on its first
     * tick.
     */
    Hashtable charts = new Hashtable();

    /**
     * Answers subscription requests raised through queryUser, which passes the bare jid as id: yes
     * grants the request with a subscribed presence, no refuses it with unsubscribed.
     */
    QueryListener subscriptions = new QueryListener() {
        public void yes(String jid) {
            jabcon.rawSend("<presence type='subscribed' to='" + Element.escape(jid) + "'/>");
        }

        public void no(String jid) {
            jabcon.rawSend("<presence type='unsubscribed' to='" + Element.escape(jid) + "'/>");
        }
    };

    public static void main(String[] args) {
        // Must be set before init runs, because init reads it.
        applet = false;
        E4 e4 = new E4();
        e4.cm = new ConfigurationManager(e4, "configuration.file");
        e4.startApplication();
    }

    /**
     * Windows are built on the event thread, where messages and presences arrive too; called on
     * another thread, r runs there and the answer is true.
     */
    static boolean movedToEventThread(Runnable r) {
        // On the event thread the caller simply goes on. Otherwise invokeAndWait blocks until r
        // has run; r re-enters the same method, which now finds the event thread and does the
        // work. Exceptions from the wait, including one thrown inside r, come back wrapped in a
        // RuntimeException.
        if (EventQueue.isDispatchThread()) return false;
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * What main does once the configuration is read: the client in its own window.
     */
    public void startApplication() {
        if (movedToEventThread(this::startApplication)) return;
        // This runs on the event thread, so init's own thread check passes straight through.
        init();
        // The frame is built after init so that client already holds the main panel and the call
        // panel.
        frame = new DorvilixFrame(this, client, "DorviLix 2.7");
        frame.setVisible(true);
        // Replays the status set during init, when frame was still null and only status and the
        // label received it.
        setStatus(status);
    }

    /**
     * Reads the settings and the skin, logs in and builds the client. In applet mode a code base
     * without skin.jar leaves only a line saying so.
     */
    public void init() {
        if (movedToEventThread(this::init)) return;
        preloader = new Preloader(this);
        if (applet) {
            // As an applet the client fills the applet itself; as an application only the frame
            // holds it.
            setLayout(new BorderLayout());
            add(client, BorderLayout.CENTER);
            add(statusline, BorderLayout.SOUTH);
        }
        if (cm == null) {
            // getCodeBase comes from the applet stub.
            setStatus("No skin.jar at " + getCodeBase());
            return;
        }
        if (!applet) {
            // Application mode reads colours, texts and skin settings from fixed paths under
            // gfx/default. In applet mode these three managers must already be set here, since the
            // font line dereferences skinconfigmanager.
            colormanager = new ConfigurationManager(this, "gfx/default/colors.file", true);
            languagemanager = new ConfigurationManager(this, "gfx/default/default.lang", true);
            skinconfigmanager = new ConfigurationManager(this, "gfx/default/config.file", true);
        }
        // A fontsize that is not a whole number makes parseInt throw, and init ends here.
        font = new Font(skinconfigmanager.getParameter("font"), Font.PLAIN, Integer.parseInt(skinconfigmanager.getParameter("fontsize")));
        nick1 = cm.getParameter("nick");
        autojoinroom = cm.getParameter("autojoinroom");
        proxy65 = cm.getParameter("proxy65");
        // Only the exact text true turns these switches on; any other value leaves them off.
        floating = cm.getParameter("floating").equals("true");
        displayfullname = cm.getParameter("displayfullname").equals("true");
        retrvcards = cm.getParameter("retrvcards").equals("true");
        // Images are requested before the panels that use them are built.
        preload();

        jabcon = new JabberConnection(this, cm.getParameter("server"), Integer.parseInt(cm.getParameter("port")),
                cm.getParameter("domain"), cm.getParameter("user"), cm.getParameter("password"), cm.getParameter("resource"));
        // The result only decides the status line and the requests below; listeners and panels are
        // set up whether or not login worked.
        boolean online = jabcon.login();
        jabcon.addIQL(this);
        roster = new Roster(this);
        caller = new CallPanel(this);
        jabcon.addIQL(caller);
        mainpanel = new MainPanel(this);
        client.add(mainpanel, BorderLayout.CENTER);
        client.add(caller, BorderLayout.SOUTH);
        validate();
        if (online) {
            setStatus("Connected as " + jabcon.getJid());
            // the first presence goes out once the roster is in
            jabcon.rawSend("<iq type='get' id='ROSTER'><query xmlns='jabber:iq:roster'/></iq>");
            // Asks private storage for the saved rooms; handle writes the answer into room1 to
            // room4 and their fields.
            jabcon.rawSend("<iq type='get' id='PRIVATE'><query xmlns='jabber:iq:private'><dorvilix xmlns='dorvilix:rooms'/></query></iq>");
            new StreamInitiator(this).queryProxy();
            // A non-empty autojoinroom triggers the main panel's join action right after login.
            if (!autojoinroom.equals("")) mainpanel.joinpressed();
        } else {
            setStatus(jabcon.error);
        }
    }

    void preload() {
        // While skin is "default", every image comes from gfx/default/.
        String base = "gfx/" + skin + "/";
        StringTokenizer st = new StringTokenizer(IMAGES);
        while (st.hasMoreTokens()) preloader.preload(base + st.nextToken());
        preloadButtons(base, BUTTONS, ".gif");
        preloadButtons(base, CHATBUTTONS, ".png");
    }

    /**
     * Each button comes as name.gif and name_roll.gif, and its pressed and disabled images in the
     * format given.
     */
    void preloadButtons(String base, String names, String format) {
        StringTokenizer st = new StringTokenizer(names);
        while (st.hasMoreTokens()) {
            String b = base + st.nextToken();
            // For "main" with format ".gif" this requests gfx/default/main.gif, main_roll.gif,
            // main_press.gif and main_dis.gif; with ".png" the last two end in .png instead.
            preloader.preload(b + ".gif");
            preloader.preload(b + "_roll.gif");
            preloader.preload(b + "_press" + format);
            preloader.preload(b + "_dis" + format);
        }
    }

    public void setStatus(String s) {
        // status keeps the last text so startApplication can pass it to a frame built later.
        status = s;
        statusline.setText(s);
        if (frame != null) frame.setStatus(s);
    }

    public void connectionLost(String why) {
        setStatus("Disconnected: " + why);
    }

    public void quit() {
        jabcon.close();
        // As an applet the host owns the JVM, so only the application exits it.
        if (!applet) System.exit(0);
    }

    //////////////////////////////////////  look  ///////////////////////////////////////////

    public Preloader getPreloader() {
        return preloader;
    }

    public String getSkin() {
        return skin;
    }

    /**
     * Colours are "r,g,b"; an unknown name gives gray.
     */
    public Color getColor(String name) {
        try {
            // Example: "0, 128,255" splits at the commas into "0", " 128" and "255", which trim to
            // Color(0,128,255). Too few parts, a non-number, a part outside 0 to 255 or any other
            // exception gives gray.
            StringTokenizer st = new StringTokenizer(colormanager.getParameter(name), ",");
            return new Color(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()));
        } catch (Exception e) {
            return Color.gray;
        }
    }

    public Font getStandardFont() {
        return font;
    }

    public boolean getFloating() {
        return floating;
    }

    //////////////////////////////////////  parts  //////////////////////////////////////////

    public JabberConnection getJabCon() {
        return jabcon;
    }

    public Roster getRoster() {
        return roster;
    }

    public Caller getCaller() {
        return caller;
    }

    public synchronized VCard getPersonalVCard() {
        // Synchronized, so concurrent first calls still create only one VCard.
        if (personalvcard == null) personalvcard = new VCard(this);
        return personalvcard;
    }

    /**
     * The four room fields, saved with the configuration view.
     */
    public JPanel getGTConf() {
        if (gtconf == null) {
            // Built once; later calls return the same panel, whose fields show whatever setRoom
            // wrote. The labels read Room 1 (F5) up to Room 4 (F8).
            gtconf = new JPanel(new GridLayout(4, 2));
            JTextField[] rooms = { qc1, qc2, qc3, qc4 };
            for (int i = 0; i < 4; i++) {
                gtconf.add(new JLabel("Room " + (i + 1) + " (F" + (i + 5) + ")"));
                gtconf.add(rooms[i]);
            }
        }
        return gtconf;
    }

    public String getNick1() {
        return nick1;
    }

    public String getRoom1() {
        return room1;
    }

    public String getRoom2() {
        return room2;
    }

    public String getRoom3() {
        return room3;
    }

    public String getRoom4() {
        return room4;
    }

    public void setRoom1(String room) {
        // Keeps the stored room and its text field in step.
        room1 = room;
        qc1.setText(room);
    }

    public void setRoom2(String room) {
        room2 = room;
        qc2.setText(room);
    }

    public void setRoom3(String room) {
        room3 = room;
        qc3.setText(room);
    }

    public void setRoom4(String room) {
        room4 = room;
        qc4.setText(room);
    }

    /**
     * A window with the question and a yes and a no button; the answer reaches the listener in a
     * thread of its own.
     */
    public void queryUser(String title, String text, final String id, final QueryListener listener) {
        final JFrame f = new JFrame(title);
        // A JButton's action command defaults to its label, so "Yes" matches the Yes button and
        // anything else counts as no.
        ActionListener answer = new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The window closes first. The listener then runs on a new thread, so its work,
                // such as sending a presence, stays off the event thread.
                f.dispose();
                new Thread() {
                    public void run() {
                        if (e.getActionCommand().equals("Yes")) listener.yes(id);
                        else listener.no(id);
                    }
                }.start();
            }
        };
        JPanel buttons = new JPanel();
        String[] labels = { "Yes", "No" };
        for (int i = 0; i < 2; i++) {
            JButton b = new JButton(labels[i]);
            b.addActionListener(answer);
            buttons.add(b);
        }
        f.getContentPane().add(new JLabel(" " + text + " "), BorderLayout.CENTER);
        f.getContentPane().add(buttons, BorderLayout.SOUTH);
        f.pack();
        f.setVisible(true);
    }

    //////////////////////////////////////  contacts  ///////////////////////////////////////

    public Vector getContacts() {
        return contacts;
    }

    public Vector getContactsFor(String jid) {
        // Matches the jid exactly and returns a fresh vector, so callers can drop the found lines
        // from contacts while walking it.
        Vector found = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            if (c.jid.equals(jid)) found.addElement(c);
        }
        return found;
    }

    public static String bare(String jid) {
        // Cuts at the first slash, so "ann@host/home" gives "ann@host"; a jid without a slash
        // comes back unchanged.
        return jid.indexOf("/") == -1 ? jid : jid.substring(0, jid.indexOf("/"));
    }

    /**
     * The lines of mine for that resource, one per group.
     */
    static Vector lines(Vector mine, String resource) {
        Vector found = new Vector();
        for (int i = 0; i < mine.size(); i++) {
            // Exact match, so the empty resource selects only the lines that have none.
            if (((Contact) mine.elementAt(i)).resource.equals(resource)) found.addElement(mine.elementAt(i));
        }
        return found;
    }

    /**
     * A new line for the jid of like, with its presence and roster data, put into group.
     */
    Contact line(Contact like, String group) {
        // Copies presence and roster data. cgs is assigned as the same Vector object as like's,
        // not a copy.
        Contact c = new Contact(like.jid, this);
        c.show = like.show;
        c.status = like.status;
        c.resource = like.resource;
        c.nick = like.nick;
        c.entry = like.entry;
        c.cgs = like.cgs;
        c.subscription = like.subscription;
        contacts.addElement(c);
        // With a null group the line sits only in contacts, in no roster group.
        if (group != null) roster.getGroup(group).addContact(c);
        return c;
    }

    void drop(Contact c) {
        // The line is removed from the flat list and from every group, since both hold the same
        // object.
        contacts.removeElement(c);
        for (int j = 0; j < roster.groups.size(); j++) ((Group) roster.groups.elementAt(j)).contacts.removeElement(c);
    }

    /**
     * Applies roster items, from the answer at login or from a push: each item's lines are taken
     * out, then one line of each resource goes into its first group and a copy into each other
     * group, unless it is removed.
     */
    synchronized void updateRoster(Element query) {
        // Example: ann@host has lines home/Friends, home/Work and phone/Friends, and a push lists
        // her only in Work. All three lines are dropped, and kept holds one home line and one
        // phone line. Each of those goes into Work, which leaves two lines. With no group element
        // she lands in General; with no lines at all, one offline line is made.
        Vector items = query.getAllElements("item");
        for (int i = 0; i < items.size(); i++) {
            Element item = (Element) items.elementAt(i);
            String jid = item.getAttr("jid");
            Vector mine = getContactsFor(jid);
            Vector kept = new Vector();
            for (int j = 0; j < mine.size(); j++) {
                Contact c = (Contact) mine.elementAt(j);
                drop(c);
                // Only the first line per resource survives; its copies in other groups are
                // rebuilt from it below.
                if (lines(kept, c.resource).isEmpty()) kept.addElement(c);
            }
            // A removed item stops here, with all its lines already dropped.
            if ("remove".equals(item.getAttr("subscription"))) continue;
            Vector cgs = new Vector();
            Vector groups = item.getAllElements("group");
            for (int j = 0; j < groups.size(); j++) cgs.addElement(((Element) groups.elementAt(j)).getText());
            if (cgs.isEmpty()) cgs.addElement(DEFAULTGROUP);
            // kept holds the dropped objects themselves, so presence and vCard data already set on
            // them carry over.
            if (kept.isEmpty()) {
                Contact offline = new Contact(jid, this);
                offline.show = "offline";
                kept.addElement(offline);
            }
            for (int k = 0; k < kept.size(); k++) {
                Contact first = (Contact) kept.elementAt(k);
                contacts.addElement(first);
                roster.getGroup((String) cgs.elementAt(0)).addContact(first);
                for (int j = 1; j < cgs.size(); j++) line(first, (String) cgs.elementAt(j));
            }
            // Read again so that the copies made by line also get the new roster data.
            mine = getContactsFor(jid);
            for (int j = 0; j < mine.size(); j++) {
                Contact c = (Contact) mine.elementAt(j);
                // nick falls back to the jid and entry stays empty when the item has no name.
                c.nick = item.getAttr("name") == null ? jid : item.getAttr("name");
                c.entry = item.getAttr("name") == null ? "" : item.getAttr("name");
                c.subscription = item.getAttr("subscription");
                // All lines of the jid share this one group vector.
                c.cgs = cgs;
                c.update();
            }
            // With retrvcards on, every roster item in an answer or a push triggers a vCard
            // request.
            if (retrvcards) jabcon.retrieveVCard(jid);
        }
        roster.repaint();
    }

    /**
     * Presences of room occupants go to their room; the others update the lines of the resource,
     * one per group, and ask the user about subscription requests.
     */
    public synchronized void processPresence(Element presence) {
        String from = presence.getAttr("from");
        String type = presence.getAttr("type");
        // A presence without from is ignored.
        if (from == null) return;
        Element st = presence.getElement("status");
        String statustext = st == null ? "" : st.getText();
        Element sh = presence.getElement("show");
        // unavailable maps to offline and a presence without show maps to online; otherwise the
        // show text is used as given.
        String show = "unavailable".equals(type) ? "offline" : sh == null ? "online" : sh.getText();
        GroupchatPanel room = getChannelFor(bare(from));
        // Only an open channel of type groupchat counts as a room; a private chat under the same
        // bare jid falls through to the roster handling.
        if (room != null && room.type.equals("groupchat")) {
            occupant(room, from, type, show, statustext, presence);
            return;
        }
        if ("subscribe".equals(type)) {
            // The bare jid becomes the id that subscriptions addresses its answer to.
            queryUser("Subscription request", bare(from) + " asks to see your presence: " + statustext, bare(from), subscriptions);
            return;
        }
        // Types other than none and unavailable, such as subscribed or error, leave the roster
        // unchanged.
        if (type != null && !type.equals("unavailable")) return;
        // When extractNick returns from unchanged, the presence has no resource and the empty
        // resource is used.
        String resource = jabcon.extractNick(from).equals(from) ? "" : jabcon.extractNick(from);
        Vector mine = getContactsFor(bare(from));
        Vector same = lines(mine, resource);
        if (type == null) {
            // A new resource takes over the lines of the first resource that is not online, such
            // as the offline line made by updateRoster. The loop stops as soon as same is filled.
            for (int i = 0; same.isEmpty() && i < mine.size(); i++) {
                Contact k = (Contact) mine.elementAt(i);
                if (!k.isOnline()) same = lines(mine, k.resource);
            }
            if (same.isEmpty()) {
                // With no such line, new lines are copied from the jid's first line, one per group
                // in its cgs. For a jid not in the roster, like is a fresh Contact; if it has no
                // groups, it gives one line in no group.
                Contact like = mine.isEmpty() ? new Contact(bare(from), this) : (Contact) mine.elementAt(0);
                for (int j = 0; j < like.cgs.size(); j++) same.addElement(line(like, (String) like.cgs.elementAt(j)));
                if (same.isEmpty()) same.addElement(line(like, null));
            }
        }
        for (int i = 0; i < same.size(); i++) {
            Contact c = (Contact) same.elementAt(i);
            // Example: ann@host is online as home and phone in one group. When home goes away,
            // mine is 2 and same is 1, so its line is dropped. When phone then goes away, mine is
            // 1 and same is 1, so that line stays, offline with an empty resource. Comparing sizes
            // instead of checking for a single line keeps this correct when each resource has a
            // line per group.
            if (type == null) c.resource = resource;
            else if (mine.size() > same.size()) drop(c);
            else c.resource = "";
            c.status = statustext;
            c.show = show;
            c.update();
        }
        roster.repaint();
    }

    void occupant(GroupchatPanel room, String from, String type, String show, String statustext, Element presence) {
        if ("error".equals(type)) {
            room.print("*** " + JabberConnection.errorText(presence.getElement("error")));
            return;
        }
        Contact c = null;
        // Occupants are matched by their full jid, room/nick, and the last match wins.
        for (int i = 0; i < room.contacts.size(); i++) {
            if (((Contact) room.contacts.elementAt(i)).jid.equals(from)) c = (Contact) room.contacts.elementAt(i);
        }
        boolean joined = c == null;
        if (joined) {
            // An unavailable or other typed presence from someone not listed is ignored.
            if (type != null) return;
            c = new Contact(from, this);
            room.contacts.addElement(c);
        }
        c.show = show;
        c.status = statustext;
        // A leaving occupant is removed after its show is set, so displayStatus still receives it
        // in the offline state.
        if (type != null) room.contacts.removeElement(c);
        room.displayStatus(c);
        // the room itself tells of each newcomer, as /autoversion expects
        if (joined) room.processIncoming(room.name, jabcon.extractNick(from) + " has joined");
    }

    //////////////////////////////////////  messages  ///////////////////////////////////////

    /**
     * Group chat messages go to their room with the sender's nick; chat messages to the private
     * chat with their sender (the full jid for an occupant of a room); pubsub events with ticks
     * to the charts; everything else, errors included, to the message list.
     */
    public void processMessage(Element m) {
        String from = m.getAttr("from") == null ? "" : m.getAttr("from");
        String type = m.getAttr("type") == null ? "normal" : m.getAttr("type");
        Element body = m.getElement("body");
        Element subject = m.getElement("subject");
        Element x = m.getElement("x");
        String text = body == null ? "" : body.getText();
        // Any message with an event child is treated as a pubsub notification and goes to ticks,
        // whatever its type.
        if (m.getElement("event") != null) {
            ticks(m.getElement("event"));
            return;
        }
        GroupchatPanel room = getChannelFor(bare(from));
        // A private chat stored under the same bare jid is not a room, so room is cleared.
        if (room != null && !room.type.equals("groupchat")) room = null;
        if (type.equals("groupchat") && room != null) {
            String nick = jabcon.extractNick(from);
            // A subject means a topic change. An x without a body is passed in with the x;
            // otherwise any x is processed before the text is shown.
            if (subject != null) room.processIncoming(nick, text, subject.getText());
            else if (x != null && body == null) room.processIncoming(nick, text, "", x);
            else {
                if (x != null) room.processX(nick, x);
                room.processIncoming(nick, text);
            }
        } else if (type.equals("chat")) {
            // A chat message without a body is dropped.
            if (body == null) return;
            // A chat message from a jid whose bare part is an open room is a whisper. Its chat is
            // keyed by the full jid and shows the nick extractNick gives, so each occupant gets a
            // chat of its own. Any other chat is keyed by the bare jid, so all resources of a
            // contact share one.
            boolean whisper = room != null;
            Element thread = m.getElement("thread");
            // The thread id is stored only when this call creates the chat.
            GroupchatPanel chat = getPrivateChat(whisper ? from : bare(from), false, thread == null ? "" : thread.getText());
            chat.processIncoming(whisper ? jabcon.extractNick(from) : bare(from), text);
        } else {
            MessagePanel mp = new MessagePanel(this);
            mp.from = from;
            mp.subject = subject == null ? "" : subject.getText();
            mp.text = text;
            mp.x = x;
            // Error messages stay in the message list, marked in both subject and text, with the
            // reason errorText gives.
            if (type.equals("error")) {
                mp.subject = "Error: " + mp.subject;
                mp.text = "Not delivered: " + JabberConnection.errorText(m.getElement("error")) + "\n" + text;
            }
            mainpanel.mlp.addMessage(mp);
        }
    }

    /**
     * Lists a message this client sent; the body comes escaped for XML.
     */
    public void addSentMessage(String to, String subject, String body) {
        MessagePanel mp = new MessagePanel(this);
        // Shown as outgoing and already read, with the recipient kept in from.
        mp.type = "out";
        mp.read = true;
        mp.from = to;
        mp.subject = subject;
        // &amp; is undone last, so "&amp;lt;" becomes "&lt;" and not "<".
        mp.text = body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        mainpanel.mlp.addMessage(mp);
    }

    /**
     * Each item's tick element becomes a Tick for the chart window of its symbol.
     */
    void ticks(Element event) {
        Element items = event.getElement("items");
        // An event without items is ignored, and any item without a tick is skipped.
        if (items == null) return;
        Vector all = items.getAllElements("item");
        for (int i = 0; i < all.size(); i++) {
            Element t = ((Element) all.elementAt(i)).getElement("tick");
            if (t == null) continue;
            // A missing or malformed number makes a parse call throw, which ends the loop and
            // leaves the rest of this event's items unprocessed.
            Tick tick = new Tick(t.getAttr("symbol"), t.getAttr("time"), Double.parseDouble(t.getAttr("bid")),
                    Double.parseDouble(t.getAttr("ask")), Integer.parseInt(t.getAttr("volume")),
                    Integer.parseInt(t.getAttr("bidsize")), Integer.parseInt(t.getAttr("asksize")));
            StockTickerPanelContainer chart = (StockTickerPanelContainer) charts.get(tick.symbol);
            // The first tick of a symbol opens a 700 by 500 window with a new chart and stores the
            // chart in charts; later ticks only add to it.
            if (chart == null) {
                chart = new StockTickerPanelContainer(tick.symbol);
                charts.put(tick.symbol, chart);
                JFrame f = new JFrame(tick.symbol);
                f.getContentPane().add(chart);
                f.setSize(700, 500);
                f.setVisible(true);
            }
            chart.addTick(tick);
        }
    }

    //////////////////////////////////////  iq  ////////////////////////////////////////////

    /**
     * The roster, vCards, the rooms from the private storage and file offers; and the answers
     * to what peers ask of this client: its version and its features.
     */
    public void handle(Element iq) {
        String type = iq.getAttr("type");
        String id = iq.getAttr("id");
        String from = iq.getAttr("from") == null ? "" : iq.getAttr("from");
        Element query = iq.getElement("query");
        String xmlns = query == null ? "" : query.getAttr("xmlns");
        // Result header for the get answers below. from and id are escaped, and a missing from
        // gives an empty to.
        String reply = "<iq type='result' to='" + Element.escape(from) + "' id='" + Element.escape(id) + "'>";
        // The answer to the ROSTER request and later roster pushes both update the roster; error
        // answers are skipped.
        if (xmlns.equals("jabber:iq:roster") && !type.equals("error")) {
            updateRoster(query);
            // Only the answer to the initial request sends the first presence; pushes do not send
            // it again.
            if ("ROSTER".equals(id)) jabcon.sendPresence();
        } else if (type.equals("get") && xmlns.equals("jabber:iq:version")) {
            // The version answer carries the os.name system property as the os element.
            jabcon.rawSend(reply + "<query xmlns='jabber:iq:version'><name>DorviLix</name><version>2.7</version><os>"
                    + Element.escape(System.getProperty("os.name")) + "</os></query></iq>");
        } else if (type.equals("get") && xmlns.equals("http://jabber.org/protocol/disco#info")) {
            // Describes this client as a pc client with three features.
            jabcon.rawSend(reply + "<query xmlns='http://jabber.org/protocol/disco#info'>"
                    + "<identity category='client' type='pc' name='DorviLix'/>"
                    + "<feature var='http://jabber.org/protocol/disco#info'/><feature var='jabber:iq:version'/>"
                    + "<feature var='http://www.jabber.org/protocol/bytestreams/gsm'/></query></iq>");
        } else if (type.equals("result") && iq.getElement("vCard") != null) {
            // PERSVCARD is the id of this user's own vCard request, and its result fills the
            // editable personal vCard. Any other vCard result goes to the roster lines of the
            // sender's bare jid.
            if ("PERSVCARD".equals(id)) fillVCard(getPersonalVCard(), iq.getElement("vCard"));
            else showVCard(bare(from), iq.getElement("vCard"));
        } else if (type.equals("result") && xmlns.equals("jabber:iq:private") && query.getElement("dorvilix") != null) {
            Element rooms = query.getElement("dorvilix");
            // A missing room child sets that room to an empty string.
            setRoom1(text(rooms, "room1"));
            setRoom2(text(rooms, "room2"));
            setRoom3(text(rooms, "room3"));
            setRoom4(text(rooms, "room4"));
        } else if (type.equals("set") && iq.getElement("si") != null) {
            FileTransferDialog offer = new FileTransferDialog(this);
            offer.showIncomingRequest(iq);
            // The offer window opens only when showIncomingRequest has added something to the
            // dialog.
            if (offer.getComponentCount() > 0) {
                JFrame f = new JFrame("File transfer offer");
                f.getContentPane().add(offer);
                f.pack();
                f.setVisible(true);
            }
        }
    }

    /**
     * The text at the end of a path of child names, or "" where the path ends early.
     */
    static String text(Element e, String... path) {
        // Walks down one child per name and stops once a step finds nothing, so text(v, "N",
        // "GIVEN") on a vCard without N gives "". With no names it returns e's own text.
        for (int i = 0; i < path.length && e != null; i++) e = e.getElement(path[i]);
        return e == null ? "" : e.getText();
    }

    static ImageIcon photo(Element vcard) {
        String binval = text(vcard, "PHOTO", "BINVAL");
        // An empty or missing BINVAL gives null. The MIME decoder skips line breaks inside the
        // base64 text.
        return binval.equals("") ? null : new ImageIcon(Base64.getMimeDecoder().decode(binval));
    }

    /**
     * Fills the personal vCard's fields from the stored vcard-temp, the reverse of saveVCard.
     */
    void fillVCard(VCard vc, Element v) {
        vc.firstname.setText(text(v, "N", "GIVEN"));
        vc.surname.setText(text(v, "N", "FAMILY"));
        vc.bday.setText(text(v, "BDAY"));
        Vector tels = v.getAllElements("TEL");
        for (int i = 0; i < tels.size(); i++) {
            Element tel = (Element) tels.elementAt(i);
            // A TEL with FAX fills fax, one with CELL fills cell, and any other fills phone; with
            // several TELs of one kind the last one wins.
            JTextField field = tel.getElement("FAX") != null ? vc.fax : tel.getElement("CELL") != null ? vc.cell : vc.phone;
            field.setText(text(tel, "NUMBER"));
        }
        vc.extadd.setText(text(v, "ADR", "EXTADD"));
        vc.street.setText(text(v, "ADR", "STREET"));
        vc.locality.setText(text(v, "ADR", "LOCALITY"));
        vc.region.setText(text(v, "ADR", "REGION"));
        vc.pcode.setText(text(v, "ADR", "PCODE"));
        vc.ctry.setText(text(v, "ADR", "CTRY"));
        vc.title.setText(text(v, "TITLE"));
        vc.role.setText(text(v, "ROLE"));
        vc.url.setText(text(v, "URL"));
        vc.orgname.setText(text(v, "ORG", "ORGNAME"));
        vc.orgunit.setText(text(v, "ORG", "ORGUNIT"));
        vc.desc.setText(text(v, "DESC"));
        vc.email.setText(text(v, "EMAIL", "USERID"));
        vc.jabberid.setText(text(v, "JABBERID"));
        ImageIcon foto = photo(v);
        // The raw base64 is kept even when it is empty. The image fields below change only when
        // there is a photo, so an earlier picture otherwise stays.
        vc.fotorawstring = text(v, "PHOTO", "BINVAL");
        if (foto != null) {
            vc.foto = foto.getImage();
            vc.fotoicon = foto;
            vc.fotolabel.setIcon(foto);
        }
    }

    /**
     * Shows a contact's vCard in the entries of every resource of the jid.
     */
    synchronized void showVCard(String jid, Element v) {
        Vector mine = getContactsFor(jid);
        for (int i = 0; i < mine.size(); i++) {
            Contact c = (Contact) mine.elementAt(i);
            // FN wins. Without it, the given and family names are joined and trimmed, so GIVEN Ann
            // with no FAMILY yields "Ann".
            c.name = text(v, "FN").equals("") ? (text(v, "N", "GIVEN") + " " + text(v, "N", "FAMILY")).trim() : text(v, "FN");
            c.desc = text(v, "DESC");
            c.hp = text(v, "URL");
            c.phone = text(v, "TEL", "NUMBER");
            c.email = text(v, "EMAIL", "USERID");
            c.bday = text(v, "BDAY");
            // Each line decodes the photo on its own.
            c.foto = photo(v);
            c.update();
        }
        roster.repaint();
    }

    //////////////////////////////////////  chats  //////////////////////////////////////////

    public GroupchatPanel getChannelFor(String jid) {
        // Private chats and rooms share this list and are found by exact name; the first channel
        // with the name is returned.
        for (int i = 0; i < channels.size(); i++) {
            GroupchatPanel gc = (GroupchatPanel) channels.elementAt(i);
            if (gc.name.equals(jid)) return gc;
        }
        return null;
    }

    public synchronized GroupchatPanel getPrivateChat(String jid, boolean show, String thread) {
        GroupchatPanel gc = getChannelFor(jid);
        if (gc == null) {
            gc = new GroupchatPanel(this, jid, "chat");
            // The thread is set only on creation; a later call with another thread keeps the first
            // one.
            gc.thread = thread;
            channels.addElement(gc);
        }
        // Without show, the chat is created or found but not brought forward, as for incoming
        // messages.
        if (show) displayPrivateChat(jid);
        return gc;
    }

    /**
     * The room may come as typed, with "/nick" after it; the chat is the bare room's.
     */
    public synchronized GroupchatPanel getGroupChat(String room) {
        // "room@conf/nick" becomes "room@conf", so every join of one room shares a chat, which is
        // displayed on each call.
        room = bare(room);
        GroupchatPanel gc = getChannelFor(room);
        if (gc == null) {
            gc = new GroupchatPanel(this, room, "groupchat");
            channels.addElement(gc);
        }
        displayGroupChat(room);
        return gc;
    }

    public void removePrivateChat(String jid, boolean b, String thread) {
        channels.removeElement(getChannelFor(jid));
    }

    public void removeGroupChat(String room) {
        channels.removeElement(getChannelFor(room));
    }

    public void displayPrivateChat(String jid) {
        display(getChannelFor(jid));
    }

    public void displayGroupChat(String room) {
        display(getChannelFor(room));
    }

    /**
     * Brings the chat into the main panel; a floating chat has its own window instead.
     */
    void display(GroupchatPanel gc) {
        // A floating chat is not swapped into the main panel. Either way its entry turns black
        // again, which clears a mark set by hilite.
        if (!floating) mainpanel.setSwapPanel(gc);
        int i = indexOfChooser(gc);
        if (i != -1) ((JLabel) chooserlabels.elementAt(i)).setForeground(Color.black);
    }

    /**
     * A view that is showing, in the main panel or in its own window.
     */
    public boolean isCenterPanel(JPanel panel) {
        // isShowing holds only while the panel and all its ancestors are visible and the top one
        // is displayable.
        return panel.isShowing();
    }

    //////////////////////////////////////  quick chooser  //////////////////////////////////

    /**
     * An entry in the strip above the conference row; a click selects its view.
     */
    public void addQuickChooser(final QuickChoosable q, String label) {
        JLabel entry = new JLabel(label);
        // Uses the standard font family at 9 points.
        entry.setFont(new Font(font.getName(), Font.PLAIN, 9));
        entry.setForeground(Color.black);
        entry.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                q.selected();
            }
        });
        // The view and its label are added at the same index, which removeQuickChooser and hilite
        // rely on.
        choosers.addElement(q);
        chooserlabels.addElement(entry);
        mainpanel.placeholder.add(entry);
        layoutChoosers();
    }

    public void removeQuickChooser(QuickChoosable q) {
        int i = indexOfChooser(q);
        // A view that has no entry is ignored.
        if (i == -1) return;
        mainpanel.placeholder.remove((JLabel) chooserlabels.elementAt(i));
        choosers.removeElementAt(i);
        chooserlabels.removeElementAt(i);
        layoutChoosers();
    }

    /**
     * Marks the entry of a view that got text while not shown.
     */
    public void hilite(JPanel panel) {
        int i = indexOfChooser(panel);
        // The red stays until display turns the entry black again.
        if (i != -1) ((JLabel) chooserlabels.elementAt(i)).setForeground(Color.red);
    }

    int indexOfChooser(Object q) {
        for (int i = 0; i < choosers.size(); i++) {
            // Compares by identity, so only the very object passed to addQuickChooser matches.
            if (choosers.elementAt(i) == q) return i;
        }
        return -1;
    }

    void layoutChoosers() {
        int x = 2;
        for (int i = 0; i < chooserlabels.size(); i++) {
            JLabel entry = (JLabel) chooserlabels.elementAt(i);
            // Entries sit in one row, 10 pixels high with 8 pixels between them. Widths of 30 and
            // 40 put the first entry at x 2 and the second at 2 + 30 + 8 = 40.
            entry.setBounds(x, 0, entry.getPreferredSize().width, 10);
            x += entry.getPreferredSize().width + 8;
        }
        mainpanel.placeholder.repaint();
    }
}
