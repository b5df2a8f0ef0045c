package dorvilix.ui;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Tests between alice and bob, both logged in for the whole class.
 */
public abstract class TwoClients {
    protected static E4 alice;
    protected static E4 bob;

    @BeforeAll
    static void startBoth() throws Exception {
        alice = Clients.start("alice");
        bob = Clients.start("bob");
    }

    @AfterAll
    static void stopBoth() {
        Clients.stop(alice, bob);
    }
}
