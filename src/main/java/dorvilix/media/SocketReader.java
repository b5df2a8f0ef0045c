/*
 * Thread that logs its start and then sleeps in 10 millisecond steps indefinitely, holding the
 * given input stream.
 */
package dorvilix.media;

import java.io.DataInputStream;

class SocketReader extends Thread
{
	DataInputStream din;

	SocketReader(DataInputStream din)
	{
		this.din = din;
	}

	public void run()
	{
		System.out.println("Socket Reader started.");
		while(true)
		{
			try
			{
				sleep(10);
			}
			catch(Exception e)
			{
			}
		}
	}

}
