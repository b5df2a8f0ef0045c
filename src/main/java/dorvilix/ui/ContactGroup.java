/*
 * Named group holding a vector of elements, which is empty at creation.
 */
package dorvilix.ui;

import dorvilix.util.Vector;

public class ContactGroup
{
	public String name = "";
	Vector elements = new Vector();

	public ContactGroup(String name)
	{
		this.name = name;
	}
}
