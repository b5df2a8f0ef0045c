package dorvilix.ui;

import dorvilix.ui.roster.Contact;
import dorvilix.ui.roster.Group;

/**
 * The menu of a group: Message, to every contact of the group, once for all its resources.
 */
public class DorviLixPopupGroup extends DorviLixPopup {
    Group group;

    public DorviLixPopupGroup(E4 p) {
        super(p);
    }

    public void displayContactPopupMenu(Group g, int x, int y) {
        group = g;
        display(g.getName(), new String[] { "Message" }, x, y);
    }

    void run(int entry) {
        String to = "";
        for (int i = 0; i < group.contacts.size(); i++) {
            String jid = ((Contact) group.contacts.elementAt(i)).jid;
            if (!(", " + to + ", ").contains(", " + jid + ", ")) to += (to.equals("") ? "" : ", ") + jid;
        }
        newMessage(to);
    }
}
