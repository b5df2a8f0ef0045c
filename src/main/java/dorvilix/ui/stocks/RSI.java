package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.stocks.Value;
import dorvilix.util.Vector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Plots an RSI over val candles. The candle vector is the container's own object, so addCandle
 * appends to the container's list too.
 */
public class RSI extends JPanel implements StockPanel,MouseMotionListener{
	StockTickerPanelContainer stpc;
	int val=20;
	int leftspace;
	int rightspace;

	int bottomspace=0;
	int topspace=0;

	private int bufferWidth;
	private int bufferHeight;
	private Image bufferImage;
	private Graphics bufferGraphics;

	double[]values=new double[val];
	int vc=0;

	Vector candles=new Vector();
	Vector v = new Vector();

	public RSI(int val,StockTickerPanelContainer stpc){
		this.stpc=stpc;
		this.val=val;
		candles = stpc.candles;
		this.setBackground(new Color(255,255,255));
		this.addMouseMotionListener(this);
		leftspace = stpc.leftspace;
		rightspace = stpc.rightspace;

		// Offsets run from size-1 down to 0, so values are appended oldest first. Windows that
		// reach before the first candle throw inside calculate and add nothing.
		for(int i=0;i<candles.size();i++){
			calculate(candles.size()-i-1);
		}
		repaint();
	}

	public void addTick(Tick tick){
		throw new UnsupportedOperationException("Method addTick() not yet implemented.");
	}

	public void addCandle(Candle candle){
		candles.addElement(candle);
		calculate(0);
	}

	public String getName(){
		throw new UnsupportedOperationException("Method getName() not yet implemented.");
	}

	public int getHeight(){
		try {
			this.setSize(new Dimension(this.getWidth(), 60));
		} catch (Exception e) {
		}
		return 60;
	}

	public void paintBuffer(Graphics g){
		super.paint(g);
		int x=0;
		int y=0;
		Image image=null;

		/**
		 * Compute the chart area and draw its border first
		 */
		//  Keep track of the actual chart area width and height (excludes margins)
		int chartAreaWidth = bufferWidth - (leftspace + rightspace);
		int chartAreaHeight = bufferHeight - (bottomspace + 30);
		// The number of drawn candles will rarely match the exact number
		// we have in our vector.  So count the number of drawn candles here
		int candlesDrawn = (int)
		((double)(chartAreaWidth) / (stpc.candlewidth + stpc.spacex));
		// Don't attempt to draw more candles (bars) than we have
		if (candlesDrawn > candles.size() -1) {
			candlesDrawn = candles.size() -1;
		}

		g.drawRect(leftspace,topspace, bufferWidth-(leftspace+rightspace), bufferHeight-(bottomspace+topspace)-1);

		int offset=this.getHeight();
		double fr=10000D;
		double to=0D;

		for (int i = candlesDrawn; i >=-1; i--) {
			try{
				int x2 = stpc.startcandle - i + 1;
			}catch(Exception e){}
		}

		if(stpc.cursorposx!=-1){
			int position = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*stpc.cursorposx;
			g.setColor(Color.lightGray);
			g.drawLine(position,0,position ,offset);
		}
		/**
		 * Now that the border is drawn, paint in the RSI line...
		 */
		for (int i = candlesDrawn; i >=-1; i--) {
			int x2 = stpc.startcandle - i + 1;
			int at = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*(candlesDrawn-i);
			try{
				int atlast = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*((candlesDrawn-i)-1);

				if(i>0){
					// v lags the candle list by val entries, so candle x2 maps to entry x2-val.
					Value ct0 =(Value)v.elementAt(x2-val);
					Value ct1 =(Value)v.elementAt(x2-val-1);

					g.setColor(new Color(0,0,160));
					// y = 60 - rsi/100*60, so RSI 70 lands at y 18. The guides at 0.7 and 0.3 of
					// the height (y 42 and 18) therefore mark RSI 30 and RSI 70.
					g.drawLine(at, offset -(int)((ct0.v/100D)*this.getHeight()), atlast, offset -(int)((ct1.v/100D)*this.getHeight()));
					g.setColor(new Color(210,210,210));
					g.drawLine(leftspace,(int)(this.getHeight()*0.7),bufferWidth-rightspace,(int)(this.getHeight()*0.7));
					g.drawLine(leftspace,(int)(this.getHeight()*0.3),bufferWidth-rightspace,(int)(this.getHeight()*0.3));
				}

			}catch(Exception e){}

			Font f = new Font("Sans-Serif", 10, 10);
			g.setFont(f);
			g.setColor(new Color(0, 0, 160));
			g.fillRect(leftspace + 2, topspace + 2, 10, 10);
			g.setColor(new Color(0, 0, 0));
			g.drawString("RSI "+val, leftspace + 14, 11);
		}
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

	public void mouseMoved(MouseEvent e){
		int x = e.getX();
		int y = e.getY();

		if(x>this.leftspace&x<bufferWidth-(rightspace)){
			int maxindex = (int)((double)(bufferWidth-(leftspace+rightspace))/(stpc.candlewidth+stpc.spacex));
			for(int i=maxindex;i>0;i--){
				int tmpcandlepos = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*i;
				if(x>tmpcandlepos-stpc.candlewidth/2-2&x<tmpcandlepos+stpc.candlewidth/2+2&x!=-1&stpc.cursorposx!=i){
					stpc.cursorposx=i;
					stpc.repaint();
				}
			}
		}else{
			stpc.cursorposx=-1;
		}

		if(y<bufferHeight-bottomspace&y>30){
		}
	}
	public void mouseDragged(MouseEvent e){}
	public void reset(){
		candles = new Vector();
		v = new Vector();
	}


	/**
	 * offset counts candles back from the newest. A window needs val+1 candles, so more than val
	 * must exist. The rises and the falls of the close are summed separately and divided by val.
	 */
	public void calculate(int offset){
		try{
			if(candles.size()>val){
				double dayupcloses = 0;
				double dayupavgs = 0;
				Value v;
				for(int i=0;i<val;i++){
					Candle c1=(Candle)candles.elementAt(candles.size()-i-1-offset);
					Candle c2=(Candle)candles.elementAt(candles.size()-i-1-offset-1);
					if(c1.close>c2.close){
						dayupcloses+=c1.close-c2.close;
					}
				}
				for(int i=0;i<val;i++){
					Candle c1=(Candle)candles.elementAt(candles.size()-i-1-offset);
					Candle c2=(Candle)candles.elementAt(candles.size()-i-1-offset-1);
					if(c1.close<c2.close){
						dayupavgs+=c2.close-c1.close;
					}
				}
				double dayupavgc =0;
				double upavg=dayupcloses/(double)this.val;
				double upavgs=dayupavgs/(double)this.val;
				double rs;
				// With no falling closes rs is infinite, giving RSI 100. rs 3 gives 100-100/4 = 75.
				if(upavgs==0D){
					rs=Double.POSITIVE_INFINITY;
				}else{
					rs=upavg/upavgs;
				}
				double rsi=100.0D-(100.0D/(1.0D+rs));
				v=new Value(rsi);
				System.out.println("RSI: "+rsi);
				this.v.addElement(v);
			}
		}catch(Exception e){}
	}

}
