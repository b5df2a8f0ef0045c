/*
 * Draws a thin horizontal scrollbar showing which stretch of the candle list the shared container
 * displays. Pressing or dragging on it moves that stretch by setting stpc.startcandle and
 * repainting the container. paint redraws into an offscreen image, which resetBuffer rebuilds
 * whenever the panel size changes. n is computed during paintBuffer and reused by the mouse
 * handlers as the lowest allowed start candle, so they depend on an earlier paint.
 */
package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.util.Vector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class ScrollerPanel extends JPanel implements StockPanel,MouseListener,MouseMotionListener{
	StockTickerPanelContainer stpc;

	/**
	 * Number of candles that fit in the chart width, capped at size-1; stays 0 until the first
	 * paint.
	 */
	int n=0;

	Vector candles=new Vector();

	private int bufferWidth;
	private int bufferHeight;
	private Image bufferImage;
	private Graphics bufferGraphics;

	public ScrollerPanel(StockTickerPanelContainer stpc){
		this.stpc=stpc;
		this.setBackground(new Color(255,255,255));
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	public void addTick(Tick tick){}
	public void addCandle(Candle candle){
		candles.addElement(candle);			
	}

	/**
	 * Forces a fixed 10-pixel height on every call.
	 */
	public int getHeight(){
		try{
			this.setSize (new Dimension(this.getWidth(),10));
		}catch(Exception e){}
		return 10;
	}

	public void paintBuffer(Graphics g){
		super.paint(g);
		this.getHeight();
		g.drawRect(stpc.leftspace, 0, bufferWidth-(stpc.leftspace+stpc.rightspace), bufferHeight-1);
		int pxwidth = bufferWidth-(stpc.leftspace+stpc.rightspace);
		int pxcoordinate=0;
		int sizebox = 0;

		n = pxwidth/(stpc.candlewidth+stpc.spacex);
		// Don't attempt to draw more candles (bars) than we have
		if (n > candles.size() -1) {
			n = candles.size() -1;
		}

		// The box width is the visible fraction of the bar width, and its right edge sits at
		// startcandle/size of it. Example: 100 candles, n 20, startcandle 80, bar width 500 give a
		// box 100 wide from leftspace+300 to leftspace+400.
		double pxratioX=(double)n/(double)candles.size();
		double pxratioY=(double)(candles.size()-stpc.startcandle)/(double)candles.size();
		double pxOffsetX = pxratioY-pxratioX;

		sizebox=(int)(pxratioX*pxwidth);

		double ty = pxwidth*(1-pxratioY);
		pxcoordinate=stpc.leftspace+(int)ty-sizebox;
		g.setColor(Color.gray);
		g.fillRect(pxcoordinate,2,sizebox,6);
	}

	public void paint(Graphics g){
		/**
		 * Paint through an offscreen image buffer
		 */
		if ((bufferWidth != getSize().width) ||
				(bufferHeight != getSize().height) ||
				(bufferImage == null) ||
				(bufferGraphics == null)) {
			resetBuffer();
		}
		if (bufferGraphics != null) {
			bufferGraphics.clearRect(0, 0, bufferWidth, bufferHeight);
			paintBuffer(bufferGraphics);
			g.drawImage(bufferImage, 0, 0, this);
		}
	}
	private void resetBuffer() {
		// always keep track of the image size
		bufferWidth = getSize().width;
		bufferHeight = getSize().height;

		// clean up the previous image
		if (bufferGraphics != null) {
			bufferGraphics.dispose();
			bufferGraphics = null;
		}
		if (bufferImage != null) {
			bufferImage.flush();
			bufferImage = null;
		}
		System.gc();

		// Create the new image with current size
		bufferImage = createImage(bufferWidth, bufferHeight);
		bufferGraphics = bufferImage.getGraphics();
	}
	
	/**
	 * MouseListener interface methods
	 */
	public void mouseClicked(MouseEvent e){}
	public void mousePressed(MouseEvent e){
		// Maps the click to a fraction of the bar, then to a candle index plus 10. Example: 100
		// candles, click at half width gives 60. The result is clamped to size-1, then raised to
		// at least n.
		double prct = (double)(e.getX()-stpc.leftspace)/(double)(bufferWidth-stpc.leftspace-stpc.rightspace);
		if(prct>1.0D)prct=1.0D;
		int startposition = (int)(candles.size()*prct);
		startposition+=10;
		if(startposition>=candles.size())startposition=candles.size()-1;
		stpc.startcandle=startposition;
		if(stpc.startcandle<n)stpc.startcandle=n;

		stpc.repaint();
	}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	/**
	 * MouseMotionListener interface methods
	 */
	
	public void mouseDragged(MouseEvent e){
		// Same mapping as mousePressed, so dragging moves the window continuously.
		double prct = (double)(e.getX()-stpc.leftspace)/(double)(bufferWidth-stpc.leftspace-stpc.rightspace);

		if(prct>1.0D)prct=1.0D;
		int startposition = (int)(candles.size()*prct);
		startposition+=10;
		if(startposition>=candles.size())startposition=candles.size()-1;

		stpc.startcandle=startposition;
		if(stpc.startcandle<n)stpc.startcandle=n;
		stpc.repaint();
	}
	public void mouseMoved(MouseEvent e){}

	public void reset(){
		candles = new Vector();
	}
};
