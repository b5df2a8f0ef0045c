/*
 * A fixed-size window for asking to add a user to the roster, with fields for the user ID, a nick,
 * comma-separated groups and a reason. The window lays itself out and becomes visible inside the
 * constructor, so creating it is enough to show it. Pressing Add passes the four texts to the
 * parent's connection as a subscription request and closes the window. Cancel, or closing the
 * window, just disposes it.
 */
package dorvilix.ui.roster;

import dorvilix.ui.E4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AddUserFrame extends JFrame implements WindowListener {
    JTextField jid, nick, groups;
    JTextArea reason;
    E4 p;

    /**
     * The window is packed and shown before the window listener is registered, so the listener
     * only receives events that happen after the window is already visible.
     */
    public AddUserFrame(E4 parent) throws HeadlessException {
        super("Add user to roster");
        JPanel main = new JPanel();
        p = parent;
        this.setResizable(false);
        JPanel bp = new JPanel();
        JButton add = new JButton("Add");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // add() runs before dispose(), so the field texts are read while the window still
                // exists. The texts are sent exactly as typed, including when they are empty.
                add();
                dispose();
            }
        });
        JButton cancel = new JButton("cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        bp.setLayout(new FlowLayout());
        bp.add(add);
        bp.add(cancel);
        main.setBorder(BorderFactory.createTitledBorder("Input Area"));
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        main.setLayout(gb);
        JLabel jidlab = new JLabel("Jabber User ID: ");
        groups = new JTextField();
        groups.setColumns(20);
        jid = new JTextField();
        jid.setColumns(20);
        jid.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        JLabel nicklab = new JLabel("Nick: ");
        nick = new JTextField();
        nick.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        nick.setColumns(20);
        JLabel gl = new JLabel("Groups (comma sep)");
        JLabel reasonlab = new JLabel("Reason: ");
        // Four rows by twenty columns with line wrap, so a long reason grows downward instead of
        // widening the window.
        reason = new JTextArea(4, 20);
        reason.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        reason.setLineWrap(true);

        gc.gridx = 0;
        gc.gridy = 0;
        // Labels get 0.2 and fields 0.8 of any extra width. Because fill stays at its default of
        // NONE, the fields keep their 20-column preferred width, and the NORTHEAST anchor, which
        // carries into every later cell, pins each component to the top right of its cell.
        gc.weightx = 0.2;
        gc.anchor = GridBagConstraints.NORTHEAST;
        gb.setConstraints(jidlab, gc);
        main.add(jidlab);

        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0.8;
        gb.setConstraints(jid, gc);
        main.add(jid);

        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 0.2;
        gb.setConstraints(nicklab, gc);
        main.add(nicklab);

        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 0.8;
        gb.setConstraints(nick, gc);
        main.add(nick);

        gc.gridx = 0;
        gc.gridy = 2;
        gc.weightx = 0.2;
        gb.setConstraints(gl, gc);
        main.add(gl);

        gc.gridx = 1;
        gc.gridy = 2;
        gc.weightx = 0.8;
        gb.setConstraints(groups, gc);
        main.add(groups);

        gc.gridx = 0;
        gc.gridy = 3;
        gc.weightx = 0.2;
        gb.setConstraints(reasonlab, gc);
        main.add(reasonlab);

        gc.gridx = 1;
        gc.gridy = 3;
        gc.weightx = 0.8;
        gb.setConstraints(reason, gc);
        main.add(reason);

        this.getContentPane().add(main, BorderLayout.CENTER);
        this.getContentPane().add(bp, BorderLayout.SOUTH);
        // pack() sizes the window to the preferred sizes of its parts before it is shown, which
        // matters because the window cannot be resized afterwards.
        this.pack();
        this.show();
        this.addWindowListener(this);
    }

    /**
     * Closing the window disposes it without sending anything, and the other listener callbacks do
     * nothing.
     */
    public void windowClosing(WindowEvent e) {
        this.dispose();
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * The groups text is passed on as one comma-separated string, and it is not split here.
     */
    public void add() {

        p.getJabCon().sendSubscriptionRequest(jid.getText(), nick.getText(),
                groups.getText(), reason.getText());
    }

}
