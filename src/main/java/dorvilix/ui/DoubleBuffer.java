package dorvilix.ui;

import javax.swing.JPanel;

/**
 * Base for panels that paint through an offscreen buffer.
 */
public class DoubleBuffer extends JPanel {
    public DoubleBuffer() {
        super(true);
    }
}
