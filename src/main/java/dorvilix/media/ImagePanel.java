/*
 * AWT panel with a white background that draws its public img scaled to 64 by 64 pixels at the
 * top-left corner, and draws nothing while img is null.
 */
package dorvilix.media;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

class ImagePanel extends Panel
{
	public Image img;

	ImagePanel(Image i)
	{
		img = i;	
		setBackground(new Color(255, 255, 255));
	}

	public void update(Graphics g)
	{
		if(img!=null)
			g.drawImage(img, 0, 0, 64, 64, null);
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		update(g);
	}

}
