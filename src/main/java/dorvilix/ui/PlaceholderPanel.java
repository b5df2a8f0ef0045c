package dorvilix.ui;

import java.awt.Image;

/**
 * The thin strip above the conference row of the main panel; E4 puts the quick chooser in it.
 */
public class PlaceholderPanel extends ImageBgPanel {
    public PlaceholderPanel(Image bg) {
        super(bg);
    }
}
