/*
 * Builds a Swing panel for editing a contact card. The panel has sixteen labelled input rows and a
 * photo row, laid out in two columns with a GridBagLayout. Label texts, the background colour and
 * the font come from the owning UI object, which is cast to E4. The input components are public
 * fields with no accessors. setEditable, setFont and setColor apply one setting to the whole set
 * of components. The photo button opens a file chooser, shrinks the chosen image to fit 64x64,
 * keeps the image and its path in fields, and shows it in fotolabel.
 */
package dorvilix.ui.roster;

import dorvilix.ui.E4;
import dorvilix.ui.UI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class VCard extends JPanel {
  /**
   * Starts with the text NOT SET, unlike the other fields, which start empty; that text stays
   * until a caller overwrites it.
   */
  public JTextField firstname = new JTextField("NOT SET");
  public JTextField surname = new JTextField();
  /**
   * bday, phone, fax and cell are never added to the layout, yet setEditable, setFont and setColor
   * still update them.
   */
  public JTextField bday = new JTextField();
  public JTextField phone = new JTextField();
  public JTextField fax = new JTextField();
  public JTextField cell = new JTextField();
  public JTextField extadd = new JTextField();
  public JTextField street = new JTextField();
  public JTextField locality = new JTextField();
  public JTextField region = new JTextField();
  public JTextField pcode = new JTextField();
  public JTextField ctry = new JTextField();
  public JTextField title = new JTextField();
  public JTextField role = new JTextField();
  public JTextField url = new JTextField();
  public JTextField orgname = new JTextField();
  public JTextField orgunit = new JTextField();
  public JTextArea desc = new JTextArea();
  public JTextField email = new JTextField();
  public JTextField jabberid = new JTextField();
  /**
   * This button is replaced in the constructor by a labelled one, and only the replacement carries
   * the photo listener.
   */
  public JButton pictureb = new JButton();
  /**
   * Holds the scaled photo chosen in showImageChooser, and stays null until a file is approved.
   */
  public Image foto = null;
  public ImageIcon fotoicon = null;
  public String fotorawstring = "";
  public JLabel fotolabel = new JLabel();
  /**
   * Row labels l1 to l16 are created in the constructor, but l17 is never assigned, so it stays
   * null.
   */
  JLabel l1;
  JLabel l2;
  JLabel l3;
  JLabel l4;
  JLabel l5;
  JLabel l6;
  JLabel l7;
  JLabel l8;
  JLabel l9;
  JLabel l10;
  JLabel l11;
  JLabel l12;
  JLabel l13;
  JLabel l14;
  JLabel l15;
  JLabel l16;
  JLabel l17;
  /**
   * Set to the chosen file's path each time a photo is approved.
   */
  public String fotostring = "";
  /**
   * A single chooser instance is reused, so each dialog opens in the directory where the last one
   * left off.
   */
  final JFileChooser fc = new JFileChooser();
  /**
   * The owning UI, which supplies colours, the standard font and the localized label texts through
   * languagemanager.
   */
  E4 p;
  /**
   * Static owner frame for the file dialog; only main assigns it, so otherwise the dialog is
   * opened with a null parent.
   */
  static Frame f;

  /**
   * Builds the form one row at a time. Each row sets the shared constraints object, creates a
   * localized label in column 0 and adds the matching input in column 1; row 16 holds the photo
   * button and the photo label.
   */
  public VCard(UI p1) {
    System.err.println("Init vcard");
    // The cast requires the argument to be an E4; any other UI type throws ClassCastException
    // here.
    p = (E4)p1;
    if (p1 == null) {
      System.err.println("P1 = null");
    }
    setBackground(p.getColor("VCardBack"));
    System.err.println("Color set.");
    setBorder(BorderFactory.createTitledBorder("VCard"));
    System.err.println("border set");
    // This calls the overridden setFont below, not the one from JPanel. At this point the labels
    // are still null, so that method styles the inputs, stops at l1 and swallows the exception.
    setFont(p.getStandardFont());
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(gridbag);
    // One constraints object is reused for every component, so each row must reset the values the
    // previous row changed.
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l1 = new JLabel(p.languagemanager.getParameter("53"));
    l1.setFont(p.getStandardFont());
    gridbag.setConstraints(l1, c);
    add(l1);
    System.err.println("languagemanager not null");
    // Only the input column gets weightx 1, so extra width goes to the inputs and the labels keep
    // their preferred width; the next row resets weightx to 0.
    c.gridx = 1;c.gridy = 0;c.weightx = 1.0D;
    firstname.setColumns(10);
    gridbag.setConstraints(firstname, c);
    firstname.setFont(p.getStandardFont());
    add(firstname);
    c.gridx = 0;
    c.gridy = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l2 = new JLabel(p.languagemanager.getParameter("54"));
    gridbag.setConstraints(l2, c);
    l2.setFont(p.getStandardFont());
    add(l2);
    c.gridx = 1;c.gridy = 1;c.weightx = 1.0D;
    surname.setColumns(10);
    gridbag.setConstraints(surname, c);
    surname.setFont(p.getStandardFont());
    add(surname);
    c.gridx = 0;
    c.gridy = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l3 = new JLabel(p.languagemanager.getParameter("55"));
    l3.setFont(p.getStandardFont());
    gridbag.setConstraints(l3, c);
    add(l3);
    c.gridx = 1;c.gridy = 2;c.weightx = 1.0D;
    extadd.setColumns(10);
    extadd.setFont(p.getStandardFont());
    gridbag.setConstraints(extadd, c);
    add(extadd);
    c.gridx = 0;
    c.gridy = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l4 = new JLabel(p.languagemanager.getParameter("56"));
    l4.setFont(p.getStandardFont());
    gridbag.setConstraints(l4, c);
    add(l4);
    c.gridx = 1;c.gridy = 3;c.weightx = 1.0D;
    street.setColumns(10);
    gridbag.setConstraints(street, c);
    street.setFont(p.getStandardFont());
    add(street);
    c.gridx = 0;
    c.gridy = 4;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l5 = new JLabel(p.languagemanager.getParameter("57"));
    l5.setFont(p.getStandardFont());
    gridbag.setConstraints(l5, c);
    add(l5);
    c.gridx = 1;c.gridy = 4;c.weightx = 1.0D;
    locality.setColumns(10);
    gridbag.setConstraints(locality, c);
    locality.setFont(p.getStandardFont());
    add(locality);
    c.gridx = 0;
    c.gridy = 5;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l6 = new JLabel(p.languagemanager.getParameter("58"));
    l6.setFont(p.getStandardFont());
    gridbag.setConstraints(l6, c);
    add(l6);
    c.gridx = 1;c.gridy = 5;c.weightx = 1.0D;
    region.setColumns(10);
    gridbag.setConstraints(region, c);
    region.setFont(p.getStandardFont());
    add(region);
    c.gridx = 0;
    c.gridy = 6;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l7 = new JLabel(p.languagemanager.getParameter("59"));
    l7.setFont(p.getStandardFont());
    gridbag.setConstraints(l7, c);
    add(l7);
    c.gridx = 1;c.gridy = 6;c.weightx = 1.0D;
    pcode.setColumns(10);
    gridbag.setConstraints(pcode, c);
    pcode.setFont(p.getStandardFont());
    add(pcode);
    c.gridx = 0;
    c.gridy = 7;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l8 = new JLabel(p.languagemanager.getParameter("60"));
    l8.setFont(p.getStandardFont());
    gridbag.setConstraints(l8, c);
    add(l8);
    c.gridx = 1;c.gridy = 7;c.weightx = 1.0D;
    ctry.setColumns(10);
    gridbag.setConstraints(ctry, c);
    ctry.setFont(p.getStandardFont());
    add(ctry);
    c.gridx = 0;
    c.gridy = 8;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l9 = new JLabel(p.languagemanager.getParameter("61"));
    l9.setFont(p.getStandardFont());
    gridbag.setConstraints(l9, c);
    add(l9);
    c.gridx = 1;c.gridy = 8;c.weightx = 1.0D;
    title.setColumns(10);
    gridbag.setConstraints(title, c);
    title.setFont(p.getStandardFont());
    add(title);
    c.gridx = 0;
    c.gridy = 9;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l10 = new JLabel(p.languagemanager.getParameter("62"));
    l10.setFont(p.getStandardFont());
    gridbag.setConstraints(l10, c);
    add(l10);
    c.gridx = 1;c.gridy = 9;c.weightx = 1.0D;
    role.setColumns(10);
    role.setFont(p.getStandardFont());
    gridbag.setConstraints(role, c);
    add(role);
    c.gridx = 0;
    c.gridy = 10;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l11 = new JLabel(p.languagemanager.getParameter("63"));
    l11.setFont(p.getStandardFont());
    gridbag.setConstraints(l11, c);
    add(l11);
    c.gridx = 1;c.gridy = 10;c.weightx = 1.0D;
    url.setColumns(10);
    url.setFont(p.getStandardFont());
    gridbag.setConstraints(url, c);
    add(url);
    c.gridx = 0;
    c.gridy = 11;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l12 = new JLabel(p.languagemanager.getParameter("64"));
    l12.setFont(p.getStandardFont());
    gridbag.setConstraints(l12, c);
    add(l12);
    c.gridx = 1;c.gridy = 11;c.weightx = 1.0D;
    orgname.setColumns(10);
    gridbag.setConstraints(orgname, c);
    orgname.setFont(p.getStandardFont());
    add(orgname);
    c.gridx = 0;
    c.gridy = 12;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l13 = new JLabel(p.languagemanager.getParameter("65"));
    l13.setFont(p.getStandardFont());
    gridbag.setConstraints(l13, c);
    add(l13);
    c.gridx = 1;c.gridy = 12;c.weightx = 1.0D;
    orgunit.setColumns(10);
    gridbag.setConstraints(orgunit, c);
    orgunit.setFont(p.getStandardFont());
    add(orgunit);
    c.gridx = 0;
    c.gridy = 13;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l14 = new JLabel(p.languagemanager.getParameter("66"));
    l14.setFont(p.getStandardFont());
    gridbag.setConstraints(l14, c);
    add(l14);
    c.gridx = 1;c.gridy = 13;c.weightx = 1.0D;
    // The description is a three-row text area, so its row is taller than the others, and the line
    // border gives it a visible outline.
    desc.setRows(3);
    desc.setColumns(10);
    desc.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
    gridbag.setConstraints(desc, c);
    add(desc);
    desc.setFont(p.getStandardFont());
    c.gridx = 0;
    c.gridy = 14;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l15 = new JLabel(p.languagemanager.getParameter("67"));
    l15.setFont(p.getStandardFont());
    gridbag.setConstraints(l15, c);
    add(l15);
    c.gridx = 1;c.gridy = 14;c.weightx = 1.0D;
    email.setColumns(10);
    email.setFont(p.getStandardFont());
    gridbag.setConstraints(email, c);
    add(email);
    c.gridx = 0;
    c.gridy = 15;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    l16 = new JLabel(p.languagemanager.getParameter("68"));
    l16.setFont(p.getStandardFont());
    gridbag.setConstraints(l16, c);
    add(l16);
    c.gridx = 1;c.gridy = 15;c.weightx = 1.0D;
    jabberid.setColumns(10);
    gridbag.setConstraints(jabberid, c);
    jabberid.setFont(p.getStandardFont());
    add(jabberid);
    // Reassigns the field, so the listener and the constraints below apply to this localized
    // button.
    pictureb = new JButton(p.languagemanager.getParameter("80"));
    c.gridx = 0;
    c.gridy = 16;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.SOUTH;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    gridbag.setConstraints(pictureb, c);
    add(pictureb);
    pictureb.setFont(p.getStandardFont());
    pictureb.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Pressing the button delegates to showImageChooser, which loads and scales the photo.
        showImageChooser();
      }
    });
    c.gridx = 1;c.gridy = 16;c.weightx = 1.0D;
    // foto is still null from its field initializer at this point, so a new card shows an empty
    // photo label.
    if (foto != null) {
      fotolabel.setIcon(new ImageIcon(foto));
    }
    gridbag.setConstraints(fotolabel, c);
    add(fotolabel);
    // Repeats the font pass now that l1 to l16 exist; the pass reaches the labels this time and
    // stops only at l17.
    setFont(p.getStandardFont());
    // Sets every text colour to black, overriding whatever the look and feel installed.
    setColor(new Color(0, 0, 0));
  }

  /**
   * Standalone launcher: it creates a 300x400 frame and stores it in f, so the file dialog has an
   * owner.
   */
  public static void main(String args[]) {
    f = new Frame();
    VCard vc = new VCard(null);
    f.add(vc, "Center");
    f.setSize(300,400);
    f.show();
  }

  /**
   * Opens the file chooser and, only when the user approves a file, loads the image and shows it
   * in the photo row.
   */
  public void showImageChooser() {
    int returnVal = fc.showOpenDialog(f);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      System.out.println(""+file.toString());
      // This local foto hides the foto field; the field is assigned from it further down.
      ImageIcon foto = new ImageIcon(file.toString());
      double w = 64;
      double h = 64;
      // scale images larger than 64x64 down, keeping the aspect ratio
      if (foto.getIconWidth() > w | foto.getIconHeight() > h) {
        // Computes width divided by height to decide which side is pinned to 64. A 200x100 image
        // gives ratio 2, so it becomes 64x32.
        double ratio = ((double)foto.getIconWidth() / (double)foto.getIconHeight());
        if (ratio > 1) {
          w = 64;
          h = (int)(64 / ratio);
        }
        else {
          h = 64;
          w = (int)(64 * ratio);
        }
        // Replaces the icon's image with a smoothly scaled copy. Images that already fit within
        // 64x64 skip this step and are never enlarged.
        foto.setImage(foto.getImage().getScaledInstance((int)w,(int)h,Image.SCALE_SMOOTH));
      }
      fotolabel.setIcon(foto);
      // Stores the scaled image, not the original, so foto and fotoicon both hold the at most
      // 64x64 version.
      this.foto = foto.getImage();
      this.fotostring = file.toString();
      fotoicon = new ImageIcon(this.foto);
      // revalidate queues a new layout, and layout runs one right away so the enlarged photo row
      // is sized at once.
      revalidate();
      layout();
    }
  }

  /**
   * Turns editing on or off for all twenty inputs, including the four that are not laid out. It
   * also toggles the photo button, so a read-only card cannot change its picture.
   */
  public void setEditable(boolean bol) {
    firstname.setEditable(bol);
    surname.setEditable(bol);
    bday.setEditable(bol);
    phone.setEditable(bol);
    fax.setEditable(bol);
    cell.setEditable(bol);
    extadd.setEditable(bol);
    street.setEditable(bol);
    locality.setEditable(bol);
    region.setEditable(bol);
    pcode.setEditable(bol);
    ctry.setEditable(bol);
    title.setEditable(bol);
    role.setEditable(bol);
    url.setEditable(bol);
    orgname.setEditable(bol);
    orgunit.setEditable(bol);
    desc.setEditable(bol);
    email.setEditable(bol);
    jabberid.setEditable(bol);
    pictureb.setEnabled(bol);
  }

  /**
   * Overrides the JPanel method without calling super, so the panel's own font is left unchanged.
   * Calls run in order, and since l17 is null the last call throws. The empty catch hides that,
   * after every earlier component has taken the font. The JPanel constructor can also call this
   * before the fields exist, and that case is swallowed in the same way.
   */
  public void setFont(Font font) {
    try {
      firstname.setFont(font);
      surname.setFont(font);
      bday.setFont(font);
      phone.setFont(font);
      fax.setFont(font);
      cell.setFont(font);
      extadd.setFont(font);
      street.setFont(font);
      locality.setFont(font);
      region.setFont(font);
      pcode.setFont(font);
      ctry.setFont(font);
      title.setFont(font);
      role.setFont(font);
      url.setFont(font);
      orgname.setFont(font);
      orgunit.setFont(font);
      desc.setFont(font);
      email.setFont(font);
      jabberid.setFont(font);
      pictureb.setFont(font);
      l1.setFont(font);
      l2.setFont(font);
      l3.setFont(font);
      l4.setFont(font);
      l5.setFont(font);
      l6.setFont(font);
      l7.setFont(font);
      l8.setFont(font);
      l9.setFont(font);
      l10.setFont(font);
      l11.setFont(font);
      l12.setFont(font);
      l13.setFont(font);
      l14.setFont(font);
      l15.setFont(font);
      l16.setFont(font);
      l17.setFont(font);
    }
    catch (Exception e) {
    }
  }

  /**
   * Applies the foreground colour in the same order as setFont. It also ends on the null l17, so
   * anything added after that call would never run.
   */
  public void setColor(Color c) {
    try {
      firstname.setForeground(c);
      surname.setForeground(c);
      bday.setForeground(c);
      phone.setForeground(c);
      fax.setForeground(c);
      cell.setForeground(c);
      extadd.setForeground(c);
      street.setForeground(c);
      locality.setForeground(c);
      region.setForeground(c);
      pcode.setForeground(c);
      ctry.setForeground(c);
      title.setForeground(c);
      role.setForeground(c);
      url.setForeground(c);
      orgname.setForeground(c);
      orgunit.setForeground(c);
      desc.setForeground(c);
      email.setForeground(c);
      jabberid.setForeground(c);
      pictureb.setForeground(c);
      l1.setForeground(c);
      l2.setForeground(c);
      l3.setForeground(c);
      l4.setForeground(c);
      l5.setForeground(c);
      l6.setForeground(c);
      l7.setForeground(c);
      l8.setForeground(c);
      l9.setForeground(c);
      l10.setForeground(c);
      l11.setForeground(c);
      l12.setForeground(c);
      l13.setForeground(c);
      l14.setForeground(c);
      l15.setForeground(c);
      l16.setForeground(c);
      l17.setForeground(c);
    }
    catch (Exception e) {
    }
  }

}
