/*
 * Background thread that calls trigger on its VideoImageRetriever every five seconds,
 * indefinitely, ignoring any exception.
 */
package dorvilix.media;

class Capturer extends Thread
{
	VideoImageRetriever p;

	Capturer(VideoImageRetriever p)
	{
		this.p = p;
	}

	public void run()
	{
		while(true)
		{
			try
			{
				sleep(5000);
				p.trigger();
			}
			catch(Exception e)
			{
			}
		}
	}

}
