/*
 * Paints a 16-pixel strip along a frame's bottom edge that tiles a skin image, writes a status
 * line and, when rescalable, shows a 16-pixel resize handle at the right end. Painting is
 * double-buffered: paint rebuilds the off-screen image when the frame width changes, clears it,
 * lets paintBuffer draw into it and copies it to the screen. Mouse motion marks when the pointer
 * is over the handle, a press sets rescalePress, and dragging with both set grows or shrinks the
 * frame by the pointer's movement since the last event.
 */
package dorvilix.ui.frame;

import dorvilix.ui.E4;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class FrameBottomDecoration extends Canvas implements MouseListener, MouseMotionListener {
    int height = 16;
    E4 app;
    Frame frame;
    int x = 0;
    int y = 0;
    Image frame_bottom;
    Image frame_bottom_resize;
    Image frame_bottom_resize_roll;
    Image frame_bottom_resize_press;
    Color back;
    Color fore;
    boolean expanded = true;
    boolean click;
    boolean rescalePress = false;
    boolean rescaleHi = false;
    boolean quit = false;
    boolean mouseover = false;
    boolean hiliteexpand = false;
    int dx = 0;
    int dy = 0;
    int dx1 = 0;
    int dy1 = 0;
    boolean flag = false;
    int oldX, oldY;
    boolean firstDrag = true;
    int startX = 0;
    int startY = 0;
    public int bufferWidth, bufferHeight;
    public Image bufferImage;
    public Graphics bufferGraphics;
    boolean rescalable = false;
    String status = "";
    
    public FrameBottomDecoration(E4 app, Frame frame) {
        this.frame = frame;
        this.x = frame.getX();
        this.y = frame.getY();
        this.app = app;
        
        // The component background comes from the app colour, while the back field is a separate
        // fixed colour.
        this.setBackground(app.getColor("FrameBottomDecorationBack"));
        
        frame_bottom =
            app.getPreloader().getImage("gfx/"+app.getSkin()+"/frame_bottom.gif");
        frame_bottom_resize =
            app.getPreloader().getImage("gfx/"+app.getSkin()+"/frame_bottom_resize.gif");
        frame_bottom_resize_roll =
            app.getPreloader().getImage("gfx/"+app.getSkin()+"/frame_bottom_resize_roll.gif");
        frame_bottom_resize_press =
            app.getPreloader().getImage("gfx/"+app.getSkin()+"/frame_bottom_resize_press.gif");
        back = new Color(0,255,200);
        fore = new Color(0,0,0);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }
    
    public void toggle() {
        expanded = !expanded;
    }
    
    public void paintBuffer(Graphics g) {
        g.setColor(back);
        int n;
        if (frame_bottom != null) {
            // Only whole tiles are drawn: a width of 350 with a 16-pixel tile gives 21 tiles
            // covering 336 pixels, leaving the last 14 as the cleared buffer.
            n = getWidth() / frame_bottom.getWidth(null);
            for (int i=0; i<n; i++) {
                g.drawImage(frame_bottom, i*frame_bottom.getWidth(null), 0, null);
            }
        }
        g.setColor(fore);
        // Status text starts at x 32 with its baseline at y 14 inside the 16-pixel strip.
        g.drawString(status, 32, 14);
        
        // paint resize
        int w = getWidth();
        // The handle image is chosen as pressed over hover over plain, and none is drawn unless
        // rescalable.
        if (rescalable) {
            if (rescaleHi) {
                if (rescalePress) {
                    g.drawImage(frame_bottom_resize_press, w-16, 0, null);
                } else {
                    g.drawImage(frame_bottom_resize_roll, w-16, 0, null);
                }
            } else {
                g.drawImage(frame_bottom_resize, w-16, 0, null);
            }
        }
    }
    
    public void mouseClicked(MouseEvent m) {
        click = true;
        repaint();
    }
    public void mousePressed(MouseEvent m) {
        // The press position in component coordinates is the reference point for the first drag
        // step.
        dx = m.getX();
        dy = m.getY();
        if (firstDrag) {
            startX = m.getX();
            startY = m.getY();
        }
        // Set on any press, but mouseDragged also needs rescaleHi; only mouseMoved updates that
        // flag, and it does not fire during a drag, so it keeps the value from just before the
        // press.
        rescalePress = true;
        repaint();
    }
    public void mouseReleased(MouseEvent m) {
        click = false;
        dx = 0;
        dy = 0;
        firstDrag = true;
        rescalePress = false;
        repaint();
        // Relays out the frame's children at the size reached by the drag.
        frame.layout();
    }
    public void mouseEntered(MouseEvent m) {
        mouseover = true;
        repaint();
    }
    public void mouseExited(MouseEvent m) {
        mouseover = false;
        repaint();
    }
    public void mouseMoved(MouseEvent m) {
        int x = m.getX();
        int y = m.getY();
        int w = getWidth();
        
        // resize
        if ((x >= w-16) & (x < w) & (y >= 0) & (y < 16)) {
            rescaleHi = true;
        } else {
            rescaleHi = false;
        }
    }
    public void mouseDragged(MouseEvent m) {
        // resize
        if (!rescalable) {
            return;
        }
        if (!(rescaleHi & rescalePress)) {
            return;
        }
        Point f = frame.getLocationOnScreen();
        int nx = m.getX();
        int ny = m.getY();
        // Pressing at x 340 and dragging to 346 gives ndx 6, so the frame widens by 6; dx then
        // becomes 346 and the next event measures from there.
        int ndx = nx - dx;
        int ndy = ny - dy;
        if ((ndx == 0) & (ndy == 0)) {
            return;
        }
        // The frame keeps its screen position and changes only its width and height.
        frame.setBounds((int)f.getX(),(int)f.getY(),frame.getWidth()+ndx,frame.getHeight()+ndy);
        frame.repaint();
        dx = nx;
        dy = ny;
    }
    
    /**
     * Skips the default background clear and paints straight from the buffer.
     */
    public void update(Graphics g) {
        paint(g);
    }
    public void paint(Graphics gr) {
        // The buffer follows the frame's width, not this canvas's, and is rebuilt when that width
        // changes or the buffer is missing.
        if ((bufferWidth != frame.getSize().width) ||
            (bufferHeight != 16) ||
            (bufferImage == null) || (bufferGraphics == null))
            resetBuffer();
        if (bufferGraphics != null) {
            bufferGraphics.clearRect(0, 0, bufferWidth, bufferHeight);
            this.paintBuffer(bufferGraphics);
            gr.drawImage(bufferImage, 0, 0, this);
        }
    }
    public void resetBuffer() {
        bufferWidth = frame.getSize().width;
        bufferHeight = 16;
        
        // The old graphics and image are released before a new buffer of the current size is
        // allocated.
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
            bufferGraphics = null;
        }
        if (bufferImage != null) {
            bufferImage.flush();
            bufferImage = null;
        }
        System.gc();
        
        bufferImage = this.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();
    }
    public void setRescalable(boolean rescalable) {
        this.rescalable = rescalable;
    }
    
    public void setStatus(String status) {
        this.status = status;
        repaint();
    }
}
