/*
 * Writes byte arrays directly to a data output stream through send, flushing after each one. The
 * first failure is printed and clears connected, and later failures are silent. run only sleeps in
 * one-second steps.
 */
package dorvilix.media;

import dorvilix.util.Vector;

import java.io.DataOutputStream;

class SocketWriter extends Thread
{
	DataOutputStream dout;
	boolean connected = true;
	boolean written = false;
	Vector outs = new Vector();

	SocketWriter(DataOutputStream dout)
	{
		this.dout = dout;
	}

	public void send(byte[] data)
	{
		try
		{
			dout.write(data);
			dout.flush();
		}
		catch(Exception e)
		{
			if(connected)e.printStackTrace();
			connected = false;
		}
	}



	public void run()
	{
		while(true)
		{
			try
			{
				sleep(1000);
			}
			catch(Exception e)
			{
			}
		}
	}

}
