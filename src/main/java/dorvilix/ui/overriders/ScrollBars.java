/*
 * A scroll bar look-and-feel delegate that paints a white track and light arrow buttons. It draws
 * gray lettering repeated down the component, then paints a raised light thumb over that
 * lettering, and adds the letters again on tall vertical thumbs.
 */
package dorvilix.ui.overriders;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ScrollBars extends BasicScrollBarUI {

	static ImageIcon top, mid, bottom;

	/**
	 * Swing calls this to get a UI delegate, and each component receives its own new instance.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ScrollBars();
	}

	
    protected JButton createDecreaseButton(int orientation) {
    	JButton jb=new BasicArrowButton(orientation);
    	jb.setBackground(new Color(240,240,250));	
        return jb;
    } 
    protected JButton createIncreaseButton(int orientation) {
    	JButton jb=new BasicArrowButton(orientation);
    	jb.setBackground(new Color(240,240,250));	
        return jb; 
    }
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    	g.setColor(Color.white);
    	g.fillRect((int)(trackBounds.getX()),(int)(trackBounds.getY()),(int)(trackBounds.getWidth()),(int)(trackBounds.getHeight()));
    	
    }
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		  //draws the letters G, T and 3 repeatedly down the component
		  
    	g.setColor(new Color(160,160,160));
    	
    	for (int i=0; i< (c.getHeight()/106); i++) {
    		
			g.drawString("G",4,(i*106)+32);
			g.drawString("T",4,((i*106))+48);
			g.drawString("3",4,((i*106)+90));

		  	
		  }
	  g.setColor(new Color(240,240,240));
	  g.fill3DRect((int)(thumbBounds.getX()+1),(int)(thumbBounds.getY()+1),(int)(thumbBounds.getWidth()-2),(int)(thumbBounds.getHeight()-2),true);
	  	g.setColor(new Color(160,160,160));
	  	
	  // Horizontal thumbs get no letters. Vertical thumbs get them only when taller than 66 px, so
	  // the third letter at offset 64 stays inside the thumb.
	  if(thumbBounds.getWidth()>thumbBounds.getHeight()) {}
	  	else {
	  		
	 	if(thumbBounds.getHeight()>66){
	  	
	  	g.drawString("G",4,(int)(thumbBounds.getY())+16);
	  	g.drawString("T",4,(int)(thumbBounds.getY())+32);
		g.drawString("3",4,(int)(thumbBounds.getY())+64);
    		
	  	}}
		
		  	
    }
}
