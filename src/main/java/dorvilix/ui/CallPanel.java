/*
 * AWT panel that sets up a voice-chat connection over XMPP. The caller discos the partner for the
 * gsm feature, opens a listening SHSocket and sends its host and port in an iq set. The callee is
 * asked through queryUser; on yes it tries each offered host with ClientSocket. Both sides run a
 * line-based handshake of SHA-1 hashes of streamid plus a jid. Fields such as partnerjid,
 * iqbackup, helperflag and the stream fields are shared between UI callbacks, the XMPP handler and
 * helper threads.
 */
package dorvilix.ui;

import dorvilix.media.SHSocket;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides a communication channel for GSM data.
 */

public class CallPanel extends Panel implements IQListener, QueryListener , Caller
{
	public static void main(String[] args)
	{
	}
	
	/**
	 * Answer to queryUser for the offer stored in iqbackup; only id gsm1 is acted on. On success
	 * it replies with streamhost-used naming the host that connected; if none connected, it
	 * returns a 404 error carrying the original query and tears down.
	 */
	public void yes(String id)
	{
		if(id.equals("gsm1"))
		{
			partnerjid = iqbackup.getAttr("from");
			Element query = iqbackup.getElement("query");
			{
				Vector hostlist = query.getAllElements("streamhost");
				boolean ok = false;
				int index=-1;
				// Once ok is true, later hosts are skipped, so index ends on the first host whose
				// connectTo succeeded.
				for(int oi=0; oi<hostlist.size(); oi++)
				{
					Element eh = (Element)hostlist.elementAt(oi);
					if(!ok)
					{
						ok = connectTo(eh.getAttr("host"), new Integer(eh.getAttr("port")).intValue(), query.getAttr("sid"));
						index = oi;
					}
				}
				if(ok)
				{
					Element eh = (Element)hostlist.elementAt(index);

					String iqcmd = "<iq type='result' to='"+partnerjid+"' id='GSMREQUESTGREENTHUMB'>";
					iqcmd = iqcmd+"<query xmlns='http://www.jabber.org/protocol/bytestream/gsm' sid='mySID'>";
					iqcmd = iqcmd+"<streamhost-used jid='"+Element.escape(eh.getAttr("jid"))+"'/>";
					iqcmd = iqcmd+"</query></iq>";
					p.getJabCon().rawSend(iqcmd);
				}
				else
				{
					String outcmd = "<iq type='error' to='"+iqbackup.getAttr("from")+"' id='"+
						iqbackup.getAttr("id")+"'>"+iqbackup.getElement("query").toString();
					outcmd = outcmd+"<error code='404'>Not Found</error></iq>";
					p.getJabCon().rawSend(outcmd);
					scrollText("Could not connect to offered servers, try the other way round."); 
					connectionDown();		
				}
			}
		}
	}

	/**
	 * Declining gsm1 sends a 406 error back to the caller, echoing the stored iq's id and query.
	 */
	public void no(String id)
	{
		System.out.println("NO:"+id);
		if(id.equals("gsm1"))
		{
			String iqid = iqbackup.getAttr("id");
			String desto = iqbackup.getAttr("from");
			String outcmd = "<iq type='error' to='"+desto+"' id='"+iqid+"'>"+
				iqbackup.getElement("query").toString();
			outcmd = outcmd+"<error code='406'>Not Acceptable</error></iq>";
			p.getJabCon().rawSend(outcmd);
		}
	}

	public E4 p;
	Panel p1 = new Panel();
	Panel p2 = new Panel();

	TextField jid;
	Button callButton;
	Button startListener;
	Button endButton;
	Label status;
	String localipaddress = "";
	TextField ipfield;
	Scroller sc;

	/**
	 * Set by startCall or by an incoming offer, and cleared by endCall; both handshake hashes
	 * depend on it.
	 */
	public String partnerjid = "";
	/**
	 * While true, the jid field is not overwritten and incoming offers are ignored.
	 */
	boolean incall = false;
	String shjid = "";
	String shhost = "";
	int shport = 0;
	Vector streamhosts;
	public String streamid = "";
	String iqid = "";
	String initid = "";
	String qt = "";
	String partnerhost;
	int partnerport;
	/**
	 * The incoming set iq, kept between handle and the later yes or no answer.
	 */
	Element iqbackup;

