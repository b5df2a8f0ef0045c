/*
 * Common operations for chart panels fed ticks and candles, with reset.
 */
package dorvilix.ui.stocks;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;

public interface StockPanel{
	public void addTick(Tick tick);
	public void addCandle(Candle candle);
	public void reset();
	
	public String getName();
}
