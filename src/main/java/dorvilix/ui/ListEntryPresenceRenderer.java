/*
 * Renders each list entry string as an icon and a text, split at its first ';': "a.png;room" shows
 * the preloaded image a.png beside "room". One label serves every cell and takes the list's
 * selection colours anew each time.
 */
package dorvilix.ui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows an entry "iconpath;label" as the preloaded icon and the label.
 */
public class ListEntryPresenceRenderer extends JLabel implements ListCellRenderer {
    E4 p;

    public ListEntryPresenceRenderer(E4 p) {
        this.p = p;
        setOpaque(true);
        setFont(p.getStandardFont());
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String entry = (String) value;
        // A null value is shown with an empty icon path and an empty label.
        if (entry == null) entry = ";";
        setIcon(new ImageIcon(p.getPreloader().getImage(entry.substring(0, entry.indexOf(";")))));
        setText(entry.substring(entry.indexOf(";") + 1));
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
