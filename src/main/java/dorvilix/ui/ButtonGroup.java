/*
 * Keeps toggle buttons mutually exclusive. toggle switches every member off, then the chosen one
 * on, and records it as active. Toggling the already active button does nothing. add ignores
 * duplicates but always points the button's bg at this group.
 */
package dorvilix.ui;

import dorvilix.util.Vector;

public class ButtonGroup
{
	Vector buttons = new Vector();
	public ToggleButton active = null;

	ButtonGroup()
	{

	}

	public void add(ToggleButton c)
	{
		if(!buttons.contains(c))
			buttons.addElement(c);
		c.bg = this;
	}

	public void remove(ToggleButton c)
	{
		buttons.removeElement(c);
	}

	public void toggle(ToggleButton b)
	{
		if(b!=active)
		{
			for(int i=0; i<buttons.size(); i++)
			{
				((ToggleButton)buttons.elementAt(i)).setOff();
			}
			b.setOn();
			active = b;	
		}
	}

}
