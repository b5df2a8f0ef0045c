package dorvilix.xmpp;

/**
 * Receives every incoming iq; each listener decides from the id, type and payload whether the iq
 * is its own.
 */
public interface IQListener {
    public void handle(Element iq);
}
