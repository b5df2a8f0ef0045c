/*
 * Callback contract for receiving an XMPP element through handle.
 */
package dorvilix.ui;

import dorvilix.xmpp.Element;

public interface Caller
{
	public void handle(Element e);
}
