/*
 * Draws a roster group header: a 16-pixel row with an expand/collapse icon in a 24-pixel column
 * and the group name beside it. It keeps its contacts sorted by jid and passes expand and select
 * requests on to each of them. Mouse enter, exit and click handlers change flags and then call
 * update(), which reapplies background, icon, bold font and name text. Right or middle press opens
 * a group popup menu, and release forwards the event to it.
 */
package dorvilix.ui.roster;

import dorvilix.ui.E4;
import dorvilix.ui.DorviLixPopupGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
* An instance of this class represents the label of a group in the grouped view of the roster.
* Technically, group-elements roster elements.
* They contain the contacts (represented by roster.Contact).
*/
public class Group extends RosterElement implements MouseListener {
 E4 p;
 String name="";
 JLabel namelabel = new JLabel();
 Image groupexpanded, groupcollapsed;
 JLabel grouplabel = new JLabel();
 /**
  * Width of the icon column; the name label starts here and fills the rest of 300 pixels.
  */
 int disx = 24;
 Color back1, back2, fore;
 int height = 16;
 public Vector contacts = new Vector();
 boolean collapsed=false, selected=false, mouseover;
 DorviLixPopupGroup gtpg;

 public Group(E4 gp){
  this.p=gp;
  this.back1=gp.getColor("GroupBack");
  this.back2=gp.getColor("GroupBackRoll");
  this.fore=gp.getColor("GroupFore");
  this.setBackground(this.back1);
  String basestring="gfx/"+gp.getSkin()+"/";
  this.groupexpanded=this.p.getPreloader().getImage(basestring+"roster_groupexpanded.gif");
  // Starts with the expanded icon, matching collapsed=false.
  grouplabel.setIcon(new ImageIcon(this.groupexpanded));
  this.groupcollapsed=this.p.getPreloader().getImage(basestring+"roster_groupcollapsed.gif");
  this.setLayout(null);
  this.add(namelabel);
  namelabel.setFont(gp.getStandardFont());
  namelabel.setBounds(this.disx,0,300-this.disx,16);
  namelabel.setForeground(this.fore);
  this.add(grouplabel);
  grouplabel.setBounds(0,0,disx,16);
  this.setPreferredSize(new Dimension(300, height));
  this.addMouseListener(this);
 }

 /**
  * Overrides the component name accessor to return the group name field.
  */
 public String getName(){ return this.name;}
 /**
 * Set name of group.
 */
 public void setName(String name){
  // update() later resets the label from the field, so both must be set.
  this.namelabel.setText(name);
  this.revalidate();
  this.name=name;
 }

 public int getHeight(){ return this.height;}

 /**
 * Get a contact from this group according to JID.
 */
 public Contact getContact(String jid){
  // Linear search returning the first contact whose jid matches exactly, or null when none does.
  for(int i=0; i<this.contacts.size(); i++){
   Contact tester=(Contact)this.contacts.elementAt(i);
   if(tester.jid.equals(jid)) return tester;
  }
  return null;
 }

 /**
 * Add a contact to the group.
 */
 public void addContact(Contact cont){
  // Duplicates are detected with contains, which uses equals; the whole list is re-sorted after
  // every add.
  if(!this.contacts.contains(cont)) this.contacts.addElement(cont);
  Collections.sort(this.contacts, new ContactComparator());
 }

  class ContactComparator implements Comparator {
		public int compare(Object one, Object two)
		{
			// Plain String.compareTo: case-sensitive and lexicographic, so "Zed@x" sorts before
			// "ann@x" because uppercase letters come first.
			return (((Contact)one).jid.compareTo(((Contact)two).jid));
		}
	}

 public String getType(){ return "group"; }

 public void update(){
  if(this.mouseover){
   this.setBackground(back2);
  } else {
   this.setBackground(back1);
  }

  if(this.collapsed) grouplabel.setIcon(new ImageIcon(this.groupcollapsed));
  else grouplabel.setIcon(new ImageIcon(this.groupexpanded));

  if(this.selected){
   // Bold at the standard size.
   this.namelabel.setFont(new Font(this.p.getStandardFont().getFontName(),Font.BOLD,this.p.getStandardFont().getSize()));
  } else {
   this.namelabel.setFont(this.p.getStandardFont());
  }

  this.namelabel.setText(name);
  this.layout();
  this.repaint();
 }

 /**
 * Expand or collapse all contact entries below group header.
 */
 public void toggleExpand(){
  // Flips the group flag and passes it to each contact's setCollapsed; the roster is rebuilt after
  // each contact, so an empty group triggers no rebuild.
  this.collapsed=!this.collapsed;
  for(int i=0;i<this.contacts.size();i++){
   Contact cont=(Contact)this.contacts.elementAt(i);
   cont.setCollapsed(this.collapsed);
	this.p.getRoster().rebuildRoster();
  }
 }

 /**
 * Select/deselect group and its contacts.
 */
 public void toggleSelect(){
  // Each contact flips its own selection, so a contact already selected by itself becomes
  // deselected when the group is selected.
  selected=!selected;
  for(int i=0; i<this.contacts.size(); i++){
   Contact cont=(Contact)this.contacts.elementAt(i);
   // In online-only mode only online contacts are toggled; hidden offline contacts keep their
   // selection.
   if(this.p.getRoster().onlineonly){
    if(cont.isOnline()) {
     cont.toggleSelect();
     cont.repaint();
    }
   } else {
    cont.toggleSelect();
    cont.repaint();
   }
  }
 }

 public void mouseEntered(MouseEvent e){
  mouseover=true;
  this.update();
 }

 public void mouseExited(MouseEvent e){
  mouseover=false;
  this.update();
 }

 public void mousePressed(MouseEvent e){
		Point locationOnScreen = this.getLocationOnScreen();
	// Same exact-modifier test as on a contact row, so a held Shift prevents the popup.
	if((e.getModifiers()==e.BUTTON3_MASK)|e.getModifiers()==e.BUTTON2_MASK){
  gtpg=new DorviLixPopupGroup(this.p);
  gtpg.displayContactPopupMenu(this,locationOnScreen.x+e.getX()-3,locationOnScreen.y+e.getY()-3);
	gtpg.addMouseListener(gtpg);
  }
  this.repaint();
 }

 public void mouseClicked(MouseEvent e){
	// The 32-pixel click area is wider than the 24-pixel icon, so a click on the start of the name
	// also toggles expansion.
	if((e.getClickCount()>1)| ( (e.getX()<32) & (e.getY()<16) )  ){
   this.toggleExpand();
  }
  // The middle button also selects the group.
  if(e.getButton()==MouseEvent.BUTTON2){
   this.toggleSelect(); // select group.
  }
  // Refreshes icon, font and colours after the click changed collapsed or selected.
  this.update();
 }

 public void mouseReleased(MouseEvent e){
  if(gtpg!=null)gtpg.off(e);
  this.repaint();
 }
}
