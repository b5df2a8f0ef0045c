/*
 * Quote record for one symbol at one time. The only constructor assigns every field except change,
 * which stays 0, so the -1 defaults are always replaced.
 */
package dorvilix.stocks;

public class Tick
{
	public String symbol;
	public String time;
	public double ask;
	public double bid;
	public double change = 0;
	public int volume = -1;
	public int asksize = -1;
	public int bidsize = -1;

	public Tick(String symbol, String time, double bid, double ask, int volume, int bidsize, int asksize)
	{
		this.symbol = symbol;
		this.time = time;
		this.ask = ask;
		this.bid = bid;
		this.volume = volume;
		this.bidsize = bidsize;
		this.asksize = asksize;
	}

}
