/*
 * Registers itself as an IQ listener on construction, with a random stream id and the proxy
 * address taken from E4's proxy65. queryProxy sends a bytestreams get query to that proxy. handle
 * recognises the reply by matching both id and sender, then reads the host and port of the first
 * streamhost.
 */
package dorvilix.media;

import dorvilix.ui.E4;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;

public class StreamInitiator implements IQListener
{
	String streamproxy;
	String streamid = "";
	E4 p;

	public StreamInitiator(E4 p)
	{
		this.p = p;
		streamproxy = p.proxy65;
		streamid = "STREAM"+Math.random();
		p.getJabCon().addIQL(this);

	}

	public void queryProxy()
	{
		String message = "<iq type='get' to='"+streamproxy+"' id='"+streamid+"'>";
		message = message+"<query xmlns='http://jabber.org/protocol/bytestreams'/>";
		message = message+"</iq>";
		p.getJabCon().rawSend(message);
	}

	public void handle(Element iq)
	{
		if(iq.getAttr("id").equals(streamid)&&iq.getAttr("from").equals(streamproxy))
		{
			Element query = iq.getElement("query");
			if(query!=null)
			{
				Element streamhost = query.getElement("streamhost");
				if(streamhost!=null)
				{
					String host = streamhost.getAttr("host");
					String port = streamhost.getAttr("port");	
				}
			}

		}
	}
}
