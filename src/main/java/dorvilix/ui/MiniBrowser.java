package dorvilix.ui;

import javax.swing.JEditorPane;

/**
 * A small read-only HTML view belonging to a chat.
 */
public class MiniBrowser extends JEditorPane {
    GroupchatPanel chat;

    public MiniBrowser(GroupchatPanel chat) {
        this.chat = chat;
        setEditable(false);
        setContentType("text/html");
    }
}
