/*
 * Runs the register exchange from one panel: ask sends a get to the service in the text field, the
 * answer builds the form, and send returns the edited values in a set. The buttons and incoming
 * iqs share iqid, which marks the one request whose answer is awaited. names and fields are
 * parallel lists, field i holding the value for element names i. Send stays disabled until a form
 * has been shown.
 */
package dorvilix.ui;

import dorvilix.util.Vector;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;
import dorvilix.xmpp.JabberConnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Registration with a service (jabber:iq:register): asks the service for its fields, shows one
 * text field for each with the service's instructions, sends the filled fields back and shows the
 * answer.
 */
public class ServiceRegistrationPanel extends JPanel implements IQListener, ActionListener {
    E4 p;
    JTextField service = new JTextField();
    JButton ask = new JButton("ask");
    JButton send = new JButton("send");
    JPanel form = new JPanel();
    JLabel result = new JLabel(" ");
    Vector names = new Vector();
    Vector fields = new Vector();
    /**
     * Its REGGET or REGSET prefix tells handle which kind of request an answer belongs to.
     */
    String iqid = "";

    public ServiceRegistrationPanel(E4 p) {
        this.p = p;
        String jid = p.getJabCon().getJid();
        // Defaults to the domain of the own jid, between '@' and the first '/' or the end:
        // "me@host/home" gives "host".
        service.setText(jid.substring(jid.indexOf("@") + 1, jid.indexOf("/") == -1 ? jid.length() : jid.indexOf("/")));
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new BorderLayout());
        top.add(service, BorderLayout.CENTER);
        top.add(ask, BorderLayout.EAST);
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(result, BorderLayout.CENTER);
        bottom.add(send, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(form), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        send.setEnabled(false);
        ask.addActionListener(this);
        send.addActionListener(this);
        p.getJabCon().addIQL(this);
    }

    public void actionPerformed(ActionEvent e) {
        String query = "";
        if (e.getSource() == ask) {
            iqid = "REGGET" + p.getJabCon().nextId();
            result.setText("Asking " + service.getText());
        } else {
            iqid = "REGSET" + p.getJabCon().nextId();
            // Each field becomes a child element named after it, holding its escaped text, in form
            // order: username a and password b give
            // "<username>a</username><password>b</password>". Ask sends the query empty.
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.elementAt(i);
                query += "<" + name + ">" + Element.escape(((JTextField) fields.elementAt(i)).getText()) + "</" + name + ">";
            }
            result.setText("Sending");
        }
        p.getJabCon().rawSend("<iq type='" + (e.getSource() == ask ? "get" : "set") + "' to='" + Element.escape(service.getText())
                + "' id='" + iqid + "'><query xmlns='jabber:iq:register'>" + query + "</query></iq>");
    }

    public void handle(Element iq) {
        // handle sees every iq of the connection; each click replaces iqid, so only the latest
        // request's answer is taken.
        if (!iqid.equals(iq.getAttr("id"))) return;
        if (iq.getAttr("type").equals("error")) {
            result.setText("Error: " + JabberConnection.errorText(iq.getElement("error")));
        } else if (iqid.startsWith("REGSET")) {
            result.setText("Registered with " + service.getText());
        } else {
            showForm(iq.getElement("query"));
        }
    }

    /**
     * One field per child of the answer, filled with its text; instructions, registered and x
     * are not fields.
     */
    void showForm(Element query) {
        form.removeAll();
        names = new Vector();
        fields = new Vector();
        String[] known = { "username", "nick", "password", "name", "first", "last", "email", "address", "city",
            "state", "zip", "phone", "url", "date", "misc", "text", "key" };
        // Only these names become fields, in this order, whatever order the service used.
        for (int i = 0; i < known.length; i++) {
            Element field = query.getElement(known[i]);
            if (field != null) {
                names.addElement(known[i]);
                fields.addElement(new JTextField(field.getText()));
            }
        }
        // One extra row at the top holds the instructions and the registered note: username,
        // password and instructions make three rows of two.
        form.setLayout(new GridLayout(names.size() + 1, 2));
        Element instructions = query.getElement("instructions");
        form.add(new JLabel(instructions == null ? "" : instructions.getText()));
        form.add(new JLabel(query.getElement("registered") == null ? "" : "already registered"));
        for (int i = 0; i < names.size(); i++) {
            form.add(new JLabel((String) names.elementAt(i)));
            form.add((JTextField) fields.elementAt(i));
        }
        send.setEnabled(true);
        result.setText(names.size() + " fields from " + service.getText());
        // The form's components were replaced, so it must be laid out and drawn again.
        revalidate();
        repaint();
    }
}
