/*
 * A Swing panel for browsing XMPP service discovery. The text field holds an address of the form
 * service/node. The buttons send disco#items or disco#info queries, or subscribe and unsubscribe
 * requests, through the connection of the E4 object. Each query stores a fresh random id in iqid,
 * and handle accepts only the incoming IQ stanza with that id before rebuilding the Item rows that
 * layoutTable places in the scrolled table. A points stack records the addresses used for descend
 * and info, so back can pop one and query it again.
 */
package dorvilix.ui.browser;

import dorvilix.ui.E4;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;
import dorvilix.xmpp.IQListener;
import dorvilix.xmpp.JabberConnection;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BrowserMain extends JPanel implements ActionListener, IQListener{
	public JTextField node = new JTextField();
	JLabel error = new JLabel("Browser initialized");
	JButton go = new JButton("descend");
	JButton info = new JButton("info");
	JButton subscribe = new JButton("sub");
	JButton unsub = new JButton("unsub");
	JButton back = new JButton("back");
	/**
	 * History stack of addresses; the top entry is the most recent one pushed by descend or info,
	 * and back removes it.
	 */
	Vector points = new Vector();
	JPanel table = new JPanel();
	JScrollPane jsp;
	/**
	 * Id of the newest query sent; replies with any other id are dropped, so only the answer to
	 * the last request fills the table.
	 */
	String iqid = "";
	E4 p;
	/**
	 * Rows currently shown; handle replaces the whole vector on each accepted result.
	 */
	Vector items;
	/**
	 * Lays out back, the text field, info, sub, unsub and descend across grid columns 0 to 5, with
	 * the table pane spanning all six below and the status label under that. It opens its own
	 * frame holding the panel, and registers for IQ stanzas only when p is not null.
	 */
	public BrowserMain(E4 p) {
		this.p=p;
		setBackground(new java.awt.Color(210,210,210));
		java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

		setLayout(gridbag);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		gridbag.setConstraints(back,c);
		add(back);

		c.gridx = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = c.NORTHWEST;
		c.fill = c.BOTH;
		gridbag.setConstraints(node,c);
		add(node);

		c.weightx = 0.0;
		c.gridy = 0;
		c.gridx = 2;
		gridbag.setConstraints(info,c);
		add(info);
		
	
		
		c.weightx = 0.0;
		c.gridy = 0;
		c.gridx = 3;
		gridbag.setConstraints(subscribe,c);
		add(subscribe);

		
		c.weightx = 0.0;
		c.gridy = 0;
		c.gridx = 4;
		gridbag.setConstraints(unsub,c);
		add(unsub);		
		
		
		c.weightx = 0.0;
		c.gridy = 0;
		c.gridx = 5;
		gridbag.setConstraints(go,c);
		add(go);	
		
		

		
		// The constraints still carry fill BOTH from the text field; weighty 1.0 lets the table
		// take all spare height.
		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 1.0;
		c.gridwidth = 6;
		jsp=new JScrollPane(table);
		gridbag.setConstraints(jsp,c);
		add(jsp);
		
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 0.0;
		c.gridwidth = 3;
		gridbag.setConstraints(error,c);
		add(error);
		
		go.addActionListener(this);
		info.addActionListener(this);
		unsub.addActionListener(this);
		subscribe.addActionListener(this);
		back.addActionListener(this);
		items = new Vector();
		layoutTable();
		JFrame x = new JFrame("browser test");x.setSize(300,300);
		x.getContentPane().add(this,"Center");
		
		x.show();
		x.setVisible(true);
		if(p!=null) p.getJabCon().addIQL(this);
	}
	
	
	/**
	 * Starts the panel with a null E4, so nothing is registered to receive stanzas.
	 */
	public static void main(String[] args){
		JFrame x = new JFrame("browser test");x.setSize(300,300);
		BrowserMain browser = new BrowserMain(null);
		x.getContentPane().add(browser,"Center");
		
		x.show();
		x.setVisible(true);
	}
	/**
	 * Splits the text at its first '/': "svc/a/b" gives server "svc" and node "a/b". Text without
	 * '/' leaves the node empty, which queries the entity itself. The id gets a "DISCO" prefix and
	 * is set before sending, so a late answer to an earlier query is ignored.
	 */
	public void disco(){
		String node = this.node.getText();
		String discoNode="";
		if(node.indexOf("/")!=-1){
			try{
				discoNode= node.substring(node.indexOf("/")+1);
			} catch (Exception e){}
			node=node.substring(0,node.indexOf("/"));
		}
		iqid="DISCO"+Math.random();
		System.out.println("discoing to:"+node+" "+discoNode);
		disco(node,discoNode);
	}
	
	/**
	 * The text must be service/node; without a '/' the error line asks for that form.
	 */
	public void subscribe(String node){
		if(node.indexOf("/")==-1){displayError("Type service/node");return;}
		String service=node.substring(0,node.indexOf("/"));
		String pubsubnode=node.substring(node.indexOf("/")+1,node.length());
		p.getJabCon().subscribe(service,pubsubnode);
	}	
	
	/**
	 * Same split as subscribe: "svc/a/b" unsubscribes service "svc" from node "a/b".
	 */
	public void unsubscribe(String node){
		if(node.indexOf("/")==-1){displayError("Type service/node");return;}
		String service=node.substring(0,node.indexOf("/"));
		String pubsubnode=node.substring(node.indexOf("/")+1,node.length());
		p.getJabCon().unsubscribe(service,pubsubnode);
	}	
	
	// escapes a value for use inside a single-quoted XML attribute
	private static String escapeAttr(String s){
		// '&' is replaced first so the entities added after it are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("'","&apos;").replace("\"","&quot;");
	}
	
	/**
	 * Builds the raw IQ get by string concatenation. server and node are escaped for the quoted
	 * attributes, while iqid is inserted as generated. An empty node omits the node attribute
	 * entirely, and node must not be null because equals is called on it.
	 */
	public void disco(String server, String node){
		String doc="<iq type='get' to='"+escapeAttr(server)+"' id='"+iqid+"'>";
		String discoString = "<query xmlns='http://jabber.org/protocol/disco#items'"; 
		if(!node.equals("")) discoString+=" node='"+escapeAttr(node)+"'";
		discoString+="/>";
		doc+=discoString;
		doc+="</iq>";
		error.setText("Discoing sent.");
		p.getJabCon().rawSend(doc);
	}
	/**
	 * Same parsing as disco(), but the id gets an "INFO" prefix and the request asks for
	 * disco#info.
	 */
	public void info(){
		String node = this.node.getText();
		String discoNode="";
		if(node.indexOf("/")!=-1){
			try{
				discoNode= node.substring(node.indexOf("/")+1);
			} catch (Exception e){}
			node=node.substring(0,node.indexOf("/"));
		}
		iqid="INFO"+Math.random();
		System.out.println("infoing to:"+node+" "+discoNode);
		info(node,discoNode);

	}
	public void info(String server, String node){
		String doc="<iq type='get' to='"+escapeAttr(server)+"' id='"+iqid+"'>";
		String discoString = "<query xmlns='http://jabber.org/protocol/disco#info'"; 
		if(!node.equals("")) discoString+=" node='"+escapeAttr(node)+"'";
		discoString+="/>";
		doc+=discoString;
		doc+="</iq>";
		error.setText("Discoing sent.");
		p.getJabCon().rawSend(doc);
	}
	/**
	 * No button sets its own action command, so each command equals the button label, such as
	 * "descend" for go.
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae){
		String command = ae.getActionCommand();
		String node = this.node.getText();
		if(command.equals("back")){
			// An empty stack makes back do nothing. A popped address is always re-queried with
			// disco, even if info had pushed it.
			if(points.size()>0){
				this.node.setText((String)points.elementAt(points.size()-1));
				points.removeElementAt(points.size()-1);
				disco();
			}
		}else if(command.equals("descend")){
			String lastNode="";
			if(points.size()>0) lastNode=(String)points.elementAt(points.size()-1);
			// The current text is pushed only if it differs from the top, so pressing descend
			// twice on one address adds a single entry.
			if(!lastNode.equals(this.node.getText())) points.addElement(this.node.getText());
			disco();
		}else if(command.equals("info")){
			String lastNode="";
			if(points.size()>0) lastNode=(String)points.elementAt(points.size()-1);
			if(!lastNode.equals(this.node.getText())) points.addElement(this.node.getText());
			info();
		}else if(command.equals("sub")){
				subscribe(this.node.getText());
		}else if(command.equals("unsub")){
			unsubscribe(this.node.getText());
		}
	}

	public void displayError(String s){
		error.setText(s);
	}
	/**
	 * Called for incoming IQ stanzas. Only a result or error whose id matches iqid is handled.
	 */
	public void handle(Element e){
		if(e==null) return;
		if(!e.getAttr("id").equals(iqid)) return;
		if(e.getAttr("type").equals("result")){
			Element query = e.getElement("query");
			if(query==null) return;
			String ns = query.getAttr("xmlns");
			// Only the two disco namespaces are accepted; a query in any other namespace leaves
			// the table unchanged.
			if(!ns.equals("http://jabber.org/protocol/disco#items")&&!ns.equals("http://jabber.org/protocol/disco#info")) return;
			System.out.println("Parsing items.");
			items = new Vector();
			// Old rows are removed before the new ones are built, so a result with no children
			// leaves an empty table.
			table.removeAll();
			Vector itemels = query.getAllElements("item");
			for(int i =0;i<itemels.size();i++){
				Element item = (Element)itemels.elementAt(i);
				String jid = item.getAttr("jid"); String node = item.getAttr("node"); String name = item.getAttr("name");
				Item newItem = new Item(this);
				// A missing attribute leaves its label empty.
				if(jid!=null) newItem.jid.setText(jid); if(node!=null) newItem.node.setText(node);if(name!=null) newItem.name.setText(name);
				items.addElement(newItem);
				System.out.println("Item added.");
			}
			// An info answer has identities (name, category/type) and features (var) instead of
			// items; each becomes a row too.
			Vector infoels = query.getAllElements("identity");
			Vector feats = query.getAllElements("feature");
			for(int i =0;i<feats.size();i++) infoels.addElement(feats.elementAt(i));
			for(int i =0;i<infoels.size();i++){
				Element info = (Element)infoels.elementAt(i);
				Item newItem = new Item(this);
				// The name label shows var if present, otherwise name, otherwise "". A feature row
				// therefore shows its var, and an identity row shows its name.
				newItem.name.setText(info.getAttr("var")!=null?info.getAttr("var"):info.getAttr("name")!=null?info.getAttr("name"):"");
				// An identity with category "pubsub" and type "service" gets node
				// "pubsub/service". Features have no category, so their node label stays empty,
				// and jid stays empty for all these rows.
				if(info.getAttr("category")!=null) newItem.node.setText(info.getAttr("category")+"/"+info.getAttr("type"));
				items.addElement(newItem);
			}
			layoutTable();
		} else if(e.getAttr("type").equals("error")){
			// The error child is turned into text and shown in the status line; the table keeps
			// its old rows.
			displayError(JabberConnection.errorText(e.getElement("error")));
		}
	}
	
	
	/**
	 * Builds a fresh GridBagLayout on each call and puts every row in column 0, row i, stretched
	 * horizontally. It runs once from the constructor with no rows and again after each accepted
	 * result.
	 */
	public void layoutTable(){
		java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		
		table.setLayout(gridbag);
		
			for(int i =0;i<items.size();i++){
			Item item = (Item)items.elementAt(i);
			c.gridx = 0;c.gridy=i;c.weightx=10.0;c.anchor = c.NORTHWEST;c.fill = c.HORIZONTAL;
			gridbag.setConstraints(item,c);
			item.validate();item.invalidate();item.repaint();item.layout();
			table.add(item);
		}
		// The table, the panel and the scroll pane are revalidated and repainted so that rows
		// added after the panel is shown appear.
		table.layout();table.validate();table.invalidate();table.repaint();this.validate();this.invalidate();this.repaint();
		jsp.validate();jsp.invalidate();jsp.repaint();
	}
}
