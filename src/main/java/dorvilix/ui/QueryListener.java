package dorvilix.ui;

/**
 * Told the user's answer to E4.queryUser; id is the one given with the question.
 */
public interface QueryListener {
    public void yes(String id);

    public void no(String id);
}
