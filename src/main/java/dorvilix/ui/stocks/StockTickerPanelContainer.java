package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.util.Vector;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * One symbol's chart, DMI, RSI and scroller stacked, and the view settings they share. Ticks go to
 * the chart and the DMI, which make their own candles; each candle the chart closes goes on to the
 * RSI and the scroller.
 */
public class StockTickerPanelContainer extends JPanel {
	public int leftspace = 80;
	public int rightspace = 50;
	public int candlewidth = 6;
	public int spacex = 4;
	/**
	 * The newest candle shown; it follows the newest candle until the scroller moves it back.
	 */
	public int startcandle = 0;
	public int cursorposx = -1;
	/**
	 * Filled by the RSI, which appends each candle it is given.
	 */
	public Vector candles = new Vector();
	/**
	 * Ticks per candle.
	 */
	public int val = 20;
	public double minutes = 0;
	public double heightfactor = 0.005;
	public boolean channel = true;
	public int av1 = 10;
	public int av2 = 20;
	public int bollinger = 20;

	public StockTickerPanel chart;
	public DMIPanel dmi;
	public RSI rsi;
	public ScrollerPanel scroller;
	long started = System.currentTimeMillis();

	public StockTickerPanelContainer(String symbol) {
		chart = new StockTickerPanel(symbol, val, this);
		dmi = new DMIPanel(val, this);
		rsi = new RSI(14, this);
		scroller = new ScrollerPanel(this);
		dmi.setPreferredSize(new Dimension(600, 60));
		rsi.setPreferredSize(new Dimension(600, 60));
		scroller.setPreferredSize(new Dimension(600, 10));
		JPanel lower = new JPanel(new BorderLayout());
		lower.add(dmi, BorderLayout.NORTH);
		lower.add(rsi, BorderLayout.CENTER);
		lower.add(scroller, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(chart, BorderLayout.CENTER);
		add(lower, BorderLayout.SOUTH);
	}

	public synchronized void addTick(Tick tick) {
		boolean following = startcandle >= chart.candles.size() - 1;
		int before = chart.candles.size();
		chart.addTick(tick);
		dmi.addTick(tick);
		if (chart.candles.size() > before) {
			Candle c = (Candle) chart.candles.elementAt(chart.candles.size() - 1);
			rsi.addCandle(c);
			scroller.addCandle(c);
			if (following) startcandle = chart.candles.size() - 1;
			minutes = (System.currentTimeMillis() - started) / 60000.0 / chart.candles.size();
		}
		repaint();
	}
}
