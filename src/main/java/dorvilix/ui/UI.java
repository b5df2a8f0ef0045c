package dorvilix.ui;

import dorvilix.ui.roster.Roster;
import dorvilix.util.Preloader;
import dorvilix.xmpp.JabberConnection;

import java.awt.Color;
import java.awt.Font;

/**
 * What roster entries need of the program; E4 is the one implementation.
 */
public interface UI {
    public Color getColor(String name);

    public Preloader getPreloader();

    public String getSkin();

    public Font getStandardFont();

    public JabberConnection getJabCon();

    public Roster getRoster();

    public GroupchatPanel getPrivateChat(String jid, boolean show, String thread);
}
