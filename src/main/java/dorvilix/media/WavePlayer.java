/*
 * Loads an audio clip from a classpath resource on construction and loops it when the thread runs;
 * errors from loading or playing are printed, not thrown.
 */
package dorvilix.media;

import dorvilix.ui.E4;

import java.applet.Applet;
import java.applet.AudioClip;

public class WavePlayer extends Thread
{
	AudioClip audioClip;
	E4 p;

	public WavePlayer(E4 p, String resource)
	{
		try
		{
			this.audioClip = Applet.newAudioClip(getClass().getResource(resource));
		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	public void run()
	{
		try
		{
			audioClip.loop();
		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

}
