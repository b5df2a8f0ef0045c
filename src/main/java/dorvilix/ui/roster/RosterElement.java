/*
 * Base roster row: rebuildRoster checks getType for "group" or "contact", and the empty string
 * returned here matches neither.
 */
package dorvilix.ui.roster;

import javax.swing.JPanel;

public class RosterElement extends JPanel {

    public String getType() {
        return "";
    }

}
