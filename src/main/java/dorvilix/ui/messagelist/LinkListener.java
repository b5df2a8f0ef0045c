/*
 * Loads the target of a clicked link into the same editor pane; hover enter and exit events are
 * ignored, and a page that fails to load leaves the pane unchanged.
 */
package dorvilix.ui.messagelist;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class LinkListener implements HyperlinkListener
{
    JEditorPane center;

    /**
     * Creates a new LinkListener object.
     *
     * @param p JEditorPane
     */
    LinkListener(JEditorPane p)
    {
	center = p;
    }

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
	if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	{

	    try
	    {
		center.setPage(e.getURL());
	    }
	    catch (Exception exe)
	    {}

	}
    }
}
