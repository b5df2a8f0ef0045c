/*
 * Tests nick extraction from a JID, and legacyError, which rewrites an error element in place.
 */
package dorvilix.xmpp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JabberConnectionTest {
    @Test
    void theNickIsThePartAfterTheFirstSlash() {
        // Built from null and empty settings and never connected; only extractNick is used.
        JabberConnection c = new JabberConnection(null, "", 0, "", "", "", "");
        assertEquals("bob", c.extractNick("room@conference.localhost/bob"));
        // Only the first slash splits, and a JID with no slash comes back whole.
        assertEquals("a/b", c.extractNick("room@host/a/b"));
        assertEquals("bob@localhost", c.extractNick("bob@localhost"));
    }

    @Test
    void errorsAreReadInTheirOldForm() throws Exception {
        // A condition with a text child becomes code 405 with that text; without a text child,
        // gone becomes code 500 with the condition's name as text; an error that already has a
        // code keeps the code and its text.
        Element e = ElementTest.parse("<iq type='error'><error type='cancel'><not-allowed xmlns='s'/><text xmlns='s'>No remote domains</text></error></iq>");
        JabberConnection.legacyError(e.getElement("error"));
        assertEquals("405", e.getElement("error").getAttr("code"));
        assertEquals("No remote domains", e.getElement("error").getText());
        e = ElementTest.parse("<message type='error'><error type='cancel'><gone xmlns='s'/></error></message>");
        JabberConnection.legacyError(e.getElement("error"));
        assertEquals("500", e.getElement("error").getAttr("code"));
        assertEquals("gone", e.getElement("error").getText());
        e = ElementTest.parse("<iq type='error'><error code='406'>Not Acceptable</error></iq>");
        JabberConnection.legacyError(e.getElement("error"));
        assertEquals("406", e.getElement("error").getAttr("code"));
        assertEquals("Not Acceptable", e.getElement("error").getText());
    }
}
