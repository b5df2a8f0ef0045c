/*
 * An image button that hands each click to its ButtonGroup through a listener added at
 * construction. While on, it is drawn pressed whatever the pointer or enabled state; setOn and
 * setOff only set that flag and repaint.
 */
package dorvilix.ui;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ImageButton that stays pressed while it is the active one of its ButtonGroup.
 */
public class ToggleButton extends ImageButton implements ButtonAction {
    ButtonGroup bg;
    boolean on = false;

    public ToggleButton(E4 p, String normal, String roll, String press, String disabled, String command) {
        super(p, normal, roll, press, disabled, command);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Without a group a click changes nothing here.
                if (bg != null) bg.toggle(ToggleButton.this);
            }
        });
    }

    public void setOn() {
        on = true;
        repaint();
    }

    public void setOff() {
        on = false;
        repaint();
    }

    public void paint(Graphics g) {
        if (on) g.drawImage(press, 0, 0, null);
        else super.paint(g);
    }
}
