package dorvilix.ui.frame;

import dorvilix.ui.E4;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Undecorated frame laid out as one GridBag column: FrameTopDecoration in row 0, the caller's
 * panel in row 1 and FrameBottomDecoration in row 2.
 */
public class GroupChatFrame extends Frame
                            implements WindowListener
{

  E4 p;
  FrameTopDecoration top;
  FrameBottomDecoration bottom;

  /**
   * Creates a new GroupChatFrame object.
   *
   * @param p E4
   * @param panel Panel
   */
  public GroupChatFrame(final E4 p, Panel panel)
  {
    this.p = p;
    setBackground(new Color(255, 0, 0));
    setUndecorated(true);
    top = new FrameTopDecoration(p, this);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gbl);

    // Whether or not components fill out their display area when the display
    // area is larger then what the component requires.
    c.fill = GridBagConstraints.HORIZONTAL;

    // specify a column weight of 1;
    // how much extra horizontal space to allocate to each column
    c.weightx = 1;

    // is the number of cells from the left end of the table
    // to the first cell in this component
    c.gridx = 0;
    // is the number of cells down from the top of the table
    // to the first cell in this component
    c.gridy = 0;
    c.ipady = 6;

    gbl.setConstraints(top, c);
    add(top);

    // The same constraints object is reused for every row, so fill HORIZONTAL and ipady 6 from the
    // top row still apply to the panel.
    c.weightx = 1;
    c.weighty = 0.7;
    c.gridx = 0;
    c.gridy = 1;
    c.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(panel, c);
    add(panel);
    c.ipady = 0;
    // Extra height goes only to rows 1 and 2, in the ratio 0.7 to 0.9, because the top row keeps
    // weighty 0.
    c.weighty = 0.9;

    c.anchor = GridBagConstraints.SOUTH;
    c.insets = new Insets(0, 0, 0, 0); // top, left, bottom, right
    c.gridx = 0;
    c.gridy = 2;
    c.ipady = 5;
    FrameBottomDecoration d = new FrameBottomDecoration(p, this);
    gbl.setConstraints(d, c);
    add(d);

    setSize(300, 300);
    addWindowListener(this);
    // The frame is already visible when the constructor returns.
    show();
  }

  public void windowActivated(WindowEvent windowEvent)
  {
  }

  public void windowClosed(WindowEvent windowEvent)
  {
  }

  public void windowClosing(WindowEvent windowEvent)
  {
    // Closing the window quits through p.
    p.quit();
  }

  public void windowDeactivated(WindowEvent windowEvent)
  {
  }

  public void windowDeiconified(WindowEvent windowEvent)
  {
  }

  public void windowIconified(WindowEvent windowEvent)
  {
  }

  public void windowOpened(WindowEvent windowEvent)
  {
  }
}
