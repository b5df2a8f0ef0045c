/*
 * Starts one client and checks that a StreamInitiator takes its proxy from the settings and that
 * the proxy answers its query with a streamhost on the expected port.
 */
package dorvilix.media;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dorvilix.ui.Clients;
import dorvilix.ui.E4;
import dorvilix.xmpp.Element;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StreamInitiatorTest {
    E4 alice;

    @AfterEach
    void stop() {
        Clients.stop(alice);
    }

    @Test
    void theProxyNamedInTheSettingsAnswersWithItsStreamhost() throws Exception {
        alice = Clients.start("alice");
        StreamInitiator si = new StreamInitiator(alice);
        assertEquals("proxy65.localhost", si.streamproxy);
        // The collector is registered before queryProxy so that an early answer is not missed.
        List<Element> answer = Clients.iqs(alice, si.streamid);
        si.queryProxy();
        Clients.waitFor("the proxy's answer", () -> !answer.isEmpty());
        assertEquals("proxy65.localhost", answer.get(0).getAttr("from"));
        Element host = answer.get(0).getElement("query").getElement("streamhost");
        // PROXY65_PORT, when set, overrides the default port 7777.
        assertEquals(System.getenv().getOrDefault("PROXY65_PORT", "7777"), host.getAttr("port"));
    }
}
