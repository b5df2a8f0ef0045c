package dorvilix.ui.messagelist;

import dorvilix.ui.E4;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registered for every column: it shows "in" and "out" values as icons and draws unread rows in
 * bold.
 */
class MessageTableCellRenderer extends DefaultTableCellRenderer
{
    E4 p;
    MessageListPanel mp;
    ImageIcon in, out;

    /**
     * Creates a new MessageTableCellRenderer object.
     *
     * @param p E4
     * @param mp MessageListPanel
     */
    MessageTableCellRenderer(E4 p, MessageListPanel mp)
    {
	this.p = p;
	this.mp = mp;
	in =
	    new ImageIcon(p.getPreloader().getImage("gfx/" + p.getSkin() + "/in.gif"));
	out =
	    new ImageIcon(p.getPreloader().getImage("gfx/" + p.getSkin() + "/out.gif"));
    }

    public Component getTableCellRendererComponent(JTable table,
	    Object value, boolean isSelected, boolean hasFocus, int row,
	    int col)
    {

	// super sets the text and selection colours; the rest of this method adjusts that same label.
	Component c = super.getTableCellRendererComponent(table, value,
			  isSelected, hasFocus, row, col);
	MessagePanel m = (MessagePanel) mp.messages.elementAt(row);

	// the type column is shown as an icon instead of text
	try
	{

	    // Any other value, null included, shows no icon.
	    if ("in".equals(value))
	    {
		((JLabel) c).setIcon(in);
		((JLabel) c).setText("");
	    }
	    else if ("out".equals(value))
	    {
		((JLabel) c).setIcon(out);
		((JLabel) c).setText("");
	    }
	    else
		((JLabel) c).setIcon(null);
	}
	catch (Exception e)
	{}

	// unread messages are shown in bold
	Font f = new Font(p.getStandardFont().getName(), Font.BOLD,
			  p.getStandardFont().getSize());

	// read is set by displayMessage, so a row turns plain once its message has been shown.
	if (m.read)
	{
	    f = new Font(p.getStandardFont().getName(), Font.PLAIN,
			 p.getStandardFont().getSize());
	}

	c.setFont(f);

	return c;
    }
}
