/*
 * The application's main window, holding one swappable content panel above a 16-pixel status
 * strip, with every child placed by hand under a null layout. The constructor sizes the frame to
 * 350 by 450 and, with customborder false as it starts, adds the content panel and a plain status
 * label. componentResized recomputes those bounds from the content pane's current size, and both
 * setMain and the constructor call it directly after changing content. Closing the window calls
 * app.quit, and the key handlers only print key codes.
 */
package dorvilix.ui.frame;

import dorvilix.ui.E4;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DorvilixFrame extends JFrame implements WindowListener, ComponentListener, KeyListener {
    E4 app;
    FrameTopDecoration top;
    public FrameBottomDecoration bottom;
    JLabel bottomlabel = new JLabel();
    public JPanel toadd;
    
    boolean customborder = false;
    
    int sizex = 350;
    int sizey = 450;
    
    /**
     * Swaps in a new content panel and resizes it to the current pane; any exception is printed
     * and swallowed.
     */
    public void setMain(JPanel stuff) {
        try {
            this.getContentPane().remove(toadd);
            toadd = stuff;
            this.getContentPane().add(toadd);
            // componentResized ignores its event argument, so null is passed to size the new panel
            // before validate and repaint.
            componentResized(null);
            invalidate();
            validate();
            repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public DorvilixFrame(E4 app, JPanel toadd, String title) {
        this.addComponentListener(this);
        this.addWindowListener(this);
        this.setIconImage(app.getPreloader().getImage("gfx/"+app.getSkin()+"/bull.gif"));
        this.app = app;
        this.setTitle(title);
        this.toadd = toadd;
        this.setBackground(app.getColor("FrameLoginBack"));
        this.bottomlabel.setBackground(app.getColor("StatusBack"));
        this.bottomlabel.setOpaque(true);
        this.bottomlabel.setFont(new Font("Arial",Font.PLAIN,10));
        if (customborder) {
            this.setUndecorated(true);
            top = new FrameTopDecoration(app,this);
            bottom = new FrameBottomDecoration(app,this);
        }
        this.setSize(sizex, sizey);
        // With no layout manager each child needs explicit bounds, which is why componentResized
        // must run after every size or content change.
        this.getContentPane().setLayout(null);
        this.setBackground(new Color(255,255,255));
        this.getContentPane().setBackground(new Color(255,255,255));
        
        if (customborder) {
            top.setBounds(0,0,sizex,16);
            toadd.setBounds(0,16,sizex, sizey-32);
            bottom.setBounds(0,sizey-16,sizex,16);
            this.add(top);
            this.getContentPane().add(toadd);
            this.add(bottom);
        } else {
            // At the default size the content takes 350 by 434 and the label fills the last
            // 16-pixel strip starting at y 434.
            toadd.setBounds(0,0,sizex,sizey-16);
            this.getContentPane().add(toadd);
            bottomlabel.setBounds(0,sizey-16,sizex,16);
            this.getContentPane().add(bottomlabel);
            componentResized(null);
        }
        repaint();
        // componentResized replaces the bounds derived from the fixed 350 by 450 size with ones
        // taken from the content pane's actual size.
        componentResized(null);
    }
    
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {
        
        app.quit();
    }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    
    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    /**
     * Uses the content pane's size rather than the frame's, so title bar and borders are excluded;
     * a 340 by 420 pane gives the content 340 by 404 and puts the label at y 404.
     */
    public void componentResized(ComponentEvent e) {
        int w = this.getContentPane().getWidth();
        int h = this.getContentPane().getHeight();
        if (customborder) {
            top.setBounds(0,0,w,16);
            toadd.setBounds(0,16,w,h-32);
            bottom.setBounds(0,h-16,w,h);
        } else {
            toadd.setBounds(0,0,w, h-16);
            // Makes the content panel lay out its own children at the new size.
            toadd.layout();
            bottomlabel.setBounds(0,h-16,w,16);
        }
    }
    public void componentShown(ComponentEvent e) {}
    
    /**
     * The bottom decoration is told only in custom-border mode; the frame's own resizability is
     * always set.
     */
    public void setRescalable(boolean rescalable) {
        if (customborder) bottom.setRescalable(rescalable);
        super.setResizable(rescalable);
    }
    
    /**
     * In custom-border mode the text goes to the bottom decoration, which repaints itself;
     * otherwise the label shows it.
     */
    public void setStatus(String status) {
        if (customborder) bottom.setStatus(status);
        else {
            System.out.println("Setting status.");
            bottomlabel.setText(status);
        }
    }
    
    /**
     * The switch has only a default branch, so each key handler just prints the code.
     */
    public void keyReleased(KeyEvent k) {
        System.out.println("key event." + k.getKeyCode());
        switch(k.getKeyCode()) {
            
            default:break;
        }
    }
    public void keyTyped(KeyEvent k) {
        System.out.println("key event." + k.getKeyCode());
        switch(k.getKeyCode()) {
            
            default:break;
        }
    }
    public void keyPressed(KeyEvent k) {
        System.out.println("key event." + k.getKeyCode());
        switch(k.getKeyCode()) {
            
            default:break;
        }
    }
}
