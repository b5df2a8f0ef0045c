package dorvilix.ui;

import dorvilix.util.Preloader;

import java.awt.AWTEventMulticaster;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A button drawn from four preloaded images: normal, under the pointer, pressed and disabled. It
 * takes the size of its normal image and fires its action command on a click while enabled.
 */
public class ImageButton extends JComponent implements MouseListener {
    Image normal;
    Image roll;
    Image press;
    Image disabled;
    String command;
    ActionListener listener;
    boolean over = false;
    boolean down = false;

    public ImageButton(E4 p, String normal, String roll, String press, String disabled, String command) {
        Preloader pl = p.getPreloader();
        this.normal = pl.getImage(normal);
        this.roll = pl.getImage(roll);
        this.press = pl.getImage(press);
        this.disabled = pl.getImage(disabled);
        this.command = command;
        setSize(this.normal.getWidth(null), this.normal.getHeight(null));
        setPreferredSize(getSize());
        // it covers its area, so repainting it does not repaint the panel below, which repaints
        // its buttons after each paint
        setOpaque(true);
        addMouseListener(this);
    }

    public void addActionListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        repaint();
    }

    public void paint(Graphics g) {
        Image img = !isEnabled() ? disabled : down ? press : over ? roll : normal;
        g.drawImage(img == null ? normal : img, 0, 0, null);
    }

    public void mouseReleased(MouseEvent e) {
        boolean click = down && isEnabled() && contains(e.getPoint());
        down = false;
        repaint();
        if (click && listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
        }
    }

    public void mousePressed(MouseEvent e) {
        down = true;
        repaint();
    }

    public void mouseEntered(MouseEvent e) {
        over = true;
        repaint();
    }

    public void mouseExited(MouseEvent e) {
        over = false;
        down = false;
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }
}
