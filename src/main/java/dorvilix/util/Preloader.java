/*
 * Supplies decoded images by name and, in applet mode, also builds the program's configuration
 * managers. In applet mode the constructor streams skin.jar from the applet's code base, decodes
 * each gif, png or jpg entry into a Hashtable keyed by entry name, and turns recognised text
 * entries into ConfigurationManager objects stored on the E4 instance. preload then fetches an
 * image once, from that table in applet mode or from the classpath otherwise, and caches it in two
 * parallel vectors that getImage searches.
 */
package dorvilix.util;

import dorvilix.ui.E4;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.ImageIcon;

public class Preloader {
	JarInputStream jin;
	Hashtable hash;
	Vector imageStrings;
	Vector images;
	E4 p;
	
	public Preloader(E4 p) {
	    this.hash=new Hashtable();
	    this.imageStrings = new Vector();
	    this.images = new Vector();
	    this.p=p;

	    if(E4.applet) {
    		try{
		    if(p==null) System.out.println("p=null");
	    	// The jar must sit at the applet's code base; any exception here or later is printed
	    	// and the remaining entries are skipped.
	    	URL url = new URL(p.getCodeBase().toString()+"skin.jar");

		    System.out.println("docbase: "+url.toString());

    		InputStream instream = url.openStream();
    		jin = new JarInputStream(instream);
    		JarEntry je = jin.getNextJarEntry();
    		byte[] byteArray;
    		
    		while(je!=null) {
	    		System.out.println("Jar contains: "+je.getName()+"/"+je.getSize());

	    		// Matching is by case-sensitive suffix, so other extensions are not decoded.
	    		if((je.getName().endsWith(".gif") | (je.getName().endsWith(".png")) | (je.getName().endsWith(".jpg")))){
				
			    	// The entry is read to its end, whether or not the jar header gives its size.
			    	//put jar entry in to byte array
			    	byteArray = jin.readAllBytes();
			    
				
				
			    	Image image = java.awt.Toolkit.getDefaultToolkit().createImage(byteArray);
 			        // Passing the image through ImageIcon waits on a MediaTracker until its data
 			        // is loaded, so stored images are ready to draw.
 			        image = new ImageIcon( image).getImage();
				
				
			    	hash.put(je.getName(),image);
				
				}
				// The jar stream is positioned at this entry's data, so readAllBytes gets only
				// this entry; new String decodes it with the platform default charset.
				if(je.getName().equals("configuration.file")) {
					
			    		//put jar entry in to byte array
			    		byteArray = jin.readAllBytes();
			    
						String defaultname = new String(byteArray);
						p.cm=new ConfigurationManager(defaultname,p);
				}
				// Both colors entries assign colormanager, so whichever comes later in the jar
				// wins.
				if(je.getName().equals("gfx/colors.file")) {
	    			
	    			
	    			//put jar entry in to byte array
	    			byteArray = jin.readAllBytes();
	    			
	    			String defaultname = new String(byteArray);
	    			p.colormanager=new ConfigurationManager(defaultname,p);
	    		}
				if(je.getName().equals("gfx/default/colors.file")) {
	    			
	    			
	    			//put jar entry in to byte array
	    			byteArray = jin.readAllBytes();
	    			
	    			String defaultname = new String(byteArray);
	    			p.colormanager=new ConfigurationManager(defaultname,p);
	    		}	
	    		
	    		
				if(je.getName().equals("gfx/default/default.lang")) {
	    			
	    			
	    			//put jar entry in to byte array
	    			byteArray = jin.readAllBytes();
	    			
	    			String defaultname = new String(byteArray);
	    			p.languagemanager=new ConfigurationManager(defaultname,p);
	    		}
	    		
	    		if(je.getName().equals("gfx/default/config.file")) {
	    			
	    			
	    			//put jar entry in to byte array
	    			byteArray = jin.readAllBytes();
	    			
	    			String defaultname = new String(byteArray);
	    			p.skinconfigmanager=new ConfigurationManager(defaultname,p);
	    		}

	    		
		    je = jin.getNextJarEntry();
	    	}
		
		}
	    catch(Exception e) {e.printStackTrace();}
	    // Runs whether or not reading failed; if the stream was never opened, jin is null and the
	    // resulting exception is ignored.
	    try{ jin.close(); } catch(Exception e) {}
	    }
	}

	/**
	 * Repeated names are ignored, so each image is loaded at most once and its index in images
	 * matches its name's index in imageStrings.
	 */
	public void preload(String n) {
	    //already loaded?
	    if(!this.imageStrings.contains(n)) {
			
		this.imageStrings.addElement(n);
		this.images.addElement(this.loadImageFromArchive(n));
	    }
	}
	
	/**
	 * Only preloaded names are found; anything else returns null rather than being loaded here.
	 */
	public Image getImage(String n) {
	    int x = 0;
	    while(x<this.imageStrings.size()) {
		if(((String)this.imageStrings.elementAt(x)).equals(n)) return((Image)this.images.elementAt(x));
		x+=1;
	    }
	    return(null);
	}
	
	private Image loadImageFromArchive(String iconpath) {
    	byte[] imageData;
    	Image ui1 = null;
		try {
		    // In applet mode only the table built by the constructor is searched; a name absent
		    // from it ends with null.
		    if(E4.applet) {
			Enumeration e = hash.keys();
		        String key;
		        while (e.hasMoreElements()) {
		    	    key = (String)e.nextElement();
		    	    if(key.equals(iconpath)) {
		    		return((Image)hash.get(key));
		    	    }
		        }
		    }
		    
		    else {
				// Outside applet mode the image is a classpath resource two directories above this
				// class's package.
				InputStream instr = this.getClass().getResourceAsStream("../../"+iconpath);

		    	if(instr==null){
	            System.err.println("Image not found:"+iconpath);
		    	return(null);
		    	}
 
	    		imageData = instr.readAllBytes();
	    		instr.close();
	    	
	   			// createImage may decode asynchronously; the loop below polls every 10 ms until a
	   			// width is known or checkImage reports ERROR or ABORT, so the caller gets a sized
	   			// image or one known to have failed.
	   			ui1 = java.awt.Toolkit.getDefaultToolkit().createImage(imageData); 
					//wait for it to load, or to fail
	    			while(ui1.getWidth(null)==-1&(Toolkit.getDefaultToolkit().checkImage(ui1,-1,-1,null)&(ImageObserver.ERROR|ImageObserver.ABORT))==0){
		    		try{
		    			Thread.sleep(10);
		    		}
		    		catch(Exception e){
		    			System.out.println("error");
		    		}
	    		}
 		    }
	    }
	    catch(IOException e){
	    	System.err.println("Unable to read image.");
	    	e.printStackTrace();
	    	
	    }
	    System.out.println("image loaded.");
	    return(ui1);
	}

}
