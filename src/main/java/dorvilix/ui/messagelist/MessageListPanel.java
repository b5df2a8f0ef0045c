/*
 * Shows received messages as a table above a viewer, with a row of five action buttons across the
 * top. Every message is a MessagePanel kept in the public messages vector; MessageTableCellModel
 * and MessageTableCellRenderer read rows straight from that vector, so table row i is element i.
 * Selecting a row calls displayMessage, which puts that panel into the bottom of the split pane,
 * marks it read and records its index in currentMessage. actionPerformed then opens compose
 * windows or prints, using currentMessage. The layout is null, so componentResized places the
 * buttons and split pane by hand.
 */
package dorvilix.ui.messagelist;

import dorvilix.ui.E4;
import dorvilix.ui.ImageButton;
import dorvilix.ui.overriders.SplitPaneDivider;
import dorvilix.util.DocumentRenderer;
import dorvilix.util.Vector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class MessageListPanel extends JPanel
                              implements ComponentListener, ActionListener
{
  /**
   * Order here is display order. Additions made without addMessage are not shown until the table
   * is told of a change.
   */
  public Vector messages = new Vector();
  JPanel messagepanel = new JPanel();
  JPanel listpanel = new JPanel();
  /**
   * Vertical split: the message list is on top and the selected MessagePanel is below; the bottom
   * component is replaced on every selection.
   */
  JSplitPane jsp;
  JTable table;
  E4 p;
  ImageButton reply;
  ImageButton forward;
  ImageButton newmessage;
  ImageButton print;
  ImageButton replyquoted;
  /**
   * Tiled along the top edge in update; when it is null, no tiling is done.
   */
  Image bg = null;
  String columnnames[];
  /**
   * -1 means nothing has been selected yet. While it is -1, reply, forward, print and reply_quoted
   * stay disabled, so actionPerformed only indexes messages with it after a row has been chosen.
   */
  int currentMessage = -1;

  /**
   * Creates a new MessageListPanel object.
   *
   * @param p E4
   */
  public MessageListPanel(E4 p)
  {
    // Skin folder prefix for every image path; a skin named "blue" gives
    // "gfx/blue/button_reply.gif".
    String s = "gfx/" + p.getSkin() + "/";

    // Used only to build the first JTable. After setModel, headers come from
    // MessageTableCellModel.getColumnName, which looks up the same three keys.
    columnnames = new String[]
    {
      " ", p.languagemanager.getParameter("27"),
      p.languagemanager.getParameter("28"), p.languagemanager.getParameter("29")

    };
    this.addComponentListener(this);

    // listpanel and messagepanel are placeholders; both are replaced further down by the scrolling
    // table and an empty MessagePanel.
    jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listpanel, messagepanel);

    this.p = p;
    // With no layout manager, nothing is placed until componentResized sets explicit bounds.
    setLayout(null);
    reply = new ImageButton(p, s + "button_reply.gif",
                            s + "button_reply_roll.gif",
                            s + "button_reply_press.gif",
                            s + "button_reply_dis.gif", "reply");
    forward = new ImageButton(p, s + "button_forward.gif",
                              s + "button_forward_roll.gif",
                              s + "button_forward_press.gif",
                              s + "button_forward_dis.gif", "forward");
    print = new ImageButton(p, s + "button_print.gif",
                            s + "button_print_roll.gif",
                            s + "button_print_press.gif",
                            s + "button_print_dis.gif", "print");
    newmessage = new ImageButton(p, s + "button_newmessage.gif",
                                 s + "button_newmessage_roll.gif",
                                 s + "button_newmessage_press.gif",
                                 s + "button_newmessage_dis.gif", "newmessage");
    replyquoted = new ImageButton(p, s + "button_replyquoted.gif",
                                  s + "button_replyquoted_roll.gif",
                                  s + "button_replyquoted_press.gif",
                                  s + "button_replyquoted_dis.gif",
                                  "reply_quoted");

    bg = p.getPreloader().getImage(s + "bgmessagelist.gif");
    add(newmessage);
    add(reply);
    reply.setEnabled(false);
    add(forward);
    forward.setEnabled(false);
    replyquoted.setEnabled(false);
    add(replyquoted);
    print.setEnabled(false);
    add(print);
    newmessage.addActionListener(this);
    reply.addActionListener(this);
    replyquoted.addActionListener(this);
    print.addActionListener(this);
    forward.addActionListener(this);
    // Zero rows by four columns, enough for the JTable constructor; the real data comes from the
    // model installed just below.
    String dummyData[][] = new String[0][4];
    table = new JTable(dummyData, columnnames);

    table.setGridColor(new Color(255, 255, 255));
    MessageTableCellModel m = new MessageTableCellModel(p, this);
    // Installing a model rebuilds the column model, so the preferred widths below must be set
    // after this call or they would be lost.
    table.setModel(m);

    // The icon column is narrow and the subject column is widest; the date column keeps its
    // default width.
    TableColumn col = table.getColumnModel().getColumn(0);
    col.setPreferredWidth(30);
    col = table.getColumnModel().getColumn(1);
    col.setPreferredWidth(60);
    col = table.getColumnModel().getColumn(2);
    col.setPreferredWidth(200);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.getSelectionModel()
         .addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Skips the events fired while the user is still dragging the selection, so displayMessage
        // runs once per final choice.
        if (e.getValueIsAdjusting())
        {
          return;
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        // An empty selection, such as the one left after addMessage refreshes the table, keeps the
        // current message shown and currentMessage unchanged.
        if (lsm.isSelectionEmpty())
        {
        }
        else
        {
          // With single selection, the minimum index is the one selected row, and it is also the
          // index in messages.
          int selectedRow = lsm.getMinSelectionIndex();
          displayMessage(selectedRow);
        }
      }
    }

      );
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    // setCellSelectionEnabled(false) also switches row and column selection off, which is why row
    // selection is turned on again after the colors are set.
    table.setCellSelectionEnabled(false);
    table.setBackground(p.getColor("MessageListTableBack"));

    MessageTableCellRenderer rend = new MessageTableCellRenderer(p, this);
    // Registering the renderer for Object covers every column, since AbstractTableModel reports
    // Object for each.
    table.setDefaultRenderer(Object.class, rend);

    JTableHeader tHeader = table.getTableHeader();
    tHeader.setForeground(p.getColor("MessageListTableHeaderFore"));
    tHeader.setBackground(p.getColor("MessageListTableHeaderBack"));
    table.setSelectionForeground(p.getColor("MessageListTableSelectionFore"));
    table.setSelectionBackground(p.getColor("MessageListTableSelectionBack"));
    table.setShowGrid(false);
    table.setRowSelectionAllowed(true);

    JScrollPane listScroller = new JScrollPane(table);
    jsp.setTopComponent(listScroller);

    // Placeholder shown until the first selection; its fields stay null and update is never called
    // on it.
    MessagePanel emptypanel = new MessagePanel(p);
    jsp.setBottomComponent(emptypanel);
    // The list starts 100 pixels tall, and a resize weight of 0.3 gives it 30% of any extra
    // height.
    jsp.setDividerLocation(100);
    jsp.setUI(new SplitPaneDivider());
    jsp.setResizeWeight(0.3);
    add(jsp);
    jsp.repaint();
    // Places the buttons and split pane once at construction; the null event is never read.
    componentResized(null);
  }

  public void addMessage(MessagePanel add)
  {
    // Stamps the arrival time in Date.toString form, overwriting any date already set; the table
    // shows it in column 3.
    add.date = new Date().toString();
    messages.addElement(add);
    // These refresh calls are followed by a full table change event, after which the selection is
    // cleared and every row is read again.
    table.doLayout();
    table.repaint();
    table.validate();
    table.invalidate();
    // A change of every row: the selection is cleared and all rows are re-read from messages, while
    // the columns and their widths stay.
    table.tableChanged(new TableModelEvent(table.getModel()));
  }

  /**
   * n is both the table row and the index into messages; a value out of range makes elementAt
   * throw.
   */
  public void displayMessage(int n)
  {

    // the buttons only make sense once a message has been selected
    if (currentMessage == -1)
    {
      reply.setEnabled(true);
      forward.setEnabled(true);
      print.setEnabled(true);
      replyquoted.setEnabled(true);
    }

    currentMessage = n;

    MessagePanel mp = (MessagePanel) messages.elementAt(n);
    // The HTML is rebuilt from the panel's fields on every display, so edits made to them since
    // the last display appear.
    mp.update();
    // Once read is set, the renderer draws this message's row in plain instead of bold.
    mp.read = true;
    jsp.setBottomComponent(mp);
  }

  /**
   * Children are painted first and the tile image after them, so the buttons are repainted at the
   * end to appear over the tiles.
   */
  public void update(Graphics g)
  {
    try
    {
      super.paint(g);
    }
    catch (Exception e)
    {}

    // tile the background image horizontally across the top
    if (bg != null)
    {
      int bgwidth = bg.getWidth(null);

      // Tiles needed are width / tile width + 1: a 300 pixel panel with 64 pixel tiles draws
      // 300/64 + 1 = 5 tiles, covering 320 pixels.
      for (int iwidth = 0; iwidth < getWidth() / bgwidth + 1; iwidth++)
      {
        g.drawImage(bg, iwidth * bg.getWidth(null), 0, null);
      }
    }

    newmessage.repaint();
    reply.repaint();
    replyquoted.repaint();
    forward.repaint();
    print.repaint();
  }

  /**
   * Both paint paths run update, so the panel looks the same either way.
   */
  public void paint(Graphics g)
  {
    update(g);
  }

  /**
   * Buttons are laid out left to right at their current widths and 16 pixels high; with each 50
   * wide, they start at x = 0, 50, 100, 150 and 200.
   */
  public void componentResized(ComponentEvent e)
  {
    int u = 0;
    newmessage.setBounds(0, 0, newmessage.getWidth(), 16);
    u += newmessage.getWidth();
    reply.setBounds(u, 0, reply.getWidth(), 16);
    u += reply.getWidth();
    replyquoted.setBounds(u, 0, replyquoted.getWidth(), 16);
    u += replyquoted.getWidth();
    forward.setBounds(u, 0, forward.getWidth(), 16);
    u += forward.getWidth();
    print.setBounds(u, 0, print.getWidth(), 16);
    u += print.getWidth();
    // The split pane fills everything below the 16 pixel button row.
    jsp.setBounds(0, 16, getWidth(), getHeight() - 16);
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {}

  public void componentHidden(ComponentEvent e)
  {}
  static Frame f;

  /**
   * Shows the panel inside a bare 300 by 400 Frame, built with a null E4.
   */
  public static void main(String args[])
  {
	  f = new Frame();
	  MessageListPanel m = new MessageListPanel(null);
	  f.add(m, BorderLayout.CENTER);
	  f.setSize(300, 400);
	  f.show();
  }

  public void actionPerformed(ActionEvent e)
  {
    // The commands are the last strings passed to the ImageButton constructors.
    String command = e.getActionCommand();

    if (command.equals("print"))
    {
      DocumentRenderer dr = new DocumentRenderer();
      MessagePanel current = (MessagePanel) messages.elementAt(currentMessage);
      // updateForPrint adds a footer and replaces the content shown on screen too; the view keeps
      // that footer until the message is displayed again.
      current.updateForPrint();
      dr.print(current.center);
    }
    else if (command.equals("newmessage"))
    {
      // A new message needs no selection, which is why this button is never disabled.
      JFrame mf = new JFrame(p.languagemanager.getParameter("157"));
      NewMessage nm = new NewMessage(p, mf);
      mf.getContentPane().add(nm);
      mf.setSize(300, 400);
      mf.setVisible(true);
    }
    else if (command.equals("reply_quoted"))
    {
      // Reply quoted sends back to the sender, turning subject "Hi" into "Re: Hi", with the
      // original text below a key 159 separator line and a blank line.
      MessagePanel current = (MessagePanel) messages.elementAt(currentMessage);
      JFrame mf = new JFrame(p.languagemanager.getParameter("156"));
      NewMessage nm = new NewMessage(p, mf, current.from,
                                     "Re: " + current.subject,
                                     "---- " + p.languagemanager.getParameter("159") + " ---- \n\n" + current.text);
      mf.getContentPane().add(nm);
      mf.setSize(300, 400);
      mf.setVisible(true);
    }
    else if (command.equals("reply"))
    {
      // Plain reply uses the same recipient and "Re: " subject as the quoted reply, but with an
      // empty body.
      MessagePanel current = (MessagePanel) messages.elementAt(currentMessage);
      JFrame mf = new JFrame(p.languagemanager.getParameter("155"));
      NewMessage nm = new NewMessage(p, mf, current.from,
                                     "Re: " + current.subject, "");
      mf.getContentPane().add(nm);
      mf.setSize(300, 400);
      mf.setVisible(true);
    }
    else if (command.equals("forward"))
    {
      // Forward leaves the recipient empty, adds "Fwd: " to the subject and quotes the original
      // text the way the quoted reply does.
      MessagePanel current = (MessagePanel) messages.elementAt(currentMessage);
      JFrame mf = new JFrame(p.languagemanager.getParameter("158"));
      NewMessage nm = new NewMessage(p, mf, "",
                                     "Fwd: " + current.subject,
                                     "---- " + p.languagemanager.getParameter("159") + " ---- \n\n" + current.text);
      mf.getContentPane().add(nm);
      mf.setSize(300, 400);
      mf.setVisible(true);
    }
  }
}
