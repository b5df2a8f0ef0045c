/*
 * Declares one query, getType, through which implementers report a type string.
 */
package dorvilix.media;

public interface DataHandler
{
	public String getType();
}
