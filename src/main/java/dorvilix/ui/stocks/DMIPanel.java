package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.stocks.Triple;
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
 * Draws the DI+ (green) and DI- (red) lines in a strip 60 pixels high, using the scroll position,
 * candle spacing and cursor shared through stpc.
 */
public class DMIPanel extends JPanel implements StockPanel,MouseMotionListener{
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
	Vector triples=new Vector();
	Vector dmtriples = new Vector();
	Vector ditriples = new Vector();

	public DMIPanel(int val,StockTickerPanelContainer stpc){
		this.stpc=stpc;
		this.val=val;
		values=new double[val];
		this.setBackground(new Color(255,255,255));
		this.addMouseMotionListener(this);
		leftspace = stpc.leftspace;
		rightspace = stpc.rightspace;
	}
	/**
	 * The height is forced to 60 whatever the layout gives, and paintBuffer uses the returned 60
	 * as the baseline for the lines.
	 */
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
		/**
		 * Fetch the high/low range to scale the section
		 */
		double fr=10000D;
		double to=0D;

		// Entry x2-14 of ditriples belongs to candle x2. Slots with no DI entry throw and are
		// skipped, so fr and to cover only values that exist.
		for (int i = candlesDrawn; i >=-1; i--) {
			try{
				int x2 = stpc.startcandle - i + 1;
				Triple ct =(Triple)ditriples.elementAt(x2-14);
				if(ct.v1<fr)fr=ct.v1;
				if(ct.v2<fr)fr=ct.v2;
				if(ct.v1>to)to=ct.v1;
				if(ct.v2>to)to=ct.v2;
			}catch(Exception e){}
		}

		if(stpc.cursorposx!=-1){
			int position = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*stpc.cursorposx;
			g.setColor(Color.lightGray);
			g.drawLine(position,0,position ,offset);
		}
		/**
		 * Now that the border is drawn, paint in the DI lines...
		 */
		for (int i = candlesDrawn; i >=-1; i--) {
			int x2 = stpc.startcandle - i + 1;
			// With leftspace 30, candlewidth 5 and spacex 2, slot 3 sits at 30+5+7*3 = 56.
			int at = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*(candlesDrawn-i);
			try{
				int atlast = this.leftspace+stpc.candlewidth+(stpc.spacex+stpc.candlewidth)*((candlesDrawn-i)-1);
				
				// Each pass joins this slot to the one 7 pixels to its left, so the first slot,
				// and the -1 pass after slot 0, draw no segment.
				if(i>0){
					Triple ct0 =(Triple)ditriples.elementAt(x2-14);
					Triple ct1 =(Triple)ditriples.elementAt(x2-15);
					
					g.setColor(new Color(0,160,0));
					// Example: to 0.5 and v1 0.25 give 0.25/0.5*60 = 30, so the point sits at 60-30 =
					// 30.
					g.drawLine(at, offset - (int) ((ct0.v1/to)*offset), atlast, offset - (int) ((ct1.v1/to)*offset));
					g.setColor(new Color(150,0,0));
					g.drawLine(at, offset - (int) ((ct0.v2/to)*offset), atlast, offset - (int) ((ct1.v2/to)*offset));
				}
			}catch(Exception e){}

			Font f = new Font("Sans-Serif", 10, 10);
			g.setFont(f);
			g.setColor(new Color(0, 160, 0));
			g.fillRect(leftspace + 2, topspace + 2, 10, 10);
			g.setColor(new Color(0, 0, 0));
			g.drawString("DI+", leftspace + 14, 11);
			g.setColor(new Color(150,0,0));
			g.fillRect(leftspace + 40, topspace + 2, 10, 10);
			g.setColor(new Color(0, 0, 0));
			g.drawString("DI-", leftspace + 52, 11);
		}
	}

	/**
	 * Painting goes through an offscreen image, which is rebuilt whenever the panel size changes.
	 */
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
	 * Each tick stores its mid price, (ask+bid)/2. With val 20, the 21st tick first turns the 20
	 * stored prices into a candle, then starts the buffer again at index 0.
	 */
	public void addTick(Tick tick){
		if(vc<val){
			values[vc]=(tick.ask+tick.bid)/2;
		}else{
			createCandle();
			vc=0;
			values[vc]=(tick.ask+tick.bid)/2;
		}
		vc++;
	}
	public void addCandle(Candle candle){
		candles.addElement(candle);
		if(candles.size()>1)createDMI(0);
	}

	/**
	 * Open is the first buffered price and close the last. Hi and low are scanned over all val
	 * prices.
	 */
	public void createCandle(){
		Candle c = new Candle();
		c.open=values[0];
		c.close=values[val-1];
		c.low=c.open;
		c.hi=c.open;

		for(int i=0;i<val;i++){
			if(values[i]<c.low)c.low=values[i];
			if(values[i]>c.hi)c.hi=values[i];
		}
		System.out.println(""+c.open+"/"+c.hi+"/"+c.low+"/"+c.close);

		addCandle(c);
	}

	/**
	 * Reads the two newest candles, so at least two must exist. h1, the true range, is the largest
	 * of the three differences, p1 the rise in the high (0 if it fell), p2 the size of the fall in
	 * the low (0 if it rose). Example: lows 100 then 98 give p2 = 2.
	 */
	public void createDMI(int offset){
			Candle current = (Candle)candles.elementAt(candles.size()-1);
			Candle last = (Candle)candles.elementAt(candles.size()-2);
			//	(1) current high minus the current low

			double h1 = current.hi - current.low;
			//	(2) the current high minus the prior close
			if((current.hi-last.close)>h1){
				h1=(current.hi-last.close);
			}
			//	(3) the prior close minus the current low
			if((last.close-current.low)>h1){
				h1=(last.close-current.low);
			}

			// PDM
			double p1 =  current.hi - last.hi;
			if(p1<0)p1=0;

			// MDM
			double p2 =  current.low - last.low;
			if(p2>0)p2=0;

			p1 = Math.abs(p1);
			p2 = Math.abs(p2);

			Triple dmt = new Triple(p1,p2,h1);
			dmtriples.addElement(dmt);
			System.out.println("dm:"+dmt.v1+"/"+dmt.v2+"/"+dmt.v3);
			// From the 14th DM triple on, the newest 14 are summed and DI = DM sum / h1 sum. A
			// zero h1 sum sets both to 1.
			if(dmtriples.size()>13){
				double pdm = 0;
				double mdm=0;
				double tr=0;
				for(int i=0;i<14;i++){
					pdm += ((Triple)dmtriples.elementAt(dmtriples.size()-1-i)).v1;
					mdm += ((Triple)dmtriples.elementAt(dmtriples.size()-1-i)).v2;
					tr += ((Triple)dmtriples.elementAt(dmtriples.size()-1-i)).v3;
				}

				double pdi=0;
				double mdi=0;
				if(tr!=0){
					pdi=pdm/tr;
					mdi=mdm/tr;
				}else{
					pdi=1D;
					mdi=1D;
				}

				Triple dit = new Triple(pdi,mdi,tr);
				ditriples.addElement(dit);
				System.out.println("di:"+dit.v1+"/"+dit.v2+"/"+dit.v3);
			}
	}

	/**
	 * Maps x to a candle slot and moves the shared cursor, repainting the container only when the
	 * slot changes. Outside the chart the cursor is set to -1 without a repaint.
	 */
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
	/**
	 * Candles, DM and DI entries are cleared. values and vc keep their contents.
	 */
	public void reset(){
		candles = new Vector();
		dmtriples=new Vector();
		ditriples=new Vector();
	}

}
