/*
 * Holds a fixed 4096-byte buffer (64 times 64), written one index at a time through setByte.
 */
package dorvilix.media;

public class RawImage
{
	public byte[] imageraw = new byte[4096];
	public String imagestring;

	public void setByte(int index, byte value)
	{
		imageraw[index] = value;
	}

	void call()
	{
		System.out.println("Length:"+imageraw.length);
	}

}
