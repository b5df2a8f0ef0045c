/*
 * One row of the browser table, showing name, node and jid in three stacked labels. While the
 * mouse is over it, paint shades the row darker. A click writes jid/node into the browser's text
 * field, so the next descend or info targets this entry.
 */
package dorvilix.ui.browser;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Item extends JPanel implements MouseListener{
	public JLabel name = new JLabel();
	public JLabel node = new JLabel();
	public JLabel jid = new JLabel();
	BrowserMain bm;
	Color bg;
	boolean mouseover;
	public Item(BrowserMain bm){
		bg = new Color(230,230,230);
		this.setBackground(bg);
		this.setLayout(new java.awt.GridLayout(3,1));
		add(name); add(node); add(jid);
		this.addMouseListener(this);
		this.bm=bm;
	}
	public void paint(java.awt.Graphics g){
		if(mouseover){
			this.setBackground(new Color(200,200,200));
		}else{
			this.setBackground(bg);
		}
		super.paint(g);
	}
	public void mouseEntered(MouseEvent me){
		mouseover=true;
		this.repaint();
	}
	public void mouseExited(MouseEvent me){
		mouseover=false;
		this.repaint();
	}
	public void mousePressed(MouseEvent me){}
	public void mouseReleased(MouseEvent me){}
	public void mouseClicked(MouseEvent me){
		// jid "svc" and node "a" give "svc/a". An empty node gives "svc/", which disco splits into
		// an empty node.
		bm.node.setText(this.jid.getText()+"/"+this.node.getText());
	}
}
