package dorvilix.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel whose background is its image, tiled across; without an image it shows its background
 * colour.
 */
public class ImageBgPanel extends JPanel {
    Image bg;

    public ImageBgPanel(Image bg) {
        this.bg = bg;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bg == null) return;
        for (int x = 0; x < getWidth(); x += bg.getWidth(null)) {
            g.drawImage(bg, x, 0, null);
        }
    }
}
