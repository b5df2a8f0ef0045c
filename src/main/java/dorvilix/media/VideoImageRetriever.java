/*
 * Loads the native Capture library when the class loads. On each trigger it takes a RawImage from
 * native capture and builds a 64 by 64 grey-scale image from its bytes, then repaints the
 * ImagePanel.
 */
package dorvilix.media;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class VideoImageRetriever
{
	static
	{
		System.loadLibrary("Capture");
	}
	public ImagePanel ip = new ImagePanel(null);
	public RawImage ri;
	
	public native Object capture(); 

	public void trigger()
	{
		ri = (RawImage)capture();
		
		
		
		byte[] imageraw = ri.imageraw;
	
		Image image;
		
		byte[] r = new byte[256];
		
		for(int i=0; i<256; i++)
		{
			r[i] = (byte)i;
		}
		
		// Identity palette: pixel byte v gets red, green and blue all equal to v, so 0 is black
		// and 255 is white.
		IndexColorModel icm = new IndexColorModel(8, 256, r, r, r);
		image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(64, 64, icm, imageraw, 0, 64));


		ip.img = image;

		ip.repaint();
		
		
		}

}
