/*
 * Holds one roster contact's presence and vcard fields and shows them as a 16-pixel entry row that
 * expands to 80 pixels to reveal a vcard panel. The constructor loads skin colours and images and
 * builds a null-layout row plus a grid-bag vcard panel. update() copies the string fields into the
 * labels and picks the status icon, so field changes appear only after it runs. paint goes through
 * update(Graphics), which re-syncs the full-name setting and applies rollover colours before
 * painting. Mouse and key handlers drive selection, expansion, a context popup and opening a
 * private chat.
 */
package dorvilix.ui.roster;

import dorvilix.ui.ContactGroup;
import dorvilix.ui.E4;
import dorvilix.ui.DorviLixPopup;
import dorvilix.ui.UI;
import dorvilix.util.Vector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* An instance of this class represents one single Roster contact.
* It is the most complex of the Grouproster's elements.
*/
public class Contact extends RosterElement implements
   MouseListener, MouseMotionListener, ComponentListener, KeyListener
 {
	// Logical content.
	public Vector cgs = new Vector();
  public String jid = "";
	public String nick = "";
	public String name = "[no vcard set]";
	public String show = "";
	public String status = "[no status]";
  /**
   * Shown instead of nick when full-name display is on; when empty or equal to the vcard
   * placeholder, update() replaces the entry text with name or jid.
   */
  public String entry = "";
  public String resource = "";
	public String desc =  "";
	public String email =  "";
	public String phone =  "";
	public String bday =  "";
	public String hp =  "";
	public ImageIcon foto;
	public String subscription = "";
	// Now for the interface.
  UI p;
	Color back1, back2, fore, vcback1, vcback2, forevcard,
		  contactVCardForeRoll, contactForeRoll;
	/**
	 * retrieved becomes true once a vcard request is sent, so later expansions do not request it
	 * again; click is true between mouseClicked and mouseReleased.
	 */
	boolean expanded = false, selected = false, retrieved = false, click;

	DorviLixPopup gtp;
  /**
   * Set by mouseMoved while the pointer is inside the top-left 16x16 square.
   */
  boolean hiliteexpand=false;
	boolean messagesWaiting=false;
	/**
	 * Set when paint detects a changed full-name setting and cleared at the end of update().
	 */
	public boolean change = false;
	/**
	 * Last seen copy of the UI-wide full-name flag, compared on every paint to detect a switch.
	 */
	public boolean displayfullname = false;

	JLabel nicklabel;
	Image statusimage, avatarimage,dis_x;
	JLabel statuslabel= new JLabel();
	JLabel avatarlabel= new JLabel();
	JLabel contact_dis_x= new JLabel();
	JLabel entrylabel= new JLabel();
	JLabel emaillabel= new JLabel();
	JLabel phonelabel= new JLabel();
	JLabel bdaylabel= new JLabel();
	JLabel hplabel= new JLabel();
	JLabel description= new JLabel();
	GridBagLayout gbl= new GridBagLayout();
	GridBagConstraints gbc= new GridBagConstraints();
	JPanel furtherinfo=new JPanel();
	/**
	 * Logical row height: 16 collapsed, 80 expanded; getHeight() returns this rather than the real
	 * bounds.
	 */
	int height=16;
	boolean mouseover=false;
  /**
	* Creates a contact for the given JID.
	*/
  public Contact(String jid, UI p){
    // Builds the whole interface first, then sets the jid and runs update() so the labels show
    // jid-based text.
    this(p);
    this.jid=jid;
    this.update();
  }



	/**
	* Determine if the contact is in the given group.
	*/
	public boolean isInGroup(String name){
			// Compares by group name; an empty cgs gives false. Entries are group names.
			for (int i=0; i<this.cgs.size();i++){
				// Entries are cast to String, so cgs must hold only group names.
				String cg = (String)this.cgs.elementAt(i);
        if (cg.equals(name)) {
          return true;
        }
      }

      return false;
    }



  /**
   * Children are placed with explicit setBounds because of the null layout below; the vcard panel
   * is built here but added to the row only in toggleExpand.
   */
  public Contact(UI gp){
	 this.p=gp;

   back1=gp.getColor("ContactTopBack");
   back2=gp.getColor("ContactTopRollBack");
   vcback1=gp.getColor("ContactVCardBack");
   vcback2=gp.getColor("ContactVCardRollBack");
	 forevcard=gp.getColor("ContactVCardFore");
	 contactVCardForeRoll=gp.getColor("ContactVCardForeRoll");
	 contactForeRoll=gp.getColor("ContactForeRoll");
   this.setBackground(back1);
   fore=gp.getColor("ContactFore");

	 this.addMouseListener(this);
	 this.addKeyListener(this);
	 this.setLayout(null);
   this.setPreferredSize(new Dimension(300, height));





	 this.nicklabel=new JLabel("");
	 // Images come from the preloader under "gfx/<skin>/", so every skin must supply these file
	 // names.
	 this.statusimage=this.p.getPreloader().getImage("gfx/"+
			gp.getSkin()+"/status_offline.gif");
	statuslabel.setIcon(new ImageIcon(this.statusimage));

	 this.avatarimage=this.p.getPreloader().getImage("gfx/"+gp.getSkin()+"/no_avatar.gif");
	avatarlabel.setIcon(new ImageIcon(this.avatarimage));

	 this.dis_x=this.p.getPreloader().getImage("gfx/"+gp.getSkin()+"/contact_dis_x.gif");
	contact_dis_x.setIcon(new ImageIcon(this.dis_x));

	this.add(this.entrylabel);
	// The entry text starts right after the status icon's width and is 286 pixels wide.
	this.entrylabel.setBounds(statusimage.getWidth(null),0,286,height);
	this.entrylabel.setForeground(fore);

	this.add(this.statuslabel);
	this.statuslabel.setBounds(0,0,statusimage.getWidth(null),height);

	 this.entrylabel.setFont(gp.getStandardFont());

	// The vcard panel shown below the entry line when the contact is expanded.
	furtherinfo.setBackground(this.vcback1);
	// getWidth() can still be 0 here; componentResized resets these bounds once the row gets its
	// real width.
	furtherinfo.setBounds(0,16,this.getWidth(),64);

	GridBagLayout gbl1 = new GridBagLayout();
	GridBagConstraints gbc1 = new GridBagConstraints();
   furtherinfo.setLayout(gbl1);


	// Grid: column 0 holds the dis_x image and column 1 the avatar, both spanning five rows;
	// column 2 stacks nick, description, homepage, phone and email in rows 0 to 4.
	gbc1.gridx = 0;
	gbc1.gridy = 0;
	gbc1.anchor = GridBagConstraints.NORTHWEST;
	gbc1.insets = new Insets(0,0,0,0);
  gbc1.weightx=0.0;
  gbc1.weighty=0.0;
  gbc1.gridheight=5;

  gbc1.fill=GridBagConstraints.BOTH;
  furtherinfo.add(this.contact_dis_x,gbc1);

	gbc1.gridx = 1;
	gbc1.gridy = 0;
  gbc1.weightx=0.0;
	// gbc1 is reused, so these 3-pixel insets also apply to every later cell.
	gbc1.insets = new Insets(3,3,3,3);
  gbc1.weighty=1.0;
  gbc1.gridheight=5;

	furtherinfo.add(this.avatarlabel,gbc1);
	//------------------ putting in dialog components


  this.nicklabel.setFont(gp.getStandardFont());
  this.nicklabel.setForeground(this.forevcard);
  this.nicklabel.setText(this.name);

  gbc1.gridx = 2;
	gbc1.gridy = 0;
	gbc1.gridheight=1;
  // Only column 2 takes extra horizontal space.
  gbc1.weightx=1.0;
	gbc1.anchor = GridBagConstraints.NORTHWEST;
  furtherinfo.add(this.nicklabel,gbc1);

  gbc1.gridx = 2;
	gbc1.gridy = 1;
	gbc1.anchor = GridBagConstraints.NORTHWEST;
	this.description.setForeground(this.forevcard);
	this.description.setFont(gp.getStandardFont());
	furtherinfo.add(this.description, gbc1);

	gbc1.gridx = 2;
	gbc1.gridy = 2;
   this.hplabel.setForeground(this.forevcard);
	this.hplabel.setFont(gp.getStandardFont());
	furtherinfo.add(this.hplabel, gbc1);

	gbc1.gridx = 2;
	gbc1.gridy = 3;
   this.phonelabel.setForeground(this.forevcard);
	this.phonelabel.setFont(gp.getStandardFont());
	furtherinfo.add(this.phonelabel, gbc1);

	gbc1.gridx = 2;
	gbc1.gridy = 4;
   this.emaillabel.setForeground(this.forevcard);
	this.emaillabel.setFont(gp.getStandardFont());
	furtherinfo.add(this.emaillabel, gbc1);


  this.addComponentListener(this);
 }

 /**
 * Update the text component of the contact.
 * It does not properly take into account,
 * if more than one resource exists for the same ID, though.
 */
 public void update(){

  	this.nicklabel.setText(this.jid);

	// Chooses entry or nick by the E4 flag, e.g. nick "bob" and resource "home" give "bob  home".
	if(((E4)p).displayfullname)  	this.entrylabel.setText(this.entry+"  "+this.resource);
	else  this.entrylabel.setText(this.nick+"  "+this.resource);

	this.description.setText(this.desc);
	this.hplabel.setText(this.hp);
	this.phonelabel.setText(this.phone);
	this.emaillabel.setText(this.email);
	this.bdaylabel.setText(this.bday);



		// This override runs whatever the flag is: entry "" with name "[no vcard set]", jid "a@b"
		// and resource "r" gives "a@b  /r"; with name "Ann" it gives "Ann  /r".
		if(this.entry.equals("") | this.entry.equals("[no vcard set]"))
		{
			if(this.name.equals("") | this.name.equals("[no vcard set]"))this.entrylabel.setText(this.jid+"  /"+this.resource);
			else  this.entrylabel.setText(this.name+"  /"+this.resource);
		}


	// A null foto keeps the current icon, initially the skin's no_avatar image.
	if(this.foto!=null) this.avatarlabel.setIcon(this.foto);


	this.furtherinfo.layout();
	this.furtherinfo.revalidate();

	this.revalidate();


	try
	{
		 // The icon file is "status_" + show + ".gif"; if loading throws, the exception is
		 // swallowed and the previous icon stays.
		 this.statusimage=this.p.getPreloader().getImage("gfx/"+
				this.p.getSkin()+"/status_"+this.show+".gif");
		this.statuslabel.setIcon(new ImageIcon(this.statusimage));
	}catch(Exception ex){}
	this.change=false;
 }



/**
* Override paint and change GUI according state..
*/
 public void update(Graphics g) {
  // Rebuilds the label text when the UI-wide full-name setting has changed since the last paint.
  if(this.displayfullname!=((E4)p).displayfullname)
   {
	 this.displayfullname=((E4)p).displayfullname;
	 this.change=true;
	 this.update();

   }


  // Rollover colours apply to the whole row and vcard panel while the pointer is inside; the entry
  // colour is looked up from the UI on each paint.
  if(this.mouseover){
    this.setBackground(back2);
    this.furtherinfo.setBackground(this.vcback2);
	 this.entrylabel.setForeground(p.getColor("ContactForeRoll"));

	 this.emaillabel.setForeground(contactVCardForeRoll);
   this.phonelabel.setForeground(contactVCardForeRoll);
   this.bdaylabel.setForeground(contactVCardForeRoll);
   this.hplabel.setForeground(contactVCardForeRoll);
   this.nicklabel.setForeground(contactVCardForeRoll);
   this.description.setForeground(contactVCardForeRoll);
  } else {
    this.setBackground(back1);
    this.entrylabel.setForeground(p.getColor("ContactFore"));
    this.furtherinfo.setBackground(this.vcback1);

	 this.emaillabel.setForeground(forevcard);
   this.phonelabel.setForeground(forevcard);
   this.bdaylabel.setForeground(forevcard);
   this.hplabel.setForeground(forevcard);
   this.nicklabel.setForeground(forevcard);
   this.description.setForeground(forevcard);
  }
  // Calls super.paint, not this.paint, since this.paint calls back into this method.
  super.paint(g);
 }

 /**
  * Routes every paint through update(Graphics) so state-dependent colours are set first.
  */
 public void paint(Graphics g){
  this.update(g);


 }

 public int getHeight() {
  return height;
 }

 /**
 * This toggles the selection state.
 */
 public void toggleSelect(){

  selected=!selected;
  if(selected){
   // Bold, with the same face and size. Deselecting returns to the standard font, not to the
   // previous one.
   this.entrylabel.setFont(new Font(this.entrylabel.getFont().getFontName(),Font.BOLD,this.entrylabel.getFont().getSize()));
  } else {
   this.entrylabel.setFont(this.p.getStandardFont());
  }
 }

 /**
  * On the first expansion a vcard is requested, unless the E4 retrvcards flag is set, in which
  * case retrieved stays false and the check repeats on the next expansion; retrieved is set before
  * the call, so a throwing request is not retried.
  */
 public void toggleExpand(){
  expanded=!expanded;
	System.out.println("toggling");
  if(expanded) {
   if(!retrieved){
    try {
     if(!((E4)p).retrvcards){
      retrieved=true;
      this.p.getJabCon().retrieveVCard(jid);
     }
    } catch(Exception e){}
   }
   // 80 is the 16-pixel entry row plus the 64-pixel vcard panel placed at y 16.
   height = 80;
   this.add(this.furtherinfo);
	this.setBounds(0,0,this.getWidth(),80);
	this.furtherinfo.setBounds(0,16,this.getWidth(),64);
	this.furtherinfo.layout();
   this.layout();
	this.repaint();
  } else {
   height=16;
   this.setBounds(0,0,this.getWidth(),16);
   this.remove(this.furtherinfo);
  }
		// The whole roster repaints so rows below can move to the new height.
		this.p.getRoster().repaint();
 }

 public void mouseClicked(MouseEvent e){
  this.click=true;
  // A clicked entry takes the focus, so that Enter reaches keyPressed.
  this.requestFocusInWindow();
	// AWT sends the count-1 click before the count-2 click, so a double-click also passes through
	// the single-click branch first.
	if((e.getClickCount()>1)){
	  this.toggleSelect();
	  this.toggleExpand();
	}
	else {
	  // A single click in the left 32x16 area also toggles expansion; any single click toggles
	  // selection.
	  if( ( (e.getX()<32) & (e.getY()<16) ) )this.toggleExpand();
	  this.toggleSelect();
	}
  this.repaint();

 }

 public void mousePressed(MouseEvent e){
  Point locationOnScreen = this.getLocationOnScreen();
	// Modifiers are compared for equality, so the popup opens only when button 3 or button 2 is
	// the sole modifier; the menu sits 3 pixels up and left of the pointer.
	if((e.getModifiers()==e.BUTTON3_MASK)|e.getModifiers()==e.BUTTON2_MASK){
  gtp=new DorviLixPopup((E4)this.p);
  gtp.displayContactPopupMenu(this,locationOnScreen.x+e.getX()-3,locationOnScreen.y+e.getY()-3);
	gtp.addMouseListener(gtp);
  }
  this.repaint();
 }

 public void mouseReleased(MouseEvent e) {
  this.click=false;
  // Forwards every release to the most recently opened popup; gtp is never cleared.
  if(gtp!=null)gtp.off(e);
  this.repaint();
 }

 public void mouseEntered(MouseEvent e) {
	this.mouseover=true;	
  this.repaint();
 }

 public void mouseExited(MouseEvent e) {
	this.mouseover=false;  
  this.repaint();
 }

 public void mouseMoved(MouseEvent e) {
	int mx=e.getX();
	int my=e.getY();
	if( (mx>=0) & (mx<16) & (my>=0) & (my<16) ){
	 this.hiliteexpand=true;
	 } else this.hiliteexpand=false;
 }


 public void mouseDragged(MouseEvent e){}

 public String getType(){return "contact";}

 /**
 * Deliberately expand or collapse element.
 */
 public void setCollapsed(boolean state){
  // Toggles only when state differs from expanded, so the argument becomes the new expanded value:
  // setCollapsed(true) leaves the contact expanded.
  if(state!=expanded) this.toggleExpand();
 }

 public boolean isOnline(){
  // Only "" and "offline" count as offline; any other show value, e.g. "away", counts as online.
  if(this.show.equals("")| this.show.equals("offline")) return false;
	else return true;
 }

		public void componentResized(ComponentEvent e){

		// Keeps the vcard panel at full row width below the 16-pixel entry line.
		this.furtherinfo.setBounds(0,16,this.getWidth(),64);
	this.furtherinfo.layout();
	this.repaint();
		}
		public void componentMoved(ComponentEvent e){}
		public void componentShown(ComponentEvent e){}
		public void componentHidden(ComponentEvent e){}


 /**
  * After setting show here, copies status and show to the contact with this jid in every group
  * named in cgs; each such group must exist and contain that jid.
  */
 public void setShow(String show){
  this.show=show;
  for(int i=0;i<this.cgs.size();i++){
	String gname=(String)this.cgs.elementAt(i);
	  	Contact c=this.p.getRoster().getGroup(gname).getContact(this.jid);
  	c.status=this.status;
 	 c.show=this.show;
  }
 }

 /**
  * Same propagation as setShow, starting from the new status.
  */
 public void setStatus(String status){
  this.status=status;
  for(int i=0;i<this.cgs.size();i++){
	String gname=(String)this.cgs.elementAt(i);
  	Contact c=this.p.getRoster().getGroup(gname).getContact(this.jid);
	c.status=this.status;
	c.show=this.show;
  }
 }

	 public void keyPressed(KeyEvent e)
	 {
		System.out.println("KeyPressed.");
		// Enter opens a private chat only while no messages are waiting; the random suffix makes
		// the third argument differ on each call.
		if (e.getKeyCode() == KeyEvent.VK_ENTER){
			if(!this.messagesWaiting){

			this.p.getPrivateChat(this.jid,true,"INITFROMROSTER"+Math.random());}
		}
	 }


	 public void keyReleased(KeyEvent e)
	 {
	 }

	 public void keyTyped(KeyEvent e)
	 {
	 }

}
