package dorvilix.ui;

/**
 * A view listed in the quick chooser; selected is called when its entry is clicked.
 */
public interface QuickChoosable {
    public void selected();
}
