/*
 * Turns a stream of ticks into candles and paints them as a candlestick chart with price and
 * percentage axes, two moving averages, mean ± 2σ bands, an overall average line and a mouse
 * crosshair. Each tick's mid price goes into the values buffer, and once it is full the next tick
 * makes createCandle build a Candle. addCandle then rebuilds every derived series from all
 * candles. Layout and indicator settings (candlewidth, spacex, startcandle, av1, av2, bollinger,
 * heightfactor, channel, cursorposx) live in the shared stpc. This panel also writes
 * stpc.startcandle and stpc.cursorposx. Painting goes paint, then resetBuffer when the size
 * changed, then paintBuffer into an off-screen image, which is then copied to the screen.
 */
package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.stocks.Triple;
import dorvilix.stocks.Value;
import dorvilix.util.Vector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JPanel;

public class StockTickerPanel extends JPanel implements MouseListener, MouseMotionListener, StockPanel {
	/**
	 * Returns the ticker symbol in place of the component name.
	 */
	public String getName() { return symbol; }
	/**
	 * Scratch bounds that paintBuffer recomputes from the candles on every paint, so these
	 * starting values only last until the first paint.
	 */
	double min = 1000000000;
	double max = 0;

	/**
	 * Mouse y in panel pixels for the horizontal cursor line, or -1 when none is shown.
	 */
	double cursorposy = -1;
	String symbol;
	boolean displayBollinger = true;
	/**
	 * Ticks per candle; the constructor replaces this default and resizes values to match.
	 */
	int val = 20;

	StockTickerPanelContainer stpc;

	Vector candles = new Vector();
	Vector bollingers = new Vector();
	Vector lines = new Vector();


	boolean scaletofit = true;


	/**
	 * Mean of every candle's (open+hi+low+close)/4, recomputed on each new candle.
	 */
	double grandaverage = 0;
	/**
	 * Plot margins in pixels; the top margin is the literal 30 used throughout paintBuffer.
	 */
	int leftspace = 80;
	int rightspace = 50;
	int bottomspace = 10;
	/**
	 * Index of the rightmost visible slot (visible count minus one), set during painting and also
	 * overwritten by mouseMoved.
	 */
	int n;
	int startcandle;
	int markerx = -1;
	int markery = -1;
	private int bufferWidth;
	private int bufferHeight;
	private Image bufferImage;
	private Graphics bufferGraphics;


	/**
	 * Mid prices of the candle being built; vc counts how many slots are filled.
	 */
	double[] values = new double[val];
	int vc = 0;
	Vector av1 = new Vector();
	Vector av2 = new Vector();

	public StockTickerPanel(String symbol, int v, StockTickerPanelContainer stpc) {
		this.stpc = stpc;
		this.val = v;
		values = new double[val];
		this.setBackground(new Color(255, 255, 255));
		this.setOpaque(true);

		this.symbol = symbol;
		repaint();

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}
	/**
	 * Each new candle triggers a full rebuild of both averages, the bands and the grand average,
	 * so the cost grows with the number of candles times the period.
	 */
	public void addCandle(Candle c) {
		candles.addElement(c);
		recalculateMA1();
		recalculateMA2();

		recalculateBollingers();

		calculateTotalAverage();

	}