	public SHSocket serversocket;
	public Socket streamhostsocket;

	public DataInputStream din;
	public DataOutputStream dout;
	BufferedWriter bw;
	/**
	 * Result slot written by the ClientSocket thread; connectTo reads it only after join, which
	 * makes the write visible.
	 */
	public boolean helperflag = false;

	public CallPanel(E4 p)
	{

		this.p = p;
		setBackground(new Color(255,255,0));
		setLayout(new BorderLayout());

		jid = new TextField();
		callButton = new Button("Call");
		callButton.setBackground(new Color(200, 255, 200));
		callButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
				{
				startCall();
				}
				});	

		p1.setLayout(new BorderLayout());
		p1.add(new Label("Type jid to GSM-call:"), "West");
		p1.add(jid, "Center");
		p1.add(callButton, "East"); 

		status = new Label("                                   ");
		status.setBackground(new Color(250, 250, 250));

		endButton = new Button("End");
		endButton.setBackground(new Color(255, 200, 200));
		endButton.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
				{
				endCall();
				}
				});
		p2.setLayout(new BorderLayout());
		p2.add(status, "Center");
		p2.add(endButton, "East");

		Panel p3 = new Panel();
		p3.setLayout(new BorderLayout());
		p3.add(new Label("Your voice-chat ip: "), "West");
		ipfield = new TextField();
		p3.add(ipfield, "Center");
		Button ab = new Button("Accept");
		p3.add(ab, "East");
		// Falls back to "NO IP" when the local host cannot be resolved; the user can edit the
		// field before pressing Accept.
		try
		{
			localipaddress = InetAddress.getLocalHost().getHostAddress();
		}
			catch(Exception e)
			{
				localipaddress = "NO IP";
			}
		ipfield.setText(localipaddress);

		ab.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent ae)
				{
				localipaddress = ipfield.getText();
				displayP1();
				}
				});
		add(p3, "Center");
	}

	/**
	 * Swaps in the call-entry view; removeAll first ensures only one of p1, p2 or the IP view is
	 * shown.
	 */
	public void displayP1()
	{
		removeAll();
		add(p1, "Center");
		repaint();
		validate();
		invalidate();
	}

	public void displayP2()
	{
		removeAll();
		add(p2, "Center");
		repaint();
		validate();
		invalidate();
	}

	public void setJidField(String jid)
	{
		if(!incall)
			this.jid.setText(jid);
	}

	public boolean openServerSocket()
	{
		return true;
	}

	

	/**
	 * Each close sits in its own try, so a missing or failing client socket does not prevent the
	 * listener from being closed; null fields just throw and are ignored.
	 */
	public void connectionDown()
	{
		try
		{
			streamhostsocket.close();
		}
			catch(Exception e)
			{

			}
		try
		{
			serversocket.s.close();
			serversocket.s1.close();
			serversocket.stop();
		}
			catch(Exception e)
			{
			}
	}

	/**
	 * Only jids longer than three characters start a call; the disco id used here is the one
	 * handle matches to recognise the reply.
	 */
	public void startCall()
	{
		removeAll();
		add(p2, "Center");
		validate();

		if(jid.getText().length()>3)
		{
			scrollText("Discoing "+jid.getText());
			p.getJabCon().sendDiscoInfo(jid.getText(), "DISCOGSMREQUESTGREENTHUMB");
			partnerjid = jid.getText();
			incall = true;
		}
	}

	public void endCall()
	{
		connectionDown();
		removeAll();
		add(p1, "Center");
		validate();
		incall = false;
		partnerjid = "";
	}

	/**
	 * Interrupts any previous Scroller before starting a new one bound to this panel, so a new
	 * message replaces the old animation.
	 */
	public void scrollText(String text)
	{
		status.setText(text+" ... ");

		if(sc!=null)
		{
			sc.interrupt();
		}
		sc = new Scroller(this);
		sc.start();
	}

	public void displayText(String text)
	{
		status.setText(text);
	}

	/**
	 * Rotates the status text left by one character, for example "abc" becomes "bca"; the text
	 * must not be empty, which scrollText guarantees by appending " ... ".
	 */
	public void trigger()
	{
		String old = status.getText();
		String bcut = old.substring(1);
		String end = old.substring(0, 1);
		String nn = bcut+end;
		status.setText(nn);
	}


	public void activateByteStream()
	{
		System.out.println("ACTIVATE");

	}

	/**
	 * Each iq runs through three independent checks in turn: the disco reply, an incoming offer,
	 * and an error reply.
	 */
	public void handle(Element iq)
	{

		if(iq.name.equals("iq"))
		{
			iqid = iq.getAttr("id");
			if(iqid.equals("DISCOGSMREQUESTGREENTHUMB"))
			{
				// Disco replies are used only when they come from the current partner; a reply
				// without a query means no specific resource was called.
				Element query = iq.getElement("query");
				if(iq.getAttr("from").equals(partnerjid))
				{

					if(query!=null)
					{
						boolean gsm = false;
						Vector feats = query.getAllElements("feature");
						// gsm becomes true if any feature advertises the gsm bytestream namespace.
						for(int i=0; i<feats.size(); i++)
						{
							Element feat = (Element)feats.elementAt(i);
							if(feat.getAttr("var").equals("http://www.jabber.org/protocol/bytestreams/gsm"))
							{
								gsm = true;
							}
						}
						if(gsm)
						{
							status.setText("partner "+jid.getText()+" supports gsm");
							initiateInteraction();
						}
						else
						{
							status.setText("partner "+jid.getText()+" does not support gsm");
							incall = false;
						}



					}
					else
					{
						status.setText("Please call user on a specific resource!");
						incall = false;					
					}
				}

			}// end disco-info

			//handle iq-initiation here. 

			String type = iq.getAttr("type");
			String from = iq.getAttr("from");
			// An offer is taken only when no call is running; it is stored and the user is asked,
			// and yes or no continues it.
			if((type.equals("set"))&!incall)
			{
				partnerjid = from;
				Element query = iq.getElement("query");
				if(query!=null)
				{
					if(query.getAttr("xmlns").equals("http://www.jabber.org/protocol/bytestream/gsm"))
					{
						iqbackup = iq;
						p.queryUser("Incoming GSM Call", "You want to voice chat with "+partnerjid+" ?", "gsm1", this);
					}
				}
			}
			// An error to the GSMREQUESTGREENTHUMB offer is the 404 or 406 that the partner's yes
			// or no sends back.
			if(type.equals("error"))
			{
				System.out.println("ERROR:");
				if(iqid.equals("GSMREQUESTGREENTHUMB"))
				{
					int code = new Integer(iq.getElement("error").getAttr("code")).intValue();
					String text = iq.getElement("error").getText();
					scrollText(partnerjid+" rejected gsm voice chat.");
				}				
			}
		}//end iq. 
	}//end handle.

	/**
	 * Runs on the thread that delivered the disco reply. It starts SHSocket and waits in 10
	 * millisecond steps until the socket is bound or the thread has died. It then sends the local
	 * host and port in an iq set and joins, blocking until the listener's handshake finishes or
	 * fails.
	 */
	public void initiateInteraction()
	{
		try
		{
			serversocket = new SHSocket(this);
			serversocket.start();
			while(serversocket.s==null&&serversocket.isAlive()) Thread.sleep(10);
			if(openServerSocket())
			{
				// With a loopback address no offer is sent, but the join below still waits on the
				// listener.
				if(localipaddress.startsWith("127.0."))
				{
					scrollText("No external ip address found for your machine.");
				}
				else
				{
					scrollText("Your ip is "+localipaddress);
					String t = "<iq type='set' to='"+partnerjid+"' id='GSMREQUESTGREENTHUMB'>";
					t = t+"<query xmlns='http://www.jabber.org/protocol/bytestream/gsm' sid='mySID'>";
					t = t+"<streamhost jid='"+p.getJabCon().getJid()+
						"' host='"+localipaddress+"' "+
						" port='"+serversocket.port+"'/>";
					t = t+"</query></iq>";
					p.getJabCon().rawSend(t);
					scrollText("StreamHost information transmitted, waiting for other party.");
				}
				serversocket.join();
			}
			else
			{
				displayText("No port could be opened.");
			}
		}
			catch(Exception e)
			{
				e.printStackTrace();
				endCall();
			}

	}

	/**
	 * Runs ClientSocket to completion on the calling thread and returns the helperflag it left
	 * behind.
	 */
	public boolean connectTo(String host, int port, String sid)
	{
		displayP2();
		ClientSocket ci = new ClientSocket(this, host, port, sid);
		System.out.println("Starting connector thread.");
		ci.start();


		try
		{
			ci.join();
		}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			System.out.println("**** finished connecting to "+host);
		return helperflag;
	}

	/**
	 * Lowercase hex SHA-1 of the string's default-charset bytes, 40 characters long, with each
	 * byte padded to two digits (0x0a gives "0a"); it returns an empty string if the algorithm is
	 * unavailable.
	 */
	public String sha1(String inData) {
		String hexstr = null;
		MessageDigest messageDigest;


		hexstr = "";
		try {
			messageDigest = MessageDigest.getInstance("SHA");
			messageDigest.update(inData.getBytes());
			byte[] digest = messageDigest.digest();
			String buf = "";
			int i;
			for ( i = 0; i < digest.length; i++) {
				int b = digest[i] & 0xff; //unsign byte
				String bstr = Integer.toHexString(b);
				if ( bstr.length() == 1 ) bstr = "0" + bstr;
				buf = buf + bstr;
			}
			hexstr = buf;
		}
			catch (NoSuchAlgorithmException nsae){ return hexstr;}
			return hexstr;
	}

	/**
	 * Connecting side of the handshake, mirroring SHSocket's checks.
	 */
	class ClientSocket extends Thread
	{
		CallPanel cp;
		String ph;
		String id;
		int pp;

		ClientSocket(CallPanel cp, String ph, int pp, String id)
		{
			this.cp = cp;
			this.ph = ph;
			this.pp = pp;
			this.id = id;
		}
		public void run()
		{
			// UNAME hashes streamid with this side's own jid and PASSWD hashes it with the
			// partner's, matching what SHSocket expects from its partner.
			String nc = cp.streamid+cp.p.getJabCon().getJid();
			String pc = cp.streamid+cp.partnerjid;
			try
			{
				cp.streamhostsocket= new Socket(ph, pp);
				System.out.println("Connected to streamhost.");
				cp.dout = new DataOutputStream(cp.streamhostsocket.getOutputStream());
				cp.din = new DataInputStream(cp.streamhostsocket.getInputStream());
				{

					cp.dout.writeBytes("UNAME = "+cp.sha1(nc)+"\n");
					cp.dout.writeBytes("PASSWD = "+cp.sha1(pc)+"\n");
					System.out.println("UNAME/PASSWD SENT.");
					String res = cp.din.readLine();
					System.out.println("Response recieved: "+res);
					// After the first success line it sends exactly the four lines SHSocket waits
					// for, pausing five seconds after each of the first three.
					if(res.equals("STATUS = X'00'"))
					{
						System.out.println("Sending cmd, etc.");
						cp.dout.writeBytes("CMD = X'01'\n");
						cp.dout.flush();
						Thread.sleep(5000);
						System.out.println("CMD sent");
						cp.dout.writeBytes("ATYP = X'03'\n");
						cp.dout.flush();
						Thread.sleep(5000);
						System.out.println("ATYP sent");
						cp.dout.writeBytes("DST.ADDR = "+ph+"\n");
						cp.dout.flush();
						Thread.sleep(5000);
						System.out.println("dst. addr. sent");
						cp.dout.writeBytes("DST.PORT = "+pp+"\n");
						cp.dout.flush();
						System.out.println("dst.port sent.");
						System.out.println("Waiting for a reply.");
						res = cp.din.readLine();



						System.out.println("Reply recieved.");
						if(res.equals("STATUS = X'00'"))
						{
							System.out.println("Successfully connected.\nSetting up transmitter.");
						}

					}
					// True only if the last status read was success; a failed first status leaves
					// that line in res, and a null reply throws and lands in the catch as false.
					cp.helperflag = res.equals("STATUS = X'00'");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				cp.helperflag = false;			
			}
		}

	}


}
