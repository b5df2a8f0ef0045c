/*
 * Draws the about lines one under another, shifted up by offset; a caller moves the text with
 * scroll and returns it to the top with reset.
 */
package dorvilix.ui.about;

import dorvilix.ui.E4;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The about text, moved upwards a pixel at each scroll; after its last line it comes in again
 * from the bottom.
 */
public class AboutPanel extends JPanel {
    static final String[] LINES = { "DorviLix 2.7", "", "A Jabber/XMPP client:", "roster and presence,",
        "messages, private and group chat,", "vCards and service discovery,", "stock charts,",
        "GSM voice calls and file transfer offers.", "", "sponsored by www.sponsor-site.example" };
    E4 p;
    int offset = 0;

    public AboutPanel(E4 p) {
        this.p = p;
        setBackground(p.getColor("CardBack"));
    }

    public void reset() {
        offset = 0;
        repaint();
    }

    public void scroll() {
        offset++;
        if (offset > LINES.length * lineHeight() + 20) offset = -getHeight();
        repaint();
    }

    int lineHeight() {
        return p.getStandardFont().getSize() + 6;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(p.getStandardFont());
        g.setColor(Color.black);
        for (int i = 0; i < LINES.length; i++) {
            g.drawString(LINES[i], 20, 20 + i * lineHeight() - offset);
        }
    }
}
