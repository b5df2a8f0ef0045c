/*
 * A settings panel with the user's own vCard above the configuration panel from E4, both inside a
 * scrolled center area. Reset and save buttons sit at the bottom, with labels taken from the
 * language manager. Building the panel asks the connection to retrieve the personal vCard. Save
 * copies the four quick-room fields into E4, then saves the private parameters and the vCard.
 */
package dorvilix.ui.conf;

import dorvilix.ui.E4;
import dorvilix.ui.roster.VCard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ConfigurationPanel extends JPanel {
	E4 p;
	JButton reset;
	JButton save;
	JTabbedPane jtp=new JTabbedPane();
	JPanel centerpanel;
	public VCard vc;
	public ConfigurationPanel(final E4 p2) {
		this.p=p2;
		reset=new JButton(p.languagemanager.getParameter("52"));
		save=new JButton(p.languagemanager.getParameter("51"));
		// The retrieval request is sent while the panel is built. vc below is whatever
		// getPersonalVCard returns at construction time.
		p.getJabCon().retrievePersVCard();
		
		save.setFont(p.getStandardFont());
		reset.setFont(p.getStandardFont());
		
		this.setBackground(p.getColor("CardBack"));
		this.setLayout(new BorderLayout());
		
		centerpanel = new JPanel();
	
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		centerpanel.setLayout(gridbag);
		
		c.gridx = 0;c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0);
		c.ipadx = 0;
		c.ipady = 0;
		c.fill=GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHEAST;
		vc=p.getPersonalVCard();
		gridbag.setConstraints(vc,c);
		centerpanel.add(vc);
		

		// The constraints keep fill BOTH and anchor NORTHEAST from the vCard row, so the config
		// panel sits in row 1 directly beneath it.
		c.gridx = 0;c.gridy = 1;
		JPanel configPanel = p.getGTConf();
		gridbag.setConstraints(configPanel, c);
		centerpanel.add(configPanel);
		
		JScrollPane centerpane=new JScrollPane(centerpanel);
		centerpanel.setBackground(p.getColor("VCardBack"));
		centerpane.setBackground(p.getColor("VCardBack"));
		add(centerpane,BorderLayout.CENTER);
		
	
		JPanel control=new JPanel();
		control.setLayout(new FlowLayout());
		control.add(reset);
		control.add(save);
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				save();
			}
		});
		control.setBackground(p.getColor("VCardBack"));
		save.setBackground(p.getColor("VCardBack"));
		reset.setBackground(p.getColor("VCardBack"));
		add(control,BorderLayout.SOUTH);
	}
	/**
	 * The four room setters run before savePrivateParameters is called, in order qc1 to qc4; the
	 * vCard is saved last, from the vc instance held since construction.
	 */
	public void save(){
		p.setRoom1(p.qc1.getText());
		p.setRoom2(p.qc2.getText());
		p.setRoom3(p.qc3.getText());
		p.setRoom4(p.qc4.getText());
		p.getJabCon().savePrivateParameters();
		p.getJabCon().saveVCard(vc);
	}
}
