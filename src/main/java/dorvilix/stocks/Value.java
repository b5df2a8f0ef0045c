/*
 * Mutable holder for a single double, read and written directly through v.
 */
package dorvilix.stocks;

public class Value
{
	public double v;

	public Value(double v)
	{
		this.v = v;
	}

}
