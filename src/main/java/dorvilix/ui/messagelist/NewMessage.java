/*
 * Composes a message to one or more comma-separated recipients, with a subject and a body, inside
 * a frame supplied by the caller. The constructors build a grid form whose labels come from the
 * parent's language manager. Pressing send escapes the body and sends one private message per
 * recipient through the parent's connection, then disposes the frame; cancel only disposes it.
 * While the user types letters into the recipient box, keyReleased completes the address being
 * typed from the parent's contact list.
 */
package dorvilix.ui.messagelist;

import dorvilix.ui.E4;
import dorvilix.ui.roster.Contact;
import dorvilix.util.Vector;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NewMessage extends JPanel implements ActionListener, KeyListener {
    E4 p;
    JTextField subject = new JTextField();//subject-line
    JTextArea recipients = new JTextArea();//recipient list (comma sep)

    public JTextArea text = new JTextArea();
    JButton send, cancel;
    JFrame f;
    String recip = "";

    /**
     * Builds the whole form through the two-argument constructor first and only then fills the
     * fields. The order matters because that constructor replaces text with a new area, so a value
     * set before it would be lost.
     */
    public NewMessage(E4 parent, JFrame frame, String rs, String subj, String t) {
        this(parent, frame);
        recipients.setText(rs);
        subject.setText(subj);
        text.setText(t);

    }

    public NewMessage(E4 parent, JFrame frame) {
        p = parent;
        f = frame;
        this.setBackground(new Color(230, 230, 230));
        JLabel recl = new JLabel(p.languagemanager.getParameter("90") + " ");
        recl.setFont(p.getStandardFont());
        recipients.addKeyListener(this);
        recipients.setLineWrap(true);
        recipients.setWrapStyleWord(true);
        recipients.setBorder(BorderFactory.createEtchedBorder());
        JLabel subl = new JLabel(p.languagemanager.getParameter("91") + " ");
        subl.setFont(p.getStandardFont());
        send = new JButton(p.languagemanager.getParameter("92"));
        send.setFont(p.getStandardFont());
        cancel = new JButton(p.languagemanager.getParameter("93"));
        cancel.setFont(p.getStandardFont());
        send.addActionListener(this);
        cancel.addActionListener(this);
        // This replaces the area made by the field initializer, and only this new instance is
        // placed in the scroll pane.
        text = new JTextArea();
        text.setFont(p.getStandardFont());
        text.setBorder(BorderFactory.createEtchedBorder());
        subject.setBorder(BorderFactory.createEtchedBorder());

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        this.setLayout(gb);
        //create JLabel for to
        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets = new Insets(5, 5, 5, 5);
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        // gc is reused for every cell, so fill BOTH and these insets carry over to all later
        // components unless a cell overrides them.
        gc.fill = GridBagConstraints.BOTH;
        gb.setConstraints(recl, gc);
        this.add(recl);
        //create input box for to
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gb.setConstraints(recipients, gc);
        recipients.setColumns(10);
        this.add(recipients);
        //create JLabel for subject
        gc.gridx = 0;
        gc.gridy = 1;
        gb.setConstraints(subl, gc);
        this.add(subl);
        //create input box for subject
        gc.gridx = 1;
        gc.gridy = 1;
        gb.setConstraints(subject, gc);
        subject.setColumns(10);
        this.add(subject);
        //create text inputbox
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = 2;
        gc.insets = new Insets(5, 5, 5, 5);
        // The body row spans both columns, and weighty 1.0 makes it take all extra height when the
        // frame grows.
        gc.weighty = 1.0;
        JScrollPane textp = new JScrollPane(text);
        gb.setConstraints(textp, gc);
        text.setColumns(10);
        text.setRows(10);
        this.add(textp);
        //create cancel-send panel
        JPanel cspanel = new JPanel();
        cspanel.setLayout(new FlowLayout());
        cspanel.add(cancel);
        cspanel.add(send);
        cspanel.setBackground(new Color(230, 230, 230));
        gc.gridx = 1;
        gc.gridy = 3;
        gc.insets = new Insets(0, 5, 5, 5);
        // Weights go back to zero so the button row keeps its preferred size. fill, gridwidth and
        // gridx are still inherited from the body row.
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gb.setConstraints(cspanel, gc);
        this.add(cspanel);
    }

    /**
     * Buttons are told apart by their localized labels (keys "92" and "93"), so the action command
     * equals the label text. The body is escaped before either check, e.g. "a<b" becomes "a&lt;b".
     */
    public void actionPerformed(ActionEvent ae) {
        // The body is escaped even when cancel was pressed. & is replaced first so the entities
        // made for the other characters are not escaped twice, e.g. "<" becomes "&lt;" and not
        // "&amp;lt;".
        String cmd = ae.getActionCommand();

        //escape & ' " < > in the message body
        String newtext = this.replaceSubString(this.replaceSubString(
                this.replaceSubString(this.replaceSubString(text.getText().replace("&", "&amp;"), "'",
                "&apos;"), "\"", "&quot;"), "<", "&lt;"), ">", "&gt;");
        if (cmd.equals(p.languagemanager.getParameter("92"))) {
            // With a comma, each token is trimmed and gets its own copy of the same subject and
            // escaped body. For example, "a@x, b@y" sends to "a@x" and to "b@y". StringTokenizer
            // skips empty tokens, so "a@x,,b@y" also sends only two messages.
            if (recipients.getText().indexOf(",") != -1) {
                StringTokenizer st = new StringTokenizer(recipients.getText(), ",");
                while (st.hasMoreTokens()) {
                    String nextrec = st.nextToken().trim();
                    p.getJabCon().sendPrivateMessage(nextrec, subject.getText(),
                            newtext, "");
                }
            } else {
                // Without a comma, the whole box text is used as the single recipient, and it is
                // not trimmed.
                p.getJabCon().sendPrivateMessage(recipients.getText(),
                        subject.getText(), newtext, "");
            }
            // The frame is closed only after every send call has returned.
            f.dispose();
        }
        if (cmd.equals(p.languagemanager.getParameter("93"))) {
            f.dispose();
        }
    }

    /**
     * Replaces every occurrence in one pass. Null arguments return source unchanged.
     */
    public String replaceSubString(String source, String oldString,
                                   String newString) {
        if (source == null || oldString == null || newString == null) {
            return source;
        }
        //returns the changed string
        return source.replace(oldString, newString);
    }

    public void keyTyped(KeyEvent ke) {
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
        System.out.println("key event." + ke.getKeyCode());
        // Only letter key codes A to Z trigger completion, so digits, '@', '.', backspace and
        // arrow keys leave the box untouched.
        if (ke.getKeyCode() >= KeyEvent.VK_A & ke.getKeyCode() <= KeyEvent.VK_Z) {
            int keyid = ke.getKeyCode();
            int i = recipients.getCaretPosition();
            // Only the text before the caret is considered, and everything after the caret is
            // dropped by the setText calls below.
            String recip = recipients.getText().substring(0, i);
            //find last comma(if any)
            String lastjid = "";
            String rest = "";
            if (recip.indexOf(",") != -1) {
                int pos = recip.lastIndexOf(",");
                // rest keeps everything up to and including the last comma, plus one space. For
                // "alice@x, bo" it becomes "alice@x, " with lastjid "bo", so completed entries are
                // normalized to a single space after each comma.
                rest = recip.substring(0, pos + 1) + " ";
                try {
                    lastjid = recip.substring(pos + 1);
                } catch (Exception e) {
                }
                lastjid = lastjid.trim();
            } else
                lastjid = recip;
            //check input field
            boolean nfq = !recip.equals("");
            boolean lij = !lastjid.equals("");
            //autocompletion
            if (nfq & lij) {
                boolean found = false;
                Vector v = p.contacts;
                // Every contact whose jid starts with the typed prefix rewrites the box, so the
                // last match in the list wins. For example, with contacts "bob@x" and "bora@y" and
                // prefix "bo", the box ends as "alice@x, bora@y".
                for (int j = 0; j < v.size(); j++) {
                    Contact c = (Contact) v.elementAt(j);
                    if (c.jid.startsWith(lastjid)) {
                        recipients.setText(rest + c.jid);
                        found = true;
                        ke.consume();
                    }
                }
                if (found == false) {
                    // With no match, the box is still rewritten as rest plus the trimmed prefix,
                    // which drops any text that followed the caret.
                    recipients.setText(rest + lastjid);
                }
            }

            try {
                // Restoring the old caret index puts the caret right after the typed prefix,
                // before the completed suffix. If the rewritten text is now shorter than that
                // index, the exception is swallowed and the caret stays where setText left it.
                recipients.setCaretPosition(i);
            } catch (Exception ex) {
            }

        }
    }


}
