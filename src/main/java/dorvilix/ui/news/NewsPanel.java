/*
 * Builds a bright yellow panel holding one etched-border subpanel that shows the label
 * "newspanel", and keeps the parent passed in as p.
 */
package dorvilix.ui.news;

import dorvilix.ui.E4;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewsPanel extends JPanel {
    E4 p;

    public NewsPanel(E4 p) {
        this.p = p;
        this.setBackground(new Color(255, 255, 0));
        JPanel eastpanel = new JPanel();
        eastpanel.setBorder(BorderFactory.createEtchedBorder());
        eastpanel.add(new JLabel("newspanel"));
        this.add(eastpanel,BorderLayout.NORTH);



    }
}