	public void paintBuffer(final Graphics g) {
		// Paints the panel's own background into the buffer before the chart is drawn over it.
		super.paint(g);

		g.setFont(new Font("Sans-Serif", 10, 10));

		int capx = 0; // capx, capy = top left corner of the header text
		int capy = 0;
		Candle lastcandle = null;
		if(candles.size() != 0) {
			// The newest candle; the scale widening and the red price line both follow its close.
			lastcandle = (Candle)candles.elementAt(candles.size()-1);

			g.drawRect(leftspace, 30, bufferWidth-(leftspace+rightspace), bufferHeight-(bottomspace+30));
		}
		int candlewidth = stpc.candlewidth;
		int spacex = stpc.spacex;
		int actualdisplaywidth = (bufferWidth-(leftspace+rightspace));
		int verticalheight = (bufferHeight-(bottomspace+30));
		double currentpos = 0;

		DecimalFormat format = new DecimalFormat("#.##");
		int bigfont = 12;
		int smallfont = 24;

		String symbolLabel = "Symbol: " + symbol + "   " + new Date();
		if(lastcandle != null) {
			g.setColor(new Color(0,0,0));

			double last = ((Candle)candles.elementAt(candles.size()-1)).close;
			double first = ((Candle)candles.elementAt(0)).close;
			// Example: first close 100 and last close 105 give (1.05 - 1) * 100 = 5%.
			double expchapct = ((  ((last)/(first)) -1) )*100.0;
			DecimalFormat f = new DecimalFormat("#.###");
			String price = f.format(expchapct);
			symbolLabel += "      current: " + price +"%";
		}

		// header line 1
		g.setColor(new Color(201, 215, 159));
		g.fillRect(0, 0, bufferWidth, bigfont+2);
		g.setColor(new Color(0,0,0));
		g.drawString(symbolLabel, capx+10, capy + bigfont);

		// header line 2
		g.setColor(new Color(201, 215, 189));
		g.fillRect(0, bigfont+2, bufferWidth, bigfont+2);
		g.setColor(new Color(0,0,0));
		g.drawString("t/c: " + stpc.val + "  min/c: " + format.format(stpc.minutes) + "  #c: " + candles.size(), capx+10, capy + smallfont);

		// Example: a 600 px buffer leaves 470 px for candles; with candlewidth 5 and spacex 3 that
		// gives 470/8 = 58 slots, so n = 57.
		n = (int)((double)actualdisplaywidth / (candlewidth + spacex))-1;

		// set maximum right candlenumber such that it doesn't go outside:
		if(n > candles.size()-1) {
			n = candles.size()-1;
		}
		startcandle = stpc.startcandle;
		// Keeps the leftmost drawn index, startcandle - n, at zero or above.
		if(startcandle < n) {
			stpc.startcandle = n;
			startcandle = n;
		}




		max=0;
		min=100000;
		for(int i=0; i < candles.size(); i++) {
			Candle c = (Candle)candles.elementAt(i);
			// The i == 0 test makes the first candle's low seed min, so the 100000 starting value
			// never wins when candles exist.
			if(i == 0 || c.low < min) { min = c.low; }
			if(c.hi > max) { max = c.hi; }

		}

		// Keeps the true data extremes before widening; the channel band draws these.
		double actualmin = min;
		double actualmax = max;
		if(lastcandle != null) {

			// Widens the range to at least close*heightfactor either side of the newest close, so a
			// flat series still gets a nonzero range.
			double plusminus = lastcandle.close * stpc.heightfactor;
			// Example: close 50 with heightfactor 0.01 gives plusminus 0.5, so the scale covers at
			// least 49.5 to 50.5.
			if(max < lastcandle.close+plusminus) {max = lastcandle.close+plusminus; }
			if(min > lastcandle.close-plusminus) {min = lastcandle.close-plusminus; }
		}


		g.setColor(new Color(0,0,0));

		double range = max - min;


		double y_range = range;
		double stepsize = y_range/10.0;

		double stepheight = (verticalheight / 10.0);
		for(int i=0; i < 11; i++) {
			g.drawLine(leftspace-10, (int)(bufferHeight-bottomspace-i*stepheight), leftspace, (int)(bufferHeight-bottomspace-i*stepheight));

			double value = min+i*stepsize;

			// The int cast truncates the label to three decimals: 12.34567 becomes 12.345.
			value = (int)(value*1000);
			value= value/1000;
			String label = ""+value;
			g.drawString(label, leftspace-75, (int)(bufferHeight-bottomspace-i*stepheight + 5));

		}

		// percentage scale on the right axis, relative to the middle of the lowest step
		double avgatcenter = (stepsize/2) + min;
		// avg is max over the centre of the lowest step, minus one. Tick i is labelled
		// avg*(i-5)*10 percent, so the middle tick reads 0 %. Example: min 90 and max 110 give
		// stepsize 2, centre 91 and avg ≈ 0.2088, so the top tick reads about 10.44 %.
		double avg = -1*(1-(max/avgatcenter) );


		for(int i=0; i < 11; i++) {
			g.drawLine(bufferWidth-rightspace, (int)(bufferHeight-bottomspace-i*stepheight), bufferWidth-rightspace+5, (int)(bufferHeight-bottomspace-i*stepheight));
			DecimalFormat format2 = new DecimalFormat("#.##");
			String label = ""+format2.format(-1*avg*(5-i)*10) + " %";

			g.drawString(label, bufferWidth-rightspace+10, (int)(bufferHeight-bottomspace-i*stepheight + 5));
		}

		if(lastcandle != null) {
			double pos = (grandaverage-min)/(max-min);
			DecimalFormat ff = new DecimalFormat("#.##");
			// Mapping pos back through the same range gives grandaverage again; it only serves to
			// format the label.
			double B2 = pos*(max-min)+min;
			String x = ""+ff.format(B2);
			int avgy = 30 + (int)((1-pos) * verticalheight);
			g.setColor(new Color(255,199,38));
			g.fillRect(bufferWidth-rightspace+1, avgy-7, rightspace-1, 13);
			g.setColor(new Color(0,0,0));
			g.drawString(x, bufferWidth-rightspace + 3, avgy+5);


			if(stpc.channel) {

				g.setColor(new Color(0xff, 139, 0));
				// Draws a line at the lowest real low and one at the highest real high, then
				// shades the area between them, all in the widened scale.
				g.drawLine(leftspace-5, 30 + (int)((1-(actualmin-min)/(max-min)) * verticalheight), bufferWidth-rightspace-1, 30 + (int)((1-(actualmin-min)/(max-min)) * verticalheight));
				x = ""+ff.format(actualmin);
				g.fillRect(bufferWidth-rightspace+1, 30 + (int)((1-(actualmin-min)/(max-min)) * verticalheight), rightspace-1, 13);
				g.setColor(new Color(0,0,0));
				g.drawString(x, bufferWidth-rightspace + 1+2, 30 + 10 + (int)((1-(actualmin-min)/(max-min)) * verticalheight));
				x = ""+ff.format(actualmax);
				g.setColor(new Color(164, 229, 122));
				g.drawLine(leftspace-5, 30 + (int)((1-(actualmax-min)/(max-min)) * verticalheight), bufferWidth-rightspace-1, 30 + (int)((1-(actualmax-min)/(max-min)) * verticalheight));

				g.fillRect(bufferWidth-rightspace+1, 30 + (int)((1-(actualmax-min)/(max-min)) * verticalheight) -13, rightspace-1, 13);
				g.setColor(new Color(0,0,0));
				g.drawString(x, bufferWidth-rightspace + 1+2, 30 + -3 + (int)((1-(actualmax-min)/(max-min)) * verticalheight));

				g.setColor(new Color(232, 240, 251));
				g.fillRect(leftspace+1, 30 + (int)((1-(actualmax-min)/(max-min)) * verticalheight) +1, bufferWidth-rightspace-leftspace-2 ,30 + (int)((1-(actualmin-min)/(max-min)) * verticalheight) - (30 + (int)((1-(actualmax-min)/(max-min)) * verticalheight))-2); 

			}


			// last price line
			currentpos = (lastcandle.close-min)/range;

			g.setColor(new Color(255,128,128));
			g.drawLine(leftspace-10, 30 + (int)((1-currentpos) * verticalheight), bufferWidth-rightspace-1, 30 + (int)((1-currentpos) * verticalheight));

			g.setColor(new Color(255,199,38));
			g.drawLine(leftspace, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight), bufferWidth-rightspace-1, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight));
			g.drawLine(leftspace, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight)-1, bufferWidth-rightspace-1, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight)-1);
			g.drawLine(leftspace, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight)+1, bufferWidth-rightspace-1, 30 + (int)((1-(grandaverage-min)/(range)) * verticalheight)+1);


			if(stpc.cursorposx != -1) {
				// Same x formula as the candle loop, but with cursorposx in place of i - 1. Cursor
				// column k therefore lines up with loop index k + 1.
				int x2 = leftspace + stpc.candlewidth + (stpc.spacex + stpc.candlewidth) * stpc.cursorposx;
				g.setColor(Color.lightGray);
				g.drawLine(x2, 30 , x2, getHeight() - bottomspace);
			}

			if(cursorposy != -1) {
				int maxy = bufferHeight-bottomspace - 30;
				int cursory = (int)cursorposy - 30;
				// A cursor below the plot area is dropped here instead of drawn.
				if(cursory > maxy) { cursorposy = -1; } else {
					// Inverts the screen y because pixel rows grow downward while prices grow
					// upward.
					double pct = 1-(double)cursory/(double)maxy;


					double value = pct * (max-min) + min;

					DecimalFormat ff2 = new DecimalFormat("#.###");
					String valueS = ff2.format(value);
					g.setColor(new Color(201, 215, 159));
					g.fillRect(bufferWidth-rightspace+1, (int)cursorposy - 13, rightspace-1, 13);
					g.setColor(new Color(0,0,0));
					g.drawString(valueS, bufferWidth-rightspace + 1+2, -3 + (int)cursorposy);
					g.setColor(Color.lightGray);
					g.drawLine(leftspace, (int)cursorposy, bufferWidth-rightspace, (int)cursorposy );
				}
			}

			g.setColor(new Color(0,0,0));

			for(int i=0; i < n+1; i++) {
				try {



					// Slot i shows candle startcandle - n + i, so the newest shown candle,
					// startcandle, is on the right. Any index error drops just that slot through
					// the outer catch.
					Candle c = (Candle)candles.elementAt(startcandle -  (n-i) );

					int xpos = leftspace + candlewidth + (spacex + candlewidth) * (i-1);
					int xposprev = xpos - candlewidth-spacex;

					// paint candle
					g.setColor(new Color(0,0,0));

					double pct = (c.hi-min)/range;
					int y1 = 30 + (int)((1-pct) * verticalheight);
					pct =(c.low-min)/range;
					int y4 = 30 + (int)((1-pct) * verticalheight);
					pct =(c.open-min)/range;
					int y2 = 30 + (int)((1-pct) * verticalheight);
					pct =(c.close-min)/range;
					int y3 = 30 + (int)((1-pct) * verticalheight);

					// Nudges close one pixel off open so an unchanged candle still gets a visible
					// body.
					if(c.rises()) {
						if(y3 == y2) { y3--; }
					} else {
						if(y3 == y2) { y3++; }
					}

					// A rising candle has its close above its open on screen (y3 < y2), so the
					// body runs from y3 down to y2. A falling candle runs from y2 down to y3.
					if(c.rises()) {
						g.setColor(new Color(0,160,0));
						g.drawLine(xpos, y4, xpos, y1);
						g.drawRect(xpos-candlewidth/2, y3, candlewidth, y2-y3);
						g.setColor(new Color(255,255,255));
						g.fillRect(xpos-candlewidth/2+1, y3+1, candlewidth-1, y2-y3-1);
					} else {
						g.setColor(new Color(150, 0,   0));
						g.drawLine(xpos, y4, xpos, y1);
						g.fillRect(xpos-candlewidth/2, y2, candlewidth, y3-y2);
					}

					g.setColor(new Color(120, 120, 0));
					g.fillRect(leftspace+2, 32, 10, 10);
					g.setColor(new Color(0,0,0));
					g.drawString("A "+ stpc.av1+" p" , leftspace+14, 41);



					if(av1.size() > 0) {
						g.setColor(new Color(120, 120, 0));
						try {
							// Entry k of av1 averages closes k to k+av1-1, so candle j reads entry
							// j - av1, the average of the av1 closes before it. Early candles with
							// no such entry throw, and the catch leaves them without a segment.
							double y = 30 + (int)((1-(((Value)av1.elementAt(startcandle -  (n-i) -stpc.av1) ).v-min)/range) * verticalheight);
							double yprev = 30 + (int)((1-(((Value)av1.elementAt(startcandle -  (n-i) -stpc.av1 -1) ).v-min)/range) * verticalheight);
							g.drawLine(xpos, (int)y, xposprev, (int)yprev);
						} catch(Exception e) { }
					}


					g.setColor(new Color(100, 100, 0));
					g.fillRect(leftspace+2+40, 32, 10, 10);
					g.setColor(new Color(0,0,0));
					g.drawString("A "+ stpc.av2+" p" , leftspace+14+40, 41);



					if(av2.size() > 0) {
						g.setColor(new Color(100, 100, 0));
						try {
							double y = 30 + (int)((1-(((Value)av2.elementAt(startcandle -  (n-i) -stpc.av2) ).v-min)/range) * verticalheight);
							double yprev = 30 + (int)((1-(((Value)av2.elementAt(startcandle -  (n-i) -stpc.av2 -1) ).v-min)/range) * verticalheight);
							g.drawLine(xpos, (int)y, xposprev, (int)yprev);
						} catch(Exception e) { }
					}


					g.setColor(new Color(0, 100, 150));
					g.fillRect(leftspace+2+90, 32, 10, 10);
					g.setColor(new Color(0,0,0));
					g.drawString("Bol "+ stpc.bollinger+" p" , leftspace+14+90, 41);

					if(bollingers.size() > 0) {
						g.setColor(new Color(0, 100, 150));
						try {
							// Same offset scheme as the averages; each slot joins the three band
							// values to the previous candle's.
							Triple t = (Triple)bollingers.elementAt(startcandle -  (n-i) -stpc.bollinger);
							int y1top = 30 + (int)((1-(t.v1-min)/range) * verticalheight);
							int y1bottom = 30 + (int)((1-(t.v2-min)/range) * verticalheight);
							int y1base = 30 + (int)((1-(t.v3-min)/range) * verticalheight);

							Triple prevt = (Triple)bollingers.elementAt(startcandle -  (n-i) -stpc.bollinger-1);
							int y2top = 30 + (int)((1-(prevt.v1-min)/range) * verticalheight);
							int y2bottom = 30 + (int)((1-(prevt.v2-min)/range) * verticalheight);
							int y2base = 30 + (int)((1-(prevt.v3-min)/range) * verticalheight);

							g.drawLine(xpos, y1top, xposprev, y2top);
							g.drawLine(xpos, y1bottom, xposprev, y2bottom);
							g.drawLine(xpos, y1base, xposprev, y2base);
						} catch(Exception e) {
						}
					}
				} catch(Exception e) {
				}
			}

		} else {
			g.drawString("NO FULL CANDLE YET!", 100, 100);
		}

	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseMoved(final MouseEvent e) {

		int mx = e.getX();
		int my = e.getY();
		// Checks from the rightmost slot leftward for a centre within candlewidth/2 + 2 pixels of
		// the mouse, and repaints only when the selected column changes.
		if(mx > leftspace &  mx < bufferWidth - rightspace) {
			n = (int)((double)(bufferWidth-(leftspace+rightspace))/(stpc.candlewidth+stpc.spacex));
			for(int i=n; i > 0; i--) {
				int cursorposx = leftspace + stpc.candlewidth + (stpc.spacex + stpc.candlewidth) * (i);
				if(mx > cursorposx-stpc.candlewidth/2-2 & mx < cursorposx+stpc.candlewidth/2+2 & mx != -1) {
					if(stpc.cursorposx != i) {
						stpc.cursorposx = i;
						stpc.repaint();
					}
				}
			}
		} else {
			// No repaint is needed here because both branches below always call stpc.repaint.
			markerx = -1;
			stpc.cursorposx = -1;
		}
		// Only y values strictly inside the plot's vertical extent keep a horizontal cursor.
		if(my < bufferHeight-bottomspace & my > 30) {
			markery = my;
			cursorposy  = my;
			stpc.repaint();
		} else {
			markery = -1;
			cursorposy = -1;
			stpc.repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {

	}





	@Override
	public void update(final java.awt.Graphics g) {
		// Sends update straight to paint so every repaint goes through the off-screen buffer.
		this.paint(g);
	}

	public void paint(final java.awt.Graphics g) {
		// Rebuilds the buffer when the component was resized or has no image yet, so the image
		// always matches the current size.
		if (this.bufferWidth != this.getSize().width
				|| this.bufferHeight != this.getSize().height
				|| this.bufferImage == null || this.bufferGraphics == null) {
			resetBuffer();
		}
		
		if (this.bufferGraphics != null) {
			// Clears the previous frame, because paintBuffer draws over whatever the image holds.
			this.bufferGraphics.clearRect(0, 0, this.bufferWidth, this.bufferHeight);

			this.paintBuffer(this.bufferGraphics);

			g.drawImage(this.bufferImage, 0, 0, this);
		}
	}

	private void resetBuffer() {

		this.bufferWidth = this.getSize().width;
		this.bufferHeight = this.getSize().height;

		// Releases the old graphics context and image before the new size replaces them.
		if (this.bufferGraphics != null) {
			this.bufferGraphics.dispose();
			this.bufferGraphics = null;
		}
		if (this.bufferImage != null) {
			this.bufferImage.flush();
			this.bufferImage = null;
		}
		System.gc();

		this.bufferImage = this.createImage(this.bufferWidth, this.bufferHeight);
		this.bufferGraphics = this.bufferImage.getGraphics();
	}



	public void addTick(Tick t) {
		// When the buffer is full, the next tick first turns it into a candle and then starts a
		// new buffer. Example with val 20: ticks 1 to 20 fill slots 0 to 19, and tick 21 builds
		// the candle and becomes slot 0.
		if(vc < val) {
			values[vc] = (t.ask+t.bid)/2.0;
		} else {
			createCandle();
			vc=0;
			values[vc] = (t.ask+t.bid)/2.0;
		}
		vc++;
	}
	public void createCandle() {
		Candle c = new Candle();
		// Open and close are the first and last mid prices; hi and low come from scanning the
		// whole buffer, which must hold val filled slots.
		c.open = values[0];
		c.close = values[val-1];
		c.low = c.open;
		c.hi = c.open;
		for(int i=0; i < val; i++) {
			if(values[i] < c.low) {c.low = values[i];  }
			if(values[i] > c.hi) {c.hi = values[i];  }
		}
		System.out.println(""+c.open +"/"+ c.hi +"/"+ c.low + "/"+c.close);
		this.addCandle(c);
	}


	public void recalculateMA1() {
		// The list is rebuilt from empty each time, so changing stpc.av1 takes effect on the next
		// candle. With candles.size() not above the period the list stays empty.
		av1 = new Vector();
		if(stpc.av1 != 0) {
			if(candles.size() > stpc.av1) {
				for(int i=0; i < candles.size(); i++) {
					calculateMA1(i);
				}
			}
		}
	}
	public void recalculateMA2() {
		av2 = new Vector();
		if(stpc.av2 != 0) {
			if(candles.size() > stpc.av2) {
				for(int i=0; i < candles.size(); i++) {
					calculateMA2(i);
				}
			}
		}
	}
	public void recalculateBollingers() {
		bollingers = new Vector();
		if(stpc.bollinger != 0) {
			if(candles.size() > stpc.bollinger) {
				for(int i=0; i < candles.size(); i++) {
					calculateBollinger(i);
				}
			}
		}
	}


	public void calculateMA1(int fromindex) {

		if(stpc.av1 != 0) {
			// Adds one average per start index that leaves a full window; 25 candles with period
			// 20 give entries for start indices 0 to 4.
			if(candles.size() > fromindex + stpc.av1) {
				double sum = 0;
				for(int i=0; i < stpc.av1; i++) {
					sum += ((Candle)candles.elementAt(i + fromindex)).close;
				}
				double av = sum/stpc.av1;
				Value v = new Value(av);
				av1.addElement(v);

			}
		}

	}
	public void calculateMA2(int fromindex) {

		if(stpc.av2 != 0) {
			if(candles.size() > fromindex + stpc.av2) {
				double sum = 0;
				for(int i=0; i < stpc.av2; i++) {
					sum += ((Candle)candles.elementAt(i + fromindex)).close;
				}
				double av = sum/stpc.av2;
				Value v = new Value(av);
				av2.addElement(v);

			}
		}

	}

	public void calculateBollinger(int fromindex) {

		try {
			Candle c = (Candle)candles.elementAt(candles.size() - fromindex -1);

			if(stpc.bollinger != 0) {
				if(candles.size() > fromindex + stpc.bollinger) {
					double sum = 0;
					for(int i=0; i < stpc.bollinger; i++) {
						sum += ((Candle)candles.elementAt(i + fromindex)).close;
					}
					double av = sum/stpc.bollinger;

					double sumsd = 0;
					for(int i=0; i < stpc.bollinger; i++) {
						sumsd += (((Candle)candles.elementAt(i + fromindex)).close-av)*(((Candle)candles.elementAt(i + fromindex)).close-av);
					}
					// Band half-width is twice the population standard deviation of the window
					// closes. The Triple holds the lower band, the mean and the upper band, in
					// that order.
					double dv = 2 * Math.sqrt(sumsd/stpc.bollinger);
					double x1 = av-dv;
					double x2 = av+dv;
					Triple t = new Triple(x1, av, x2);
					bollingers.addElement(t);

				}
			}
		} catch(Exception e) {
			System.out.println("Bollinger exception");
		}
	}
	public void calculateTotalAverage() {
		double sum = 0;
		for(int i=0; i < candles.size(); i++) {
			Candle c = (Candle)candles.elementAt(i);
			// Example: open 10, hi 12, low 8 and close 11 give (10+12+8+11)/4 = 10.25.
			double open = ((c.open + c.hi + c.low + c.close)/4.0);
			sum += open;
		}
		// Only called from addCandle, after a candle was appended, so the divisor is at least one.
		grandaverage = sum/candles.size();
	}
	public void reset() {
		// Clears the candle history and derived series, but not values, vc or grandaverage, so a
		// partly filled tick buffer carries over.
		candles = new Vector();
		bollingers = new Vector();
		av1 = new Vector();
		av2 = new Vector();
	}

}
