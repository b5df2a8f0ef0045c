package dorvilix.xmpp;

import dorvilix.ui.E4;
import dorvilix.ui.roster.VCard;
import dorvilix.util.Vector;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Base64;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * The one connection to the server: login with SASL PLAIN on the plain stream, resource bind,
 * then a reader thread that routes every iq to every IQListener and messages and presences to
 * E4. Text handed to the send methods may already hold entities; they are kept as they are.
 */
public class JabberConnection extends Thread {
    E4 p;
    String host;
    int port;
    String domain;
    String user;
    String password;
    String resource;
    String jid = "";
    /**
     * Why the login failed, or empty.
     */
    public String error = "";
    Socket socket;
    InputStream in;
    Writer out;
    XMLStreamReader reader;
    Vector iqls = new Vector();
    int ids = 0;

    public JabberConnection(E4 p, String host, int port, String domain, String user, String password, String resource) {
        this.p = p;
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.user = user;
        this.password = password;
        this.resource = resource;
        setDaemon(true);
    }

    /**
     * Connects, authenticates and binds the resource, then starts the reader thread. Returns
     * false, with the reason in error, when any step fails.
     */
    public boolean login() {
        try {
            socket = new Socket(host, port);
            socket.setSoTimeout(15000);
            in = socket.getInputStream();
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            openStream();
            String plain = "\0" + user + "\0" + password;
            rawSend("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                    + Base64.getEncoder().encodeToString(plain.getBytes("UTF-8")) + "</auth>");
            Element answer = next();
            if (!answer.name.equals("success")) {
                Element reason = (Element) answer.children.elementAt(0);
                error = "Login failed: " + (reason == null ? answer.name : reason.name);
                socket.close();
                return false;
            }
            openStream();
            rawSend("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>"
                    + Element.escape(resource) + "</resource></bind></iq>");
            jid = next().getElement("bind").getElement("jid").getText();
            socket.setSoTimeout(0);
            start();
            return true;
        } catch (Exception e) {
            error = "Login failed: " + e;
            return false;
        }
    }

    /**
     * Sends a stream header and reads the server's header and features. After a SASL success the
     * server sends nothing before the new header, so a new parser can take over the socket.
     */
    void openStream() throws Exception {
        rawSend("<?xml version='1.0'?><stream:stream to='" + domain
                + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        reader = factory.createXMLStreamReader(in, "UTF-8");
        reader.nextTag();
        next();
    }

    /**
     * The next top-level element of the stream.
     */
    Element next() throws Exception {
        while (true) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) return Element.read(reader);
            if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) {
                throw new EOFException("stream closed by the server");
            }
        }
    }

    public void run() {
        try {
            while (true) route(next());
        } catch (Exception e) {
            System.err.println("Connection ended: " + e);
            if (p != null) p.connectionLost(e.getMessage());
        }
    }

    /**
     * Each iq is handed on in a thread of its own, so a listener that waits (a call that is being
     * set up) does not hold back the iqs after it. Messages and presences go to E4 in their order
     * on the event thread, where the windows they change are used.
     */
    void route(final Element e) {
        System.out.println("RECV: " + e);
        legacyError(e.getElement("error"));
        if (e.name.equals("iq")) {
            new Thread() {
                public void run() {
                    for (int i = 0; i < iqls.size(); i++) {
                        try {
                            ((IQListener) iqls.elementAt(i)).handle(e);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (p != null) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    if (e.name.equals("message")) p.processMessage(e);
                    else if (e.name.equals("presence")) p.processPresence(e);
                }
            });
        }
    }

    static final String CODES = " bad-request 400 conflict 409 feature-not-implemented 501 forbidden 403 item-not-found 404 "
            + "jid-malformed 400 not-acceptable 406 not-allowed 405 not-authorized 401 recipient-unavailable 404 "
            + "remote-server-not-found 404 remote-server-timeout 504 service-unavailable 503 ";

    /**
     * The client reads an error as a code and a text, as servers used to send it; today's servers
     * send a condition element and an optional text element instead. Both are turned into the
     * old form: not-allowed with "No remote domains" becomes code 405, text "No remote domains".
     */
    static void legacyError(Element error) {
        if (error == null || error.getAttr("code") != null) return;
        String text = "";
        for (int i = 0; i < error.children.size(); i++) {
            Element condition = (Element) error.children.elementAt(i);
            int at = CODES.indexOf(" " + condition.name + " ") + 1;
            if (condition.name.equals("text")) {
                text = condition.getText();
            } else if (error.getAttr("code") == null) {
                error.attributes.put("code", at == 0 ? "500" : CODES.substring(at + condition.name.length() + 1, at + condition.name.length() + 4));
                if (text.equals("")) text = condition.name;
            }
        }
        if (error.getText().trim().equals("")) error.text = new StringBuffer(text);
    }

    /**
     * An error, once in its old form, as it is shown: "503:service-unavailable".
     */
    public static String errorText(Element error) {
        return error.getAttr("code") + ":" + error.getText();
    }

    public void addIQL(IQListener l) {
        if (!iqls.contains(l)) iqls.addElement(l);
    }

    public synchronized void rawSend(String xml) {
        if (!xml.startsWith("<auth")) System.out.println("SEND: " + xml);
        try {
            out.write(xml);
            out.flush();
        } catch (Exception e) {
            System.err.println("Not sent: " + e);
        }
    }

    /**
     * Ends the stream and waits a little for the server to end its own, so that it has read all
     * that was sent before the socket closes.
     */
    public void close() {
        rawSend("<presence type='unavailable'/></stream:stream>");
        try {
            join(2000);
            socket.close();
        } catch (Exception e) {
        }
    }

    public String getJid() {
        return jid;
    }

    /**
     * The part after the first '/', or the whole jid when it has none: "room@host/nick" gives
     * "nick".
     */
    public String extractNick(String jid) {
        return jid.indexOf("/") == -1 ? jid : jid.substring(jid.indexOf("/") + 1);
    }

    public String nextId() {
        return "DLX" + (ids++);
    }

    String to(String jid) {
        return jid.equals("") ? "" : " to='" + Element.escape(jid) + "'";
    }

    static String tag(String name, String text) {
        return "<" + name + ">" + Element.escapeKeepingEntities(text) + "</" + name + ">";
    }

    public void sendPresence() {
        rawSend("<presence/>");
    }

    /**
     * Directed presence; to a room/nick it joins the room, so it carries the MUC element that
     * current servers ask for.
     */
    public void sendPresence(String to) {
        rawSend("<presence" + to(to) + "><x xmlns='http://jabber.org/protocol/muc'/></presence>");
    }

    public void sendPresence(String to, String show, String status) {
        rawSend("<presence" + to(to) + ">" + tag("show", show) + tag("status", status) + "</presence>");
    }

    public void sendDiscoInfo(String jid, String id) {
        rawSend("<iq type='get'" + to(jid) + " id='" + id + "'><query xmlns='http://jabber.org/protocol/disco#info'/></iq>");
    }

    public void queryVersion(String jid, String id) {
        rawSend("<iq type='get'" + to(jid) + " id='" + Element.escape(id) + "'><query xmlns='jabber:iq:version'/></iq>");
    }

    public void sendPrivateChat(String to, String body, String thread) {
        rawSend("<message type='chat'" + to(to) + ">" + tag("body", body) + tag("thread", thread) + "</message>");
    }

    /**
     * A normal message; it is listed in the own message list as sent before it goes out, so that
     * an error answer comes after it.
     */
    public void sendPrivateMessage(String to, String subject, String body, String thread) {
        p.addSentMessage(to, subject, body);
        rawSend("<message type='normal'" + to(to) + ">" + tag("subject", subject) + tag("body", body)
                + (thread.equals("") ? "" : tag("thread", thread)) + "</message>");
    }

    public void sendGroupChat(String room, String body) {
        sendGroupChatX(room, body, "");
    }

    /**
     * xml goes out as it is, after the body.
     */
    public void sendGroupChatX(String room, String body, String xml) {
        rawSend("<message type='groupchat'" + to(room) + ">" + tag("body", body) + xml + "</message>");
    }

    public void sendGroupChatSubject(String room, String subject) {
        rawSend("<message type='groupchat'" + to(room) + ">" + tag("subject", subject) + "</message>");
    }

    public void sendURL(String room, String url, String desc) {
        rawSend("<message type='groupchat'" + to(room) + "><x xmlns='jabber:x:oob'>" + tag("url", url)
                + tag("desc", desc) + "</x></message>");
    }

    /**
     * Puts the jid in the roster with the nick and the comma-separated groups, then asks it for
     * its presence with the reason.
     */
    public void sendSubscriptionRequest(String jid, String nick, String groups, String reason) {
        String item = "<item jid='" + Element.escape(jid) + "' name='" + Element.escape(nick) + "'>";
        StringTokenizer st = new StringTokenizer(groups, ",");
        while (st.hasMoreTokens()) {
            String group = st.nextToken().trim();
            if (!group.equals("")) item += tag("group", group);
        }
        rawSend("<iq type='set' id='" + nextId() + "'><query xmlns='jabber:iq:roster'>" + item + "</item></query></iq>");
        rawSend("<presence type='subscribe'" + to(jid) + ">" + tag("status", reason) + "</presence>");
    }

    public void retrieveVCard(String jid) {
        rawSend("<iq type='get'" + to(jid) + " id='VCARD" + nextId() + "'><vCard xmlns='vcard-temp'/></iq>");
    }

    public void retrievePersVCard() {
        rawSend("<iq type='get' id='PERSVCARD'><vCard xmlns='vcard-temp'/></iq>");
    }

    /**
     * Stores every field of the vCard, and its picture as a PNG.
     */
    public void saveVCard(VCard vc) {
        String x = tag("FN", (vc.firstname.getText() + " " + vc.surname.getText()).trim());
        x += "<N>" + tag("FAMILY", vc.surname.getText()) + tag("GIVEN", vc.firstname.getText()) + "</N>";
        x += tag("BDAY", vc.bday.getText());
        x += "<TEL><VOICE/>" + tag("NUMBER", vc.phone.getText()) + "</TEL>";
        x += "<TEL><FAX/>" + tag("NUMBER", vc.fax.getText()) + "</TEL>";
        x += "<TEL><CELL/>" + tag("NUMBER", vc.cell.getText()) + "</TEL>";
        x += "<ADR>" + tag("EXTADD", vc.extadd.getText()) + tag("STREET", vc.street.getText())
                + tag("LOCALITY", vc.locality.getText()) + tag("REGION", vc.region.getText())
                + tag("PCODE", vc.pcode.getText()) + tag("CTRY", vc.ctry.getText()) + "</ADR>";
        x += tag("TITLE", vc.title.getText()) + tag("ROLE", vc.role.getText()) + tag("URL", vc.url.getText());
        x += "<ORG>" + tag("ORGNAME", vc.orgname.getText()) + tag("ORGUNIT", vc.orgunit.getText()) + "</ORG>";
        x += tag("DESC", vc.desc.getText());
        x += "<EMAIL><INTERNET/>" + tag("USERID", vc.email.getText()) + "</EMAIL>";
        x += tag("JABBERID", vc.jabberid.getText());
        if (vc.foto != null) {
            try {
                BufferedImage img = new BufferedImage(vc.foto.getWidth(null), vc.foto.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                img.getGraphics().drawImage(vc.foto, 0, 0, null);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                vc.fotorawstring = Base64.getEncoder().encodeToString(png.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!vc.fotorawstring.equals("")) {
            x += "<PHOTO><TYPE>image/png</TYPE>" + tag("BINVAL", vc.fotorawstring) + "</PHOTO>";
        }
        rawSend("<iq type='set' id='" + nextId() + "'><vCard xmlns='vcard-temp'>" + x + "</vCard></iq>");
    }

    /**
     * Rooms 1 to 4 go to the private storage, from where E4 reads them at login.
     */
    public void savePrivateParameters() {
        rawSend("<iq type='set' id='" + nextId() + "'><query xmlns='jabber:iq:private'><dorvilix xmlns='dorvilix:rooms'>"
                + tag("room1", p.getRoom1()) + tag("room2", p.getRoom2()) + tag("room3", p.getRoom3())
                + tag("room4", p.getRoom4()) + "</dorvilix></query></iq>");
    }

    public void subscribe(String service, String node) {
        pubsub(service, "subscribe", node);
    }

    public void unsubscribe(String service, String node) {
        pubsub(service, "unsubscribe", node);
    }

    void pubsub(String service, String what, String node) {
        String bare = E4.bare(jid);
        rawSend("<iq type='set'" + to(service) + " id='" + nextId() + "'><pubsub xmlns='http://jabber.org/protocol/pubsub'><"
                + what + " node='" + Element.escape(node) + "' jid='" + Element.escape(bare) + "'/></pubsub></iq>");
    }
}
