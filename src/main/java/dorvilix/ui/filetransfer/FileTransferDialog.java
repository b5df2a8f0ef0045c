/*
 * Builds a small panel describing an incoming stream-initiation file-transfer offer.
 * showIncomingRequest walks the iq element down through si, file, feature, x and field, returning
 * silently at the first missing piece or when the profile is not the file-transfer profile. It
 * then scans the field's option values, and when one offers bytestreams it replaces the panel's
 * contents with labels for sender, id, name and size plus an ok button. showOutgoingRequest does
 * nothing.
 */
package dorvilix.ui.filetransfer;

import dorvilix.ui.E4;
import dorvilix.util.Vector;
import dorvilix.xmpp.Element;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileTransferDialog extends JPanel {
    E4 app;
    String partner;
    String id = "";
    String filename = "";
    String filesize = "";
    
    public FileTransferDialog(E4 app) {
        this.app = app;
    }
    
    public void showIncomingRequest(Element iq) {
        String from = iq.getAttr("from");
        if (from == null)
            return;
        // partner is stored before the remaining checks, so a request rejected further down still
        // leaves its sender here.
        partner = from;
        Element si = iq.getElement("si");
        if (si == null)
            return;       
        // id is also taken before validation and keeps this value even if a later check returns.
        id = si.getAttr("id");
        String profile = si.getAttr("profile");
        if (profile == null)
            return;
        if (!profile.equals("http://jabber.org/protocol/si/profile/file-transfer"))
            return;
        
        Element file = si.getElement("file");
        Element feature = si.getElement("feature");
        if ((file == null) || (feature == null))
            return;
        
        Element x = feature.getElement("x");
        if (x == null)
            return;
        
        Element field = x.getElement("field");
        if (field == null)
            return;
        
        Vector options = field.getAllElements("option");
        if (options == null)
            return;
        // Each option whose value text is the bytestreams namespace rebuilds the panel, and
        // removeAll first means a second matching option replaces the labels rather than
        // duplicating them.
        for (int i=0; i<options.size(); i++) {
            Element option = (Element)options.elementAt(i);
            Element value = option.getElement("value");
            if (value == null)
                continue;
            String text = value.getText();
            if (text.equals("http://jabber.org/protocol/bytestreams")) {
                filename = file.getAttr("name");
                filesize = file.getAttr("size");
                removeAll();
                // Five rows, one for each of the four labels and the button.
                setLayout(new GridLayout(5, 1));
                add(new JLabel("from: "+partner));
                add(new JLabel("id: "+id));
                add(new JLabel("filename: "+filename));
                add(new JLabel("filesize: "+filesize));
                add(new JButton("ok"));
            }
        }
        return;
    }
    
    public void showOutgoingRequest() {
        return;
    }
}
