/*
 * Loads lines of name-value settings from a file, a classpath resource or a string, then parses
 * them into a PHashtable keyed by name. Each loading constructor fills lines first and calls init
 * last, so params exists only after construction. getParameter reads params, and setParameter
 * updates it and, outside applet mode, rewrites the whole file from it.
 */
package dorvilix.util;

import dorvilix.ui.E4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;

public class ConfigurationManager {
    E4 e4;
    private String filename;
    /**
     * Set only by the boolean constructor; the two-argument constructor keeps the default false
     * and so reads from the file system.
     */
    boolean loadfromjar=false;
    String jarfilename = "";
    private PHashtable params;
    /**
     * Raw lines in read order; init parses them into params, which setParameter later writes back.
     */
    private Vector lines;
    
    public ConfigurationManager(E4 p, String filename,String jarfile) {
		System.out.println("Loading "+filename+" from jar "+jarfile);
		
    }
    /**
     * Splits text already held in memory into lines, so it gets the same parsing as a file load.
     */
    public ConfigurationManager(String filestring,E4 p) {
		System.out.println("Loading from content string.");
		this.lines = new Vector();
		
		this.e4=p;
		
		try {
	    	BufferedReader in = new BufferedReader(new InputStreamReader(new StringBufferInputStream(filestring)));
			String inputline="";
			boolean more=true;
			while(more) {
				inputline=in.readLine();
				if(inputline!=null) {
				    this.lines.addElement(inputline);
				}
				else more=false;
			}
    	}
    	catch (IOException e) {System.err.println(e);}
		
		this.init();
    }
    public ConfigurationManager(E4 p, String filename,boolean loadfromjar1) {
		System.out.println("Loading from jar: "+loadfromjar1);
		this.loadfromjar=loadfromjar1;
		this.lines = new Vector();
		this.filename=filename;
		
		this.e4=p;
		InputStream instr=null;
	// In applet mode nothing is read, lines stays empty and init yields no parameters, so every
	// lookup falls back to its name.
	if(E4.applet==false)    {
		try {
			if(loadfromjar==false) {
				File f = new File(filename);
				instr = new FileInputStream(f);
			}
			else {
				// Class.getResourceAsStream resolves this name relative to this class's package,
				// two directories up.
				instr = this.getClass().getResourceAsStream("../../"+filename);
			}
	    	BufferedReader in = new BufferedReader(new InputStreamReader(instr));
			String inputline="";
			boolean more=true;
			while(more) {
				inputline=in.readLine();
				if(inputline!=null) {
				    this.lines.addElement(inputline);
				}
				else more=false;
			}
			in.close();
    	}
    	catch (IOException e) {System.err.println(e);}
    	}
		this.init();
    }
    /**
     * Reads the same way as the boolean constructor, but loadfromjar keeps its default false, so
     * the name is always a file path.
     */
    public ConfigurationManager(E4 p, String filename) {
		this.lines = new Vector();
		this.filename=filename;
		this.e4=p;
		InputStream instr=null;	
		if(E4.applet==false)    {
	    	try {
			if(loadfromjar==false) {
				File f = new File(filename);
				instr = new FileInputStream(f);
			}
			else {
				instr = this.getClass().getResourceAsStream("../../"+filename);
			}
	    	BufferedReader in = new BufferedReader(new InputStreamReader(instr));
			String inputline="";
			boolean more=true;
			while(more) {
				inputline=in.readLine();
				if(inputline!=null) {
				    this.lines.addElement(inputline);
				}
				else more=false;
			}
			in.close();
    	}
    	catch (IOException e) {System.err.println(e);}
    	}
    	
		this.init();
    }
    
    public void init() {
    	this.params=new PHashtable();
    	System.out.println("intiializing parameters. ");
    	//cycle through contents of config file
		int x=0;
		// Lines without all four brackets are skipped.
		while(x<this.lines.size()) {
		    String inputline=(String)lines.elementAt(x);
		    
		    //parse lines of the form {name}[value]
	    	int lcb=inputline.indexOf("{");
	    	int rcb=inputline.indexOf("}");
	    	int lsb=inputline.indexOf("[");
	    	int rsb=inputline.indexOf("]");

			// Each bracket is found by its first occurrence; e.g. "{width}[640]" gives lcb=0,
			// rcb=6, name "width", lsb=7, rsb=11, value "640". A repeated name overwrites the
			// earlier value.
			if(lcb!=-1&rcb!=-1&lsb!=-1&rsb!=-1){
			    String name = String.copyValueOf(inputline.toCharArray(), lcb+1,(rcb-lcb)-1);
			    String value = String.copyValueOf(inputline.toCharArray(), lsb+1,(rsb-lsb)-1);
			    
			    this.params.put(name,value);
			}
			x+=1;
		}
    }
    
    public String getParameter(String name) {
    	String s=(String)this.params.get(name);
    	// An unknown name comes back as itself instead of null, so keys can serve as their own
    	// defaults.
    	if(s==null) s=name;
		return(s);
    }
    
    public void setParameter(String name, String value){
		this.params.put(name,value);
		
		//save it to file if its not online
		if(E4.applet==false) {
		    try{
				// The file is rebuilt from params alone, in insertion order, one {name}[value]
				// line each, which init can parse again.
				FileOutputStream f_out = new FileOutputStream(this.filename);
				for(int x = 0; x<this.params.size(); x++) {
				    String k = (String)this.params.getKey(x);
				    String v = (String)this.params.get(k);
	    			String s = "{"+k+"}["+v+"]"+"\n"; 
				    f_out.write(s.getBytes());
				}
				f_out.close();
		    }
		    catch (Exception e) {System.err.println(e);}
		}
    }
    
    public int getInt(String name) {
    	// Converts the argument text itself with Integer's constructor and unboxes it; non-numeric
    	// text throws NumberFormatException.
    	Integer i = new Integer(name); 
	return(i);
    }
    


}
