/*
 * Keeps objects in an array that is replaced by a copy one element larger or smaller on each add
 * or remove, so order is insertion order and size is the array length.
 */
package dorvilix.util;

public class Vector {
	Object[] objects;
	
	public Vector() {
		this.objects=new Object[0];
	}
	
	public int size() {
		return(this.objects.length);
	}
	public boolean isEmpty() {
		if(this.objects.length<1) return(true);
		return(false);
	}
	public boolean contains(Object o) {
		for(int x=0;x<this.objects.length;x=x+1) {
		    if(this.objects[x].equals(o)) return(true);
		}
		return(false);
	}
	/**
	 * An out-of-range index returns null.
	 */
	public Object elementAt(int x) {
		try {
		    return(this.objects[x]);
		}
		catch(Exception e) {
		    return(null);
		}
	}
	public void addElement(Object o) {
		int length = this.objects.length;
		Object[] newobjects = new Object[length+1];
		for(int x=0;x<length+1;x++) {
			if(x<length) newobjects[x]=this.objects[x];
		    else newobjects[x]=o;
		}
		this.objects=newobjects;
	}
	/**
	 * An index of -1 does nothing; any other out-of-range index throws inside the try and leaves
	 * the array unchanged.
	 */
	public void removeElementAt(int i) {
		if(i!=-1) {
			try {
				Object[] temp=new Object[this.objects.length-1];
				for(int x=0;x<i;x=x+1) {
				    temp[x]=this.objects[x];
				}
				for(int x=i+1;x<this.objects.length;x++) {
		    		temp[x-1]=this.objects[x];	
				}
				this.objects=temp;
			}
			catch (Exception e) {}
		}
	}
	public void removeElement(Object o) {
		int index=-1;
		for(int x=0;x<this.objects.length;x=x+1) {
		    // Index keeps being overwritten, so the last equal element is the one removed.
		    if(this.objects[x].equals(o)) index=x;
		}
		this.removeElementAt(index);
	}
	public void removeAllElements() {
		// Removes from the end, so no remaining element has to shift.
		while(this.size()>0) {
		    this.removeElementAt(this.size()-1);
		}
	}

}
