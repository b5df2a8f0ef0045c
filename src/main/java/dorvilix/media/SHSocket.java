/*
 * Listening side of the call handshake, run as a thread. It binds the first free port from 10000
 * upward and waits for one connection. It then checks a UNAME line and a PASSWD line against SHA-1
 * hashes built by CallPanel.sha1, answers with status lines, and reports the outcome through
 * CallPanel's scrollText, activateByteStream and connectionDown.
 */
package dorvilix.media;

import dorvilix.ui.CallPanel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SHSocket extends Thread
{
	CallPanel p;
	DataOutputStream dout;
	DataInputStream din;
	BufferedReader br;
	/**
	 * Volatile because initiateInteraction polls s from another thread until it is non-null; port
	 * is assigned before s, so port is visible once s is seen.
	 */
	public volatile ServerSocket s;
	public Socket s1;
	public int port;
	int state = 0;
	boolean connected;

	public SHSocket(CallPanel p)
	{
		this.p = p;
	}

	public void write(byte[] data)
	{
		try
		{
			dout.write(data);
			dout.flush();
		}
		catch(Exception e)
		{
		}
	}

	public void run()
	{
		if(!connected)
		{
			port = 10000;
			boolean success = false;
			// Tries ports 10000 to 10999 in order; a bind failure moves on to the next port.
			while(port<11000&!success)
			{
				try
				{
					s = new ServerSocket(port);
					success = true;	
					s1 = s.accept();
					dout = new DataOutputStream(s1.getOutputStream());
					din = new DataInputStream(s1.getInputStream());
					connected = true;

				}
				catch(Exception e)
				{
					port++;
					e.printStackTrace();
				}

			}
			System.out.println("Server socket opened.");
		}
		if(connected)
		{
			try
			{
				System.out.println("READING RESPONSE.");
				String line = din.readLine();
				System.out.println("RECV:"+line);
				// The expected user name is the hash of streamid plus partnerjid, which is the jid
				// that the connecting ClientSocket hashes as its own.
				if(line.equals("UNAME = "+p.sha1(p.streamid+p.partnerjid)))
				{
					line = din.readLine();
					if(line.equals("PASSWD = "+p.sha1(p.streamid+p.p.getJabCon().getJid())))
					{
						// After accepting the credentials, it reads the four lines ClientSocket
						// sends next (CMD, ATYP, DST.ADDR, DST.PORT) without checking their
						// content, then confirms again.
						dout.writeBytes("STATUS = X'00'\n");
						dout.flush();
						System.out.println("Waiting to read 4 more lines.");
						line = din.readLine();
						System.out.println("Waiting to read 3 more lines.");
						line = din.readLine();
						System.out.println("Waiting to read 2 more lines.");
						line = din.readLine();

						System.out.println("Waiting to read 1 more lines.");
						line = din.readLine();

						System.out.println("4 lines read.");
						dout.write("STATUS = X'00'\n".getBytes());
						dout.flush();
						p.activateByteStream();


					}
					else throw new Exception("Wrong password: "+line);
				}
				else throw new Exception("Wrong user name: "+line);
				p.scrollText("Initializing gsm system.");

			}
			catch(Exception e)
			{
				e.printStackTrace(); 
				p.scrollText("Connection broke down.");
				p.connectionDown();
			}
		}
	}

}
