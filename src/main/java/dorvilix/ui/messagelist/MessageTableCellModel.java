/*
 * Presents MessageListPanel.messages as a four-column, read-only table: direction, sender, subject
 * and date. Each call reads the vector live, so row i is always element i, and the row count
 * follows its size.
 */
package dorvilix.ui.messagelist;

import dorvilix.ui.E4;

import javax.swing.table.AbstractTableModel;

class MessageTableCellModel extends AbstractTableModel
{


    E4 p;
    MessageListPanel mp;

    /**
     * Creates a new MessageTableCellModel object.
     *
     * @param p E4
     * @param mp MessageListPanel
     */
    MessageTableCellModel(E4 p, MessageListPanel mp)
    {
	this.p = p;
	this.mp = mp;
    }

    /**
     * Headers use the same language keys as MessageListPanel; column 0 is left blank for the
     * direction icon.
     */
    public String getColumnName(int col)
    {
	if (col == 0)
	{
	    return "";
	}

	if (col == 1)
	{
	    return p.languagemanager.getParameter("27");
	}

	if (col == 2)
	{
	    return p.languagemanager.getParameter("28");
	}

	if (col == 3)
	{
	    return p.languagemanager.getParameter("29");
	}

	return "";
    }

    public int getColumnCount()
    {
	return 4;
    }

    public int getRowCount()
    {
	return mp.messages.size();
    }

    public Object getValueAt(int Row, int Col)
    {
	// A row beyond the vector's size makes elementAt throw.
	MessagePanel m = (MessagePanel) mp.messages.elementAt(Row);

	if (Col == 0)
	{
	    return m.type;
	}

	if (Col == 1)
	{
	    return m.from;
	}

	if (Col == 2)
	{
	    return m.subject;
	}

	if (Col == 3)
	{
	    return m.date;
	}

	// Columns past 3 yield an empty string, though getColumnCount never reports them.
	return "";
    }

    public boolean isCellEditable(int Row, int Col)
    {
	return false;
    }
}
