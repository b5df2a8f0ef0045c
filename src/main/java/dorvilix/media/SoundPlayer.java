/*
 * Thread whose constructor, stopSound and run do nothing with their input.
 */
package dorvilix.media;

public class SoundPlayer extends Thread
{
	public SoundPlayer(String s)
	{
	}
	public void stopSound()
	{
		try
		{
		}
		catch(Exception e)
		{
		}
	}

	public void run(){}
}
