/*
 * Holds one message and shows it as HTML in a read-only editor pane. The caller sets the public
 * fields, then update or updateForPrint builds markup from them; changing a field later does not
 * refresh the view by itself. Links in the rendered page are followed through LinkListener.
 */
package dorvilix.ui.messagelist;

import dorvilix.ui.E4;
import dorvilix.xmpp.Element;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessagePanel extends JPanel
{
    public String from;
    public String subject;
    public String text;
    /**
     * Optional extension element; only one whose xmlns is jabber:x:oob adds a URL row.
     */
    public Element x;
    public String date;
    public boolean read = false;
    /**
     * "in" or "out" selects the table icon, and any other value shows none.
     */
    public String type = "in";

    JEditorPane center;
    E4 p;

    /**
     * Creates a new MessagePanel object.
     *
     * @param p E4
     */
    public MessagePanel(E4 p)
    {
	this.p = p;
	center = new JEditorPane();
	center.setEditable(false);
	// A clicked link replaces the message view in the same pane until update runs again.
	center.addHyperlinkListener(new LinkListener(center));
	JScrollPane jsp = new JScrollPane(center);
	setLayout(new BorderLayout());
	add(jsp, BorderLayout.CENTER);
    }

    public void update()
    {
	System.out.println("repl:" + text);
	center.setEditable(false);
	// Sender, subject and body are escaped, so markup inside a message appears as text. Label keys
	// 27 and 28 are the same ones used for the table headers.
	String html =
	    "<html><body topmargin='0' leftmargin='0' rightmargin='0' marginwidth='0' marginheight='0'><table cellpadding='5' cellspacing='0' width='100%'><tr><td bgcolor='#C9D7BD'><font face='Verdana,Arial' color='Black'><b>" + p.languagemanager.getParameter("27") + " " + escapeHtml(from) + "</b></font></td>";

	html +=
	    "</tr><tr><td bgcolor='#D8E2CF'><font face='Verdana,Arial' color='Black'><b>" + p.languagemanager.getParameter("28") + " '" + escapeHtml(subject) + "'</b></font></td>";

	// Newlines in text are copied as is, and HTML rendering shows them as spaces.
	html +=
	    "</tr><tr><td><font face='Verdana,Arial' color='Black'><br>" + escapeHtml(text) + "</font></td></tr>";

	// out-of-band data attachment carries a URL
	if (x != null && x.getAttr("xmlns").equals("jabber:x:oob"))
	{
	    // The url child's text becomes both the href and the visible link text.
	    Element ur = x.getElement("url");

	    html +=
		"<tr><td><font face='Verdana,Arial' color='Black'>URL: <a href='" + escapeHtml(ur.getText()) + "'>" + escapeHtml(ur.getText()) + "</a></font></td></tr>";
	}

	html += "</table></body>";
	html += "</html>";
	// The content type is set before setText so the string is parsed as HTML rather than shown as
	// plain text.
	center.setContentType("text/html");
	center.setText(html);
    }

    /**
     * Builds the same markup as update, plus an italic footer from key 160, in the same pane used
     * on screen.
     */
    public void updateForPrint()
    {
	System.out.println("Index of n: " + text.indexOf("\n"));
	center.setEditable(false);
	String html =
	    "<html><body topmargin='0' leftmargin='0' rightmargin='0' marginwidth='0' marginheight='0'><table cellpadding='5' cellspacing='0' width='100%'><tr><td bgcolor='#C9D7BD'><font face='Verdana,Arial' color='Black'><b>" + p.languagemanager.getParameter("27") + " " + escapeHtml(from) + "</b></font></td>";

	html +=
	    "</tr><tr><td bgcolor='#D8E2CF'><font face='Verdana,Arial' color='Black'><b>" + p.languagemanager.getParameter("28") + " '" + escapeHtml(subject) + "'</b></font></td>";

	html +=
	    "</tr><tr><td><font face='Verdana,Arial' color='Black'><br>" + escapeHtml(text) + "</font></td></tr>";

	if (x != null && x.getAttr("xmlns").equals("jabber:x:oob"))
	{
	    Element ur = x.getElement("url");

	    html +=
		"<tr><td><font face='Verdana,Arial' color='Black'>URL: <a href='" + escapeHtml(ur.getText()) + "'>" + escapeHtml(ur.getText()) + "</a></font></td></tr>";
	}

	html += "</table><br><br><i>" + p.languagemanager.getParameter("160") + "</i>";
	html += "</body></html>";
	center.setContentType("text/html");
	center.setText(html);
    }

    /**
     * Maps each character once, e.g. "a<b" becomes "a&lt;b". Existing entities are escaped again,
     * so "&amp;" becomes "&amp;amp;". Null returns null.
     */
    private static String escapeHtml(String s)
    {
	if (s == null)
	{
	    return null;
	}

	// Starts at the input length and grows as longer entities are appended.
	StringBuffer sb = new StringBuffer(s.length());

	for (int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);

	    switch (c)
	    {
	    case '&':
		sb.append("&amp;");
		break;
	    case '<':
		sb.append("&lt;");
		break;
	    case '>':
		sb.append("&gt;");
		break;
	    // Both quote characters are escaped because the result is placed inside single-quoted href
	    // attributes, where an unescaped apostrophe would end the value.
	    case '"':
		sb.append("&quot;");
		break;
	    case '\'':
		sb.append("&#39;");
		break;
	    default:
		sb.append(c);
	    }
	}

	return sb.toString();
    }
}
