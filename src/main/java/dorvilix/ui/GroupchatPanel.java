/*
 * Drives one chat window, either a group chat room or a private chat, depending on the type string
 * given to the constructor. Typed lines enter through keyReleased and processOutgoing. Slash
 * commands there toggle local flags, change the contacts or ignores state, or call the applet's
 * jabcon connection, and any other text is entity-escaped and sent. Messages from the connection
 * arrive through processX and the processIncoming overloads, which undo that escaping and append
 * styled text to the incoming pane's document through the two print methods. The constructor
 * registers the panel as an IQ listener, so version-query results reach handle() and are printed.
 * The same panel can also live in its own Frame when floating mode is on.
 */
package dorvilix.ui;

import dorvilix.media.RawImage;
import dorvilix.media.SoundPlayer;
import dorvilix.media.VideoImageRetriever;
import dorvilix.media.WavePlayer;
import dorvilix.ui.overriders.SplitPaneDivider;
import dorvilix.ui.roster.Contact;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import java.util.Base64;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Acts as key, window and component listener for itself, and as an IQ listener and quick-chooser
 * entry for the applet, so one object holds all state for a single room or private conversation.
 */
public class GroupchatPanel extends JPanel implements   KeyListener, IQListener,
QuickChoosable, WindowListener, ComponentListener {
    /**
     * Compared with "groupchat" and "chat" throughout; the constructor overwrites this default
     * with its argument.
     */
    public String type = "groupchat";

    /**
     * Passed as the thread value when private chat text is sent and when the private chat is
     * removed on /quit.
     */
    public String thread = "";

    /**
     * Holds Contact entries for the room; /list, isInChannel and TAB completion all read the nick
     * extracted from each contact's jid.
     */
    public Vector contacts = new Vector();

    public JTextPane incoming;

    public JTextField outgoing, subjectLine;

    public JSplitPane splitpane;

    JScrollPane presfoil;

    /**
     * Strings added or removed by /ignore; processIncoming compares each sender string against
     * this list and prints a notice instead of the message when it matches.
     */
    Vector ignores = new Vector();

    /**
     * Copied from applet.getFloating() once in the constructor; when true, frame holds this panel
     * and /quit disposes it.
     */
    boolean floatingcopy;

    /**
     * Toggled by /capture; when set, each outgoing group chat line also carries a video frame in
     * an x element.
     */
    boolean capturevideo = false;

    JLabel pl;

    DorviLixCheckbox catchUrl;

    /**
     * When false, out-of-band URLs are only announced and componentResized clears the picture
     * label.
     */
    boolean catchurl = true;

    Button button;

    MiniBrowser minibrowser;

    Button soundbutton;

    boolean soundon = false;

    SoundPlayer player;

    String soundfile = "";

    Panel main = new Panel();

    int layout = 0;

    E4 applet;

    String name = "";

    WavePlayer notifyPlayer;

    ImageButton soundNotifier;

    ImageButton setTopic;

    ImageButton members;

    ImageButton whisper;

    ImageButton leave;

    Image bg;

    ImageIcon presentation;

    ImageBgPanel cpanel;

    boolean autoversion = false;

    /**
     * Toggled by /rot13; applied to outgoing text after escaping and to incoming text before
     * display.
     */
    boolean rot13 = false;

    Frame frame;

    /**
     * Toggled by toggleNotifierSound; when true every accepted message in the three-argument
     * processIncoming starts notifyPlayer.
     */
    boolean notify = false;

    /**
     * The five attribute sets are filled by setAttributeSets and chosen by the print methods to
     * colour timestamps, senders, plain, action and server lines.
     */
    SimpleAttributeSet dateset = new SimpleAttributeSet();

    SimpleAttributeSet fromset = new SimpleAttributeSet();

    SimpleAttributeSet normalset = new SimpleAttributeSet();

    SimpleAttributeSet meset = new SimpleAttributeSet();

    SimpleAttributeSet serverset = new SimpleAttributeSet();

    /**
     * The incoming pane's styled document; all printing appends at doc.getLength() so text always
     * lands at the end.
     */
    Document doc;

    public void updateContacts() {

    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the floating frame runs the same cleanup as typing /quit, so the room is left
        // and the panel unregistered.
        processOutgoing("/quit");
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public GroupchatPanel(final E4 applet, String name, String type) {

        this.type = type;
        this.layout = applet.layout;
        this.applet = applet;

        this.name = name;

        // Created and given a divider UI but not added to any container in this constructor.
        splitpane = new JSplitPane();
        bg = applet.getPreloader().getImage(
                "gfx/" + applet.getSkin() + "/groupchat_menu_bg.gif");
        splitpane.setOneTouchExpandable(true);
        // A location far beyond any realistic width pushes the divider to the far edge.
        splitpane.setDividerLocation(5000);
        splitpane.setUI(new SplitPaneDivider());

        incoming = new JTextPane();
        incoming.setDoubleBuffered(true);
        // Taken before setAttributeSets and before the first print call, both of which need doc to
        // be set.
        doc = incoming.getStyledDocument();
        setAttributeSets();
        JScrollPane incomingPane = new JScrollPane(incoming);

        catchUrl = new DorviLixCheckbox(applet, "url catching");
        catchUrl.setChecked(catchurl);
        outgoing = new JTextField(30);
        outgoing.setText(applet.languagemanager.getParameter("104"));
        minibrowser = new MiniBrowser( this);
        minibrowser.setVisible(true);
        incoming.setBackground(applet.getColor("BackgroundIncomingChat"));
        incoming.setForeground(applet.getColor("ForegroundIncomingChat"));
        outgoing.setBackground(applet.getColor("BackgroundOutgoingChat"));
        outgoing.setForeground(applet.getColor("ForegroundOutgoingChat"));
        incoming.setOpaque(true);
        outgoing.addKeyListener(this);
        // TAB completes nicks, so it must reach keyPressed instead of moving the focus
        outgoing.setFocusTraversalKeysEnabled(false);
        outgoing.setColumns(10);

        setLayout(new BorderLayout());
        // buttonpanel
        cpanel = new ImageBgPanel(bg);

        // Registers componentResized so the picture area is re-sized whenever the panel changes
        // size.
        addComponentListener(this);

        GridBagLayout cpanelLayout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        cpanel.setLayout(cpanelLayout);
        cpanel.setMinimumSize(new Dimension(16, 16));

        // Shows the room topic; processIncoming replaces its text whenever a message carries a
        // non-empty subject.
        subjectLine = new JTextField(applet.languagemanager.getParameter("139"));
        subjectLine.setColumns(20);
        subjectLine.setMinimumSize(new Dimension(16, 16));
        subjectLine.setBackground(applet
                .getColor("BackgroundSubjectChat"));
        subjectLine
                .setForeground(applet.getColor("ForegroundSubjectChat"));

        subjectLine.setBorder(BorderFactory.createEmptyBorder());
        JPanel subjectPanel = new JPanel();
        subjectPanel.setBackground(applet
                .getColor("BackgroundSubjectChat"));
        GridBagLayout subjectLayout = new GridBagLayout();
        GridBagConstraints subjectConstraints = new GridBagConstraints();
        subjectPanel.setLayout(subjectLayout);

        subjectConstraints.gridx = 0;
        subjectConstraints.gridy = 0;

        subjectConstraints.weightx = 1.0;
        subjectConstraints.insets = new Insets(0, 0, 0, 0);
        subjectConstraints.fill = GridBagConstraints.HORIZONTAL;
        subjectConstraints.anchor = GridBagConstraints.NORTHEAST;
        subjectLayout.setConstraints(subjectLine, subjectConstraints);
        subjectPanel.add(subjectLine);
        pl = new JLabel();

        setTopic = new ImageButton(this.applet, "gfx/" + applet.getSkin()
                + "/button_groupchat_settopic.gif", "gfx/"
                + applet.getSkin() + "/button_groupchat_settopic_roll.gif",
                "gfx/" + applet.getSkin()
                        + "/button_groupchat_settopic_press.png", "gfx/"
                        + applet.getSkin()
                        + "/button_groupchat_settopic_dis.png", "");
        // Sends whatever is currently in the subject field as a /subject command.
        setTopic.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processOutgoing("/subject " + subjectLine.getText());

            }
        });
        subjectConstraints.gridx = 1;
        subjectConstraints.gridy = 0;

        subjectConstraints.weightx = 0;
        subjectLayout.setConstraints(setTopic, subjectConstraints);
        subjectPanel.add(setTopic);

        cpanel.setBackground(applet
                .getColor("BackgroundButtonPanelGroupchat"));
        // ======== members
        members = new ImageButton(this.applet, "gfx/" + applet.getSkin()
                + "/button_groupchat_members.gif", "gfx/" + applet.getSkin()
                + "/button_groupchat_members_roll.gif", "gfx/"
                + applet.getSkin() + "/button_groupchat_members_roll.png",
                "gfx/" + applet.getSkin() + "/button_groupchat_members_dis.png",
                "");

        // Runs /list as if typed, then clears the input field again.
        members.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                outgoing.setText("/list");
                processOutgoing("/list");
                outgoing.setText("");

            }
        });
        // ======== whisper
        whisper = new ImageButton(this.applet, "gfx/" + applet.getSkin()
                + "/button_groupchat_whisper.gif", "gfx/" + applet.getSkin()
                + "/button_groupchat_whisper_roll.gif", "gfx/"
                + applet.getSkin() + "/button_groupchat_whisper_press.png",
                "gfx/" + applet.getSkin()
                        + "/button_groupchat_whisper_dis.png", "");

        // Only pre-fills the input with a /msg template for the user to edit; nothing is sent
        // until Enter.
        whisper.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                outgoing.setText("/msg nick text");
            }
        });
        // ======== leave
        leave = new ImageButton(this.applet, "gfx/" + applet.getSkin()
                + "/button_groupchat_quit.gif", "gfx/" + applet.getSkin()
                + "/button_groupchat_quit_roll.gif", "gfx/"
                + applet.getSkin() + "/button_groupchat_quit_press.png", "gfx/"
                + applet.getSkin() + "/button_groupchat_quit_dis.png", "");

        leave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                outgoing.setText("/quit");
                processOutgoing("/quit");

            }
        });

        // Members sits at column 0, whisper in column 1 takes all spare width, and leave is
        // anchored right in column 2.
        constraints.gridx = 0;
        constraints.gridy = 0;

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        cpanelLayout.setConstraints(members, constraints);

        constraints.gridx = 1;
        constraints.weightx = 1.0;
        cpanelLayout.setConstraints(whisper, constraints);

        constraints.gridx = 2;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        cpanelLayout.setConstraints(leave, constraints);

        cpanel.add(members);
        cpanel.add(whisper);

        cpanel.add(leave);
        // Only layout 1 assembles the visible panel: a button row and topic row, then the picture
        // area, then the chat text, then the input field. For any other layout value the
        // constructor adds no child components to this panel.
        if (layout == 1) {
            Panel mainPanel = new Panel();
            Panel buttonsPanel = new Panel();
            buttonsPanel.setLayout(new GridLayout(2, 1));
            buttonsPanel.add(cpanel);
            buttonsPanel.add(subjectPanel);

            GridBagLayout panelLayout = new GridBagLayout();
            GridBagConstraints panelConstraints = new GridBagConstraints();
            mainPanel.setLayout(panelLayout);
            // =======
            int rowIndex = 0;
            panelConstraints.gridx = 0;
            panelConstraints.gridy = rowIndex;
            panelConstraints.weightx = 1.0;
            panelConstraints.fill = GridBagConstraints.BOTH;
            panelConstraints.anchor = GridBagConstraints.NORTHWEST;
            panelLayout.setConstraints(buttonsPanel, panelConstraints);
            mainPanel.add(buttonsPanel);
            // =======
            rowIndex++;
            panelConstraints.gridy = rowIndex;

            presfoil = new JScrollPane( pl);
            presfoil.setBackground(new Color(255, 255, 255));

            panelLayout.setConstraints(presfoil, panelConstraints);
            mainPanel.add(presfoil);

            // =======
            rowIndex++;
            // weighty 1.0 only on the text row, so extra height goes to the chat history and the
            // other rows keep their preferred height.
            panelConstraints.gridy = rowIndex;
            panelConstraints.weighty = 1.0;
            panelLayout.setConstraints(incomingPane, panelConstraints);
            mainPanel.add(incomingPane);

            // =======
            rowIndex++;
            panelConstraints.gridy = rowIndex;
            // Reset to 0 so the input field row does not grow.
            panelConstraints.weighty = 0;

            panelLayout.setConstraints(outgoing, panelConstraints);
            mainPanel.add(outgoing);
            add(mainPanel, BorderLayout.CENTER);

        }

        try {
            applet.addQuickChooser(this, name.substring( 0, name.indexOf( "@")));
        } catch( Exception e) {
            applet.addQuickChooser(this, name);
        }
        incoming.setEditable(false);
        print("\n*** " + applet.languagemanager.getParameter("102") + " " + this.name + " (" + type + ")");
        print("\n" + applet.languagemanager.getParameter("103") + "\n");
        invalidate();
        validate();
        // Scrolls the pane to the end of the welcome text; any failure is ignored because it only
        // affects scrolling.
        try {
            incoming.setCaretPosition(incoming.getText().length());
        } catch (Exception e) {
        }
        ((CallPanel) applet.getCaller()).setJidField(name);
        floatingcopy = applet.getFloating();

        // In floating mode this panel is moved into its own 400×300 window, which also forwards
        // window and key events back here.
        if (floatingcopy) {
            frame = new Frame(name);
            frame.setSize(400, 300);
            frame.add(this, BorderLayout.CENTER);
            frame.setVisible(true);
            frame.addWindowListener(this);
            frame.addKeyListener(this);
        }

        // Registration makes handle() receive IQ stanzas, which is how /version replies get
        // printed.
        applet.jabcon.addIQL(this);

    }

    /**
     * Flips the flag that makes incoming messages play the notifier sound.
     */
    void toggleNotifierSound() {
        notify = !notify;
    }

    /**
     * Each recognised command handles itself and sets line to "", so later checks fall through and
     * nothing is sent. /ignore is the exception: it rewrites line into a "/me ..." action that is
     * then sent to the room. Text that matches no command is escaped and sent as a chat message.
     */
    public void processOutgoing(String line) {
        if( line.startsWith( "/rot13")) {
            rot13 = !rot13;
            if( rot13)
                print( applet.languagemanager.getParameter( "140"));
            else
                print( applet.languagemanager.getParameter( "141"));
            
            line = "";
        }
        // "/version bob" queries the version of name + "/bob". The id "VERSIONQUERY" + name lets
        // handle() pick out the reply for this room.
        if (line.startsWith("/version ")) {
            String thisnick = line.substring(9);
            applet.getJabCon().queryVersion(
                    name + "/" + thisnick, "VERSIONQUERY" + name);
            line = "";
        }

        if (line.equals("/capture")) {
            capturevideo = !capturevideo;
            print("*** Capture video is " + capturevideo);
            line = "";
        }

        // Asks the connection to send the given address as an image URL; private chats refuse it
        // and print a notice.
        if (line.startsWith("/pic ")) {
            String imgl = line.substring(5);
            if (type.equals("chat")) {
                print("*** Image pushing only in group chats.");
            } else {
                applet.getJabCon().sendURL(name, imgl, "image");
            }
            line = "";
        }
        // Toggles the nick in the ignore list and announces the change to the room as an action
        // line.
        if (line.startsWith("/ignore ")) {
            String ignorenick = line.substring(8);
            if (ignores.contains(ignorenick)) {
                ignores.removeElement(ignorenick);
                line = "/me " + applet.languagemanager.getParameter( "142") + " " + ignorenick
                        + ".";
            } else {
                ignores.addElement(ignorenick);
                line = "/me " + applet.languagemanager.getParameter( "143") + " " + ignorenick
                        + ".";
            }
        }
        // Only records the file; toggleSound uses it later to start playback.
        if (line.startsWith("/sound ")) {
            soundfile = line.substring(7);
            print("Sound file set to <" + soundfile
                    + ">. Toggle Sound to turn sound on.");
            line = "";
        }
        // "/nick newname" re-sends presence to name + "/newname". A line without a space does not
        // match the inner check and keeps its text.
        if (line.startsWith("/nick")) {
            int indexspace = line.indexOf(" ");
            if (indexspace != -1) {
                String newnick = line.substring(indexspace + 1);
                applet.jabcon.sendPresence(name + "/" + newnick);
                line = "";
            }

        }
        // Clearing line first keeps "/quit" from being sent as text. A group chat announces
        // leaving with unavailable presence; then the frame, quick-chooser entry and applet
        // registration for this chat are removed.
        if (line.equals("/quit")) {
            line = "";
            if( type.equals( "chat")) {
                
            } else {
                String pres = "<presence to='" + name
                + "' type='unavailable'/>";
        applet.jabcon.rawSend(pres);
            }
            print("*** " + applet.languagemanager.getParameter( "144") + " ***");
            if (floatingcopy) {
                frame.dispose();
            }
            applet.removeQuickChooser(this);
            if (type.equals("chat")) {
                applet.removePrivateChat(name, true, thread);
            }
            else {
                applet.removeGroupChat(name);
            }

        }
        // Builds one line listing every contact. With two contacts it reads " alice <text> online,
        // bob <text> away." — commas between entries and a full stop after the last.
        if (line.equals("/list")) {
            print("* " + applet.languagemanager.getParameter( "113") + " *");
            String ucs = "";
            print(contacts.size() + " " + applet.languagemanager.getParameter( "112"));
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = (Contact) contacts.elementAt(i);
                ucs = ucs + " "
                        + applet.jabcon.extractNick(contact.jid) + " " + applet.languagemanager.getParameter( "114") + " "
                        + contact.show;

                if (i == contacts.size() - 1) {
                    ucs += ".";
                } else {
                    ucs += ",";
                }
            }

            print(ucs);
            print("******");

            line = "";
        }
        if (line.equals("/help")) {
            displayHelp();
            line = "";
        }

        // For "/msg bob hi there", uin is "bob" and mess is " hi there", which keeps its leading
        // space because substring starts at the space. The message goes privately to name + "/bob"
        // only if bob is in contacts. A line without a second space is dropped silently.
        if (line.startsWith("/msg ")) {
            String nicktext = line.substring(5);
            int indexspace = nicktext.indexOf(" ");
            if (indexspace != -1) {
                String uin = nicktext.substring(0, indexspace);

                if (isInChannel(uin)) {
                    String mess = nicktext.substring(indexspace);

                    applet.jabcon.sendPrivateChat(name + "/" + uin, mess,
                            "INITFROM" + name);
                    print("*** " + applet.languagemanager.getParameter( "145") + " "
                            + uin + ": '" + mess + "'.");
                } else {
                    print("*** " + uin
                            + " " + applet.languagemanager.getParameter( "146"));
                }
            }

            line = "";
        }
        // Replaces the whole history with one localized line; the text typed at that point is
        // lost.
        if (line.startsWith("/clear")) {

            incoming.setText(" ");
            incoming
                    .setText(applet.languagemanager.getParameter( "147") + "\n");
            line = "";

        }
        if (line.startsWith("/subject ")) {
            String subj = line.substring(9);
            applet.jabcon.sendGroupChatSubject(name, subj);
            line = "";

        }

        if (line.equals("/autoversion")) {
            autoversion = !autoversion;
            print("Autversion " +applet.languagemanager.getParameter( "114") + " " +
                    autoversion + ".");
            line = "";
        }

        if (line.equals("/catchurl")) {
            catchurl = !catchurl;
            print( "Catchurl " + applet.languagemanager.getParameter( "114") + " " +
                    catchurl + ".");
            line = "";
        }

        // Replaces the four XML-special quote and angle characters with entities before the text
        // is sent; the incoming path reverses the same four.
        String line2 = replaceSubString(line, "'", "&apos;");
        line2 = replaceSubString(line2, "\"", "&quot;");
        line2 = replaceSubString(line2, "<", "&lt;");
        line2 = replaceSubString(line2, ">", "&gt;");

        if (!line2.equals("")) {
            // ROT13 runs after escaping, so entity names such as "&lt;" are rotated too. Incoming
            // text is rotated back before unescaping, so the two paths match.
            if( rot13)
                line2 = translateROT13( line2);
                
            if (type.equals("groupchat")) {
                String xline = "";
                // If capture fails, xline stays "" and the message still goes out through
                // sendGroupChatX, only without the image.
                if (capturevideo) {
                    try {
                        VideoImageRetriever vir = new VideoImageRetriever();
                        vir.trigger();
                        RawImage ri = vir.ri;
                        // The raw frame bytes are Base64-encoded to fit in the text body of the x
                        // element that processX decodes on the receiving side.
                        String tmp = Base64.getEncoder().encodeToString(ri.imageraw);
                        xline = "<x xmlns='gt-directimage'>" + tmp + "</x>";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    applet.jabcon.sendGroupChatX(name, line2, xline);
                } else {
                    applet.jabcon.sendGroupChat(name, line2);
                }

            }
            // Private chats echo the line locally through processIncoming under the local nick
            // before sending. With rot13 on, the echo is rotated a second time and so shows the
            // original text.
            if (type.equals("chat")) {

                processIncoming( applet.nick1, line2);
                applet.jabcon.sendPrivateChat(name, line2, thread);

            }
        }

    }

    /**
     * Matches on exact nick equality against each contact's extracted nick, stopping at the first
     * hit; an empty contact list gives false.
     */
    public boolean isInChannel(String nick) {
        boolean b = false;
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = (Contact) contacts.elementAt(i);
            if (applet.jabcon.extractNick(contact.jid).equals(nick)) {
                b = true;
                break;
            }
        }

        return b;
    }

    /**
     * Prints every help line as a single block of localized strings.
     */
    public void displayHelp() {
        String stuff = "" + "\n" + applet.languagemanager.getParameter( "105") + "\n";
        stuff += applet.languagemanager.getParameter( "106") + "\n";

        stuff += applet.languagemanager.getParameter( "108") + "\n";
        stuff += applet.languagemanager.getParameter( "109") + "\n";
        stuff += applet.languagemanager.getParameter( "110") + "\n";
        stuff += applet.languagemanager.getParameter( "111") + "\n";
        stuff += applet.languagemanager.getParameter( "148") + "\n";
        stuff += applet.languagemanager.getParameter( "149") + "\n";
        stuff += applet.languagemanager.getParameter( "150") + "\n";
        stuff += applet.languagemanager.getParameter( "151") + "\n";
        print(stuff);

    }

    /**
     * Handles two extension namespaces: out-of-band URLs, which are loaded as a picture, and
     * direct images, which are inserted inline in the chat text. Any other namespace is ignored.
     */
    public void processX( String from, Element x) {
        String xmlns = x.getAttr( "xmlns");

        if (xmlns.equals("jabber:x:oob")) {
                Element url = x.getElement("url");
                if( url != null) {
                    if( catchurl) {
                        print( "% " + from + " " + applet.languagemanager.getParameter( "152")
                                + " " + url.getText());
                        try {
                            // The URL is loaded as an image into the picture label.
                            // componentResized(null) is then called directly so the picture area
                            // is sized for the new icon.
                            ImageIcon ii = new ImageIcon(new URL(url.getText()));

                            pl.setIcon(ii);
                            componentResized(null);

                        } catch (Exception e1) {
                            print(applet.languagemanager.getParameter( "152") + " "
                                    + e1);
                        }

                    } else {
                        print("*** " + applet.languagemanager.getParameter( "153"));
                    }
                }

            }

        // The payload is Base64 text, possibly with line breaks, which the MIME decoder accepts.
        // It holds one index byte per pixel for a 64×64 image, 4096 bytes row by row.
        if( xmlns.equals("gt-directimage")) {
            try {
                RawImage imageinc = new RawImage();
                imageinc.imageraw = Base64.getMimeDecoder().decode(x.getText());
                byte[] rr = new byte[256];
                byte[] gg = new byte[256];
                byte[] bb = new byte[256];
                // Builds a 256-entry palette where index i maps to red = green = blue = i, so each
                // byte is a grey level from black (0) to white (255).
                for (int i = 0; i < 256; i++) {
                    rr[i] = (byte) i;
                    gg[i] = (byte) i;
                    bb[i] = (byte) i;
                }

                IndexColorModel cm = new IndexColorModel(8, 256, rr, gg, bb);
                // Offset 0 and scan width 64 mean pixel (x, y) is read from byte y*64 + x.
                MemoryImageSource mims = new MemoryImageSource(64, 64, cm,
                        imageinc.imageraw, 0, 64);
                Image img = Toolkit.getDefaultToolkit().createImage(mims);
                ImageIcon idir = new ImageIcon(img);

                // The pane is made editable only for the insert and set read-only again
                // immediately afterwards.
                incoming.setEditable(true);
                incoming.insertIcon(idir);
                incoming.setEditable(false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Runs the extension handling before the text so an inline image lands above the message line.
     */
    public void processIncoming(String from, String mess, String subj, Element x) {
        processX( from, x);
        processIncoming( from, mess, subj);
    }
    
    /**
     * Used for messages that may carry a subject. A non-empty subject updates the topic field, and
     * a non-empty body is printed with an empty sender tag.
     */
    public void processIncoming(String from, String mess, String subj) {
        if (!ignores.contains(from)) {
            
            if( rot13)
                mess = translateROT13( mess);

            // A body equal to this exact marker clears the local history and prints nothing else.
            if (mess.equals("CLEARNOW123")) {
                processOutgoing("/clear");
                mess = "";
            }

            String mess2 = replaceSubString(mess, "&apos;", "'");
            mess2 = replaceSubString(mess2, "&quot;", "\"");
            mess2 = replaceSubString(mess2, "&lt;", "<");
            mess2 = replaceSubString(mess2, "&gt;", ">");
            
            if (subj != null && !subj.equals("")) {
                subjectLine.setText(subj);
            }

            // The mess2 != null check matters only if mess arrived null; replaceSubString returns
            // null input unchanged.
            if (mess2 != null && !mess2.equals("")) {
                print("", mess2);
            }
            if (notify) {
                notifyPlayer.start();
            }
        } else {
            print("*** " + from + " " + applet.languagemanager.getParameter( "154"));
        }
    }

    /**
     * Two-argument path used for room messages and for the local echo of private chats. It formats
     * "/me" actions, acts on /url and /sound lines, and can trigger an automatic version query.
     */
    public void processIncoming(String from, String mess) {
        if (!ignores.contains(from)) {
            
            if( rot13)
                mess = translateROT13( mess);

            if (mess.equals("CLEARNOW123")) {
                processOutgoing("/clear");
                mess = "";
            }
            String mess2 = replaceSubString(mess, "&apos;", "'");
            mess2 = replaceSubString(mess2, "&quot;", "\"");
            mess2 = replaceSubString(mess2, "&lt;", "<");
            mess2 = replaceSubString(mess2, "&gt;", ">");

            // "/me waves" from room/bob prints "* bob waves" in a group chat; a private chat keeps
            // the full sender string instead of extracting a nick.
            if (mess2.startsWith("/me ")) {

                if (type.equals("chat")) {
                    mess2 = "* " + from + " " + mess2.substring(4);
                } else {
                    mess2 = "* " + applet.jabcon.extractNick(from) + " "
                    + mess2.substring(4);
                }
                print(mess2);
            } else {
                print(from, mess2);
            }
            // The message text is escaped by escapeScriptString so it stays inside the
            // single-quoted string of the javascript: URL; any failure is ignored.
            if (mess2.startsWith("/url ")) {
                String urllink = mess2.substring(5);
                try {
                    // escape the text so it stays inside the quoted script string
                    applet.getAppletContext().showDocument(
                            new URL("javascript:alert('" + escapeScriptString(mess2) + "')"));
                } catch (Exception b) {
                }

            }
            // A remote "/sound file" line changes the local sound file the same way the /sound
            // command does.
            if (mess2.startsWith("/sound ")) {
                soundfile = mess2.substring(7);
            }
            // Copies the unescaped text back so the join check below sees the displayed form.
            mess = mess2;

        } else {
            print("*** " + from + " " + applet.languagemanager.getParameter( "154"));
        }

        // Messages from the bare room name are room notices. With autoversion on, "bob has joined"
        // leads to "/version bob", taking the text before the first space as the nick.
        if (from.equals(name)) {
            if (mess.endsWith(" has joined") && autoversion) {
                processOutgoing("/version "
                        + mess.substring(0, mess.indexOf(" ")));
            }
        }
    }

    /**
     * Each set is configured inside its own try so one failure cannot leave the others unset.
     * Action lines use italic olive (120,120,0), and server lines use bold black.
     */
    public void setAttributeSets() {
        try {
            StyleConstants.setItalic(dateset, false);
            StyleConstants.setForeground(dateset, Color.gray);
        } catch (Exception b) {
        }
        try {
            StyleConstants.setItalic(fromset, false);
            StyleConstants.setForeground(fromset, Color.blue);
        } catch (Exception b) {
        }
        try {
            StyleConstants.setItalic(normalset, false);
            StyleConstants.setForeground(normalset, Color.black);
        } catch (Exception b) {
        }
        try {
            StyleConstants.setItalic(meset, true);
            StyleConstants.setForeground(meset, new Color(120, 120, 0));
        } catch (Exception b) {
        }

        try {
            StyleConstants.setItalic(serverset, false);
            StyleConstants.setForeground(serverset, Color.black);
            StyleConstants.setBold(serverset, true);
        } catch (Exception b) {
        }

    }

    /**
     * Appends timestamp, bracketed sender and message as three styled runs, then scrolls to the
     * end. The time is not zero-padded, so 09:05:03 prints as "9:5:3 ".
     */
    public void print(String from, String mess) {
        Date date = new Date();
        String out = "" + date.getHours() + ":" + date.getMinutes() + ":"
                + date.getSeconds() + " ";
        try {
            doc.insertString(doc.getLength(), out, dateset);
            doc.insertString(doc.getLength(), "[" + from + "] ", fromset);
            doc.insertString(doc.getLength(), mess + "\n", normalset);
            incoming.setCaretPosition(doc.getLength());

            // Marks this chat in the applet when it is not the panel currently shown in the
            // centre, so new text in a background chat is visible.
            if (!applet.isCenterPanel(this)) {
                applet.hilite(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the style from the message prefix. "***" lines, which also covers the "****" status
     * lines, are bold server text; "* " lines are actions; "%" lines reuse the grey timestamp
     * style; anything else is plain.
     */
    public void print(String mess) {
        Date date = new Date();
        String out = "" + date.getHours() + ":" + date.getMinutes() + ":"
                + date.getSeconds() + " ";
        try {
            doc.insertString(doc.getLength(), out, dateset);

            if (mess.startsWith("***")) {

                doc.insertString(doc.getLength(), mess + "\n", serverset);
            } else if (mess.startsWith("* ")) {
                doc.insertString(doc.getLength(), mess + "\n", meset);
            } else if (mess.startsWith("%")) {
                doc.insertString(doc.getLength(), mess + "\n", dateset);
            } else {
                doc.insertString(doc.getLength(), mess + "\n", normalset);
            }
            incoming.setCaretPosition(doc.getLength());

            if (!applet.isCenterPanel(this)) {
                applet.hilite(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Repeats the highlight check outside the try, so it also runs when inserting text failed.
        if (!applet.isCenterPanel(this)) {
            applet.hilite(this);
        }
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        // Walks back from the end of the input to the last space. The characters after it become
        // the stem and the text before it is kept. For "hi jo", the stem is "jo", the kept text is
        // "hi", and a contact nick "john" turns the input into "hi john: ".
        case KeyEvent.VK_TAB:
            // complete the last word to a matching nick in the channel
            String current = outgoing.getText();
            String stem = "";
            int ncurrent = current.length();
            char c;
            boolean space = false;
            if (ncurrent > 0) {
                for (int j = 0; j < ncurrent; j++) {
                    c = current.charAt(ncurrent - 1 - j);
                    if (c == ' ') {
                        current = current.substring(0, ncurrent - j - 1);
                        space = true;
                        break;
                    } else {
                        stem = c + stem;
                    }
                }
            }
            if (!stem.equals("")) {
                // Every matching contact overwrites the field, so when several nicks share the
                // stem, the last match in contacts wins.
                for (int j = 0; j < contacts.size(); j++) {
                    Contact ucontact = (Contact) contacts.elementAt(j);
                    if (applet.jabcon.extractNick(ucontact.jid).startsWith(stem)) {
                        if (space) {
                            outgoing.setText(current + " "
                                    + applet.jabcon.extractNick(ucontact.jid)
                                    + ": ");
                        } else {
                            outgoing.setText(applet.jabcon
                                    .extractNick(ucontact.jid)
                                    + ": ");
                        }
                    }
                }
            }
            outgoing.requestFocus();
            outgoing.setCaretPosition(outgoing.getText().length());
            // Consuming the event keeps the TAB character from being inserted into the input
            // field.
            e.consume();
            break;
        }
    }

    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            // Sending happens on key release, so the full line including the last typed character
            // is read.
            processOutgoing(outgoing.getText());
            outgoing.setText(" ");
            outgoing.setText("");
            break;
        // Escape leaves the chat immediately through the same /quit path.
        case KeyEvent.VK_ESCAPE:
            processOutgoing( "/quit");
            break;
        }
    }

    public void keyTyped(KeyEvent k) {

    }

    /**
     * Sends a conference enter request with id JOINROOM to the room and registers for IQ replies
     * again.
     */
    public void joinRoom() {
        String get = "<iq type='get' to='" + name
        + "' id='JOINROOM'><enter xmlns='jabber:iq:conference'/></iq>";
        applet.jabcon.rawSend(get);
        applet.jabcon.addIQL(this);

    }

    /**
     * Only result stanzas are examined. A reply whose id equals "VERSIONQUERY" + name is formatted
     * into Name, OS and Version lines, each printed only if present, under a "<from> uses:"
     * heading.
     */
    public void handle(Element element) {

        if (element.getAttr("type") != null) {

            if (element.getAttr("type").equals("result")) {
                String from = element.getAttr("from");
                String id = element.getAttr("id");

                if (name.equals(from) && "JOINROOM".equals(id)) {
                    // a response to the room we're trying to join

                }
                if (("VERSIONQUERY" + name).equals(id)) {
                    Element query = element.getElement("query");
                    if (query != null) {
                        Element qname = query.getElement("name");
                        Element os = query.getElement("os");
                        Element version = query.getElement("version");
                        String ucs = from + " uses: \n";
                        String thisOne = "";
                        if (qname != null) {
                            thisOne = qname.getText();
                            ucs += "Name:    " + thisOne + "\n";
                        }
                        if (os != null) {
                            thisOne = os.getText();
                            ucs += "OS:      " + thisOne + "\n";
                        }
                        if (version != null) {
                            thisOne = version.getText();
                            ucs += "Version: " + thisOne + "\n";
                        }
                        print(ucs);
                    }

                }

            }
        }
    }

    /**
     * Shows and raises the floating frame when there is one, then asks the applet to display this
     * chat by name according to its type.
     */
    public void selected() {

        if (frame != null) {
            frame.setVisible(true);
            frame.show();
            frame.toFront();
        }
        if (type.equals("groupchat")) {
            applet.displayGroupChat(name);
        } else {
            applet.displayPrivateChat(name);
        }

        validate();
        invalidate();
        
        repaint();

    }

    /**
     * The "***" prefix makes print render the line in the bold server style.
     */
    public void displayStatus(Contact contact) {
        print("*** " + applet.jabcon.extractNick(contact.jid) + " is "
                + contact.show + " [" + contact.status + "]");

    }

    /**
     * The four-star prefix still starts with "***", so it gets the same server style.
     */
    public void displayStatus(Contact contact, String statusstring) {
        print("**** " + applet.jabcon.extractNick(contact.jid) + " is " + statusstring);
    }

    private static String escapeScriptString(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9') || ch == ' ') {
                sb.append(ch);
            } else {
                String hex = Integer.toHexString(ch);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the input unchanged when any argument is null; otherwise every occurrence is
     * replaced, left to right.
     */
    public String replaceSubString(String input, String str, String replacement) {
        if (input != null && str != null && replacement != null) {
            return input.replace(str, replacement);
        }

        return input;
    }

    /**
     * Refuses to toggle until /sound has set a file. Turning on creates and starts a new
     * SoundPlayer each time; turning off stops the most recent one.
     */
    public void toggleSound() {
        if (soundfile.equals("")) {
            print("*** NO SOUND FILE SET. use /sound filename");
            return;
        }
        soundon = !soundon;
        try {

            if (soundon) {
                soundbutton.setLabel("Turn sound off");
                player = new SoundPlayer( soundfile);
                player.start();

            } else {
                soundbutton.setLabel("Turn sound on");
                player.stop();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public String getType() {
        return type;
    }

    /**
     * Sends the address with the fixed description "no desc", unlike /pic, which marks it as an
     * image.
     */
    public void broadcastURL(String imgl) {
        applet.getJabCon().sendURL(name, imgl, "no desc");
    }

    /**
     * Splits the height between the picture and the chat text. The picture may take 70% of the
     * height, but at least 64 pixels stay for the rest: at 300 pixels, 30% is 90, so the picture
     * gets 210; at 150 pixels, 30% is 45 (less than 64), so it gets 150 − 64 = 86. The result is
     * then capped at the icon's own height.
     */
    public void componentResized(ComponentEvent e) {
        int width = this.getWidth();
        cpanel.setSize(width, 16);
        if (catchurl) {
            int width1 = getWidth() - 10;
            int height1 = 0;
            int height2 = 16;
            height1 = (int) (this.getHeight() * 0.7);
            if (this.getHeight() - this.getHeight() * 0.7 < 64) {
                height1 = this.getHeight() - 64;
            }
            System.out
                    .println(height1 + "");

            // With no icon set, the cast or getImage call throws and the sizing is skipped,
            // leaving the layout to validate alone.
            try {
                int ri = Math.min(((ImageIcon) pl.getIcon()).getImage()
                        .getHeight(null), height1);
                height1 = ri;
                presfoil.setMinimumSize(new Dimension(width1, height1));
                // The text pane gets whatever height remains after the picture, the fixed 16-pixel
                // button row, the subject line and the input field.
                incoming.setSize(width, this.getHeight() - height1 - height2 - subjectLine.getHeight() - outgoing.getHeight());

                pl.setSize(width1, height1);
            }
            catch( Exception re) { }
            validate();
            invalidate();
        } else {
            // With URL catching off, any shown picture is removed so its area collapses.
            pl.setIcon(null);
            validate();
            invalidate();
        }
        // Keeps the newest text in view after every resize.
        incoming.setCaretPosition( doc.getLength());
    }

    public void componentHidden(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }
    /**
     * Maps each char through processChar; applying it twice restores the input, since 13 + 13 =
     * 26.
     */
    public String translateROT13( String input) {
        String output = "";
        for( int i= 0; i < input.length(); i++) {
            output = output + processChar( input.charAt( i));
        }
        return output;
    }
    
    /**
     * Rotates letters 13 places within their own case and leaves every other char unchanged. For
     * 'n' (110): (110 + 13 − 97) % 26 = 0, giving 'a'; 'a' gives 'n'.
     */
    public char processChar( int in) {
        char out;
        if (in >= 'a' && in <= 'z') {
            out = (char)((in + 13 - 'a') % 26 + 'a');
        } else if (in >= 'A' && in <= 'Z') {
            out = (char)((13 + in - 'A') % 26 + 'A');
        } else {
            out = (char)in;
        }
        return out;
    }
}
