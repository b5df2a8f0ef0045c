package dorvilix.xmpp;

import dorvilix.util.PHashtable;
import dorvilix.util.Vector;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * One parsed XML element of the stream. Parsing is namespace-unaware, so xmlns is an ordinary
 * attribute and a prefixed name keeps its prefix ("stream:features").
 */
public class Element {
    public String name;
    PHashtable attributes = new PHashtable();
    Vector children = new Vector();
    StringBuffer text = new StringBuffer();

    public Element(String name) {
        this.name = name;
    }

    /**
     * Reads the element whose start tag the reader stands on, up to and including its end tag.
     * Text split around entities and children is joined into one text.
     */
    public static Element read(XMLStreamReader r) throws XMLStreamException {
        Element e = new Element(qname(r.getPrefix(), r.getLocalName()));
        for (int i = 0; i < r.getAttributeCount(); i++) {
            e.attributes.put(qname(r.getAttributePrefix(i), r.getAttributeLocalName(i)), r.getAttributeValue(i));
        }
        while (true) {
            int event = r.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                e.children.addElement(read(r));
            } else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
                e.text.append(r.getText());
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                return e;
            }
        }
    }

    static String qname(String prefix, String local) {
        return (prefix == null || prefix.equals("")) ? local : prefix + ":" + local;
    }

    /**
     * Null when the attribute is absent.
     */
    public String getAttr(String n) {
        return (String) attributes.get(n);
    }

    /**
     * The first child of that name, or null.
     */
    public Element getElement(String n) {
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.elementAt(i);
            if (child.name.equals(n)) return child;
        }
        return null;
    }

    /**
     * Every child of that name in document order; empty, never null, when there is none.
     */
    public Vector getAllElements(String n) {
        Vector found = new Vector();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.elementAt(i);
            if (child.name.equals(n)) found.addElement(child);
        }
        return found;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * The element as XML: attributes in the order read, then the text, then the children.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("<" + name);
        for (int i = 0; i < attributes.size(); i++) {
            String k = (String) attributes.getKey(i);
            sb.append(" " + k + "='" + escape((String) attributes.get(k)) + "'");
        }
        if (text.length() == 0 && children.isEmpty()) return sb.append("/>").toString();
        sb.append(">" + escape(text.toString()));
        for (int i = 0; i < children.size(); i++) sb.append(children.elementAt(i).toString());
        return sb.append("</" + name + ">").toString();
    }

    /**
     * Escapes text or an attribute value for XML.
     */
    public static String escape(String s) {
        return escapeMarkup(s.replace("&", "&amp;"));
    }

    /**
     * As escape, but entities already in the text are kept, so text that callers escaped before
     * is not escaped twice: "a &lt; b & c" becomes "a &lt; b &amp; c".
     */
    public static String escapeKeepingEntities(String s) {
        return escapeMarkup(s.replaceAll("&(?!(amp|lt|gt|apos|quot|#[0-9]+);)", "&amp;"));
    }

    static String escapeMarkup(String s) {
        return s.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
