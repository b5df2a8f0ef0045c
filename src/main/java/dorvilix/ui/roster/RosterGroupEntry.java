/*
 * DoubleBuffer subclass whose constructor takes an E4 but stores nothing in field p.
 */
package dorvilix.ui.roster;

import dorvilix.ui.DoubleBuffer;
import dorvilix.ui.E4;

public class RosterGroupEntry extends DoubleBuffer {
    E4 p;

    public RosterGroupEntry(E4 p) {
    }
}
