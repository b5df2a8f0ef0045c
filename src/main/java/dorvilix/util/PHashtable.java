/*
 * Maps keys to values with two parallel arrays searched linearly by equals. Keys stay in insertion
 * order, so getKey(i) together with size() can walk every entry.
 */
package dorvilix.util;

public class PHashtable {
	Object[] key;
	Object[] value;
	
	public PHashtable() {
		this.key=new Object[0];
		this.value=new Object[0];
	}
	public boolean contains(Object k) {
		int x=0;
		while(x<this.key.length) {
			if(this.key[x].equals(k)) {
                return(true);
            }
		    x+=1;
		}
		return(false);
	}
	
	/**
	 * A new key grows both arrays by one and appends, copying all existing entries; an existing
	 * key has its value replaced in place, so no key is stored twice.
	 */
	public void put(Object k,Object v) {
	    int length = this.key.length;
	    Object [] tempkey = new Object[length+1];
	    Object [] tempvalue = new Object[length+1];
	
	    //check to make sure its not in there already
	    if(this.contains(k)) {
			int x = 0;
			while(x<length) {
			    if(this.key[x].equals(k)) {
                    this.value[x]=v;
				}
			    x+=1;
			}
	    }
	    
	    else {
		    for(int x = 0; x<length+1; x ++) {
			    if(x<length) {
			        tempkey[x] = this.key[x];
			        tempvalue[x] = this.value[x];
			    }
			    else {
			        tempkey[x] = k;
			        tempvalue[x] = v;
			    }
			}
		
		    this.key = tempkey;
		    this.value = tempvalue;
		}
		
		
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public Object get(Object k) {
		int length = this.key.length;
		for(int x = 0; x<length; x ++) {
		    if(this.key[x].equals(k)) {
                return(this.value[x]);
            }
		}
		return(null);
	}
	
	public int size() {
		return(this.key.length);
	}
	
	/**
	 * An index outside 0..size()-1 returns null instead of throwing.
	 */
	public Object getKey(int x) {
	    try {
		return(this.key[x]);
	    }
	    catch(Exception e) {
		return(null);
	    }
	}

}
