/*
 * Tests Element as read from a StAX stream: attribute and child lookup, text with its entities
 * resolved, and toString escaping that reads back the same.
 */
package dorvilix.xmpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.jupiter.api.Test;

class ElementTest {
    static Element parse(String xml) throws Exception {
        XMLInputFactory f = XMLInputFactory.newInstance();
        // Namespace awareness is off, so xmlns stays a plain attribute that getAttr returns.
        f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
        XMLStreamReader r = f.createXMLStreamReader(new StringReader(xml));
        // Moves the reader onto the root start tag, where Element.read begins.
        r.nextTag();
        return Element.read(r);
    }

    @Test
    void attributesAndChildren() throws Exception {
        Element iq = parse("<iq type='result'><query xmlns='jabber:iq:roster'><item jid='a'/><other/><item jid='b'/></query></iq>");
        assertEquals("result", iq.getAttr("type"));
        assertNull(iq.getAttr("from"));
        assertNull(iq.getElement("vCard"));
        Element query = iq.getElement("query");
        assertEquals("jabber:iq:roster", query.getAttr("xmlns"));
        // Only the two item children count, in document order; other is skipped.
        assertEquals(2, query.getAllElements("item").size());
        assertEquals("b", ((Element) query.getAllElements("item").elementAt(1)).getAttr("jid"));
        assertEquals(0, query.getAllElements("group").size());
    }

    @Test
    void textIsJoinedAcrossEntities() throws Exception {
        assertEquals("a < b & 'c'", parse("<body>a &lt; b &amp; &apos;c&apos;</body>").getText());
        assertEquals("", parse("<body/>").getText());
    }

    @Test
    void toStringEscapesAndReadsBack() throws Exception {
        // The text holds a literal &lt; written as &amp;lt;, and toString keeps it that way.
        Element e = parse("<query xmlns='x' sid='a&apos;b'>1 &lt; 2 &amp;lt;<streamhost jid='j'/></query>");
        assertEquals("<query xmlns='x' sid='a&apos;b'>1 &lt; 2 &amp;lt;<streamhost jid='j'/></query>", e.toString());
        assertEquals(e.toString(), parse(e.toString()).toString());
    }

    @Test
    void escapingKeepsEntitiesThatCallersMade() {
        // escapeKeepingEntities leaves the complete &lt; but escapes the bare & and &x, which has
        // no semicolon; escape escapes every &.
        assertEquals("a &lt; b &amp; c &amp;x", Element.escapeKeepingEntities("a &lt; b & c &x"));
        assertEquals("a &amp;lt; b", Element.escape("a &lt; b"));
    }
}
