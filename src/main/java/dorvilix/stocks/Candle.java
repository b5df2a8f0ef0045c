/*
 * Price bar record; rises and drops compare open with close, so both are false when open equals
 * close.
 */
package dorvilix.stocks;

public class Candle
{
	public double hi;
	public double low;
	public double open;
	public double close;
	public int volume;
	public String date;
	public String symbol;

	public boolean rises()
	{
		if(open<close) return true; else return false;
	}
	
	public boolean drops()
	{
		if(open>close) return true; else return false;
	}

}
