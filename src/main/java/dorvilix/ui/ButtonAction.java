/*
 * Contract for components that callers switch on and off.
 */
package dorvilix.ui;

public interface ButtonAction
{
	public void setOn();
	public void setOff();
}
