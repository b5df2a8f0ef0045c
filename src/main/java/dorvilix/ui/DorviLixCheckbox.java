package dorvilix.ui;

import javax.swing.JCheckBox;

/**
 * A check box in the standard font.
 */
public class DorviLixCheckbox extends JCheckBox {
    public DorviLixCheckbox(E4 p, String label) {
        super(label);
        setFont(p.getStandardFont());
    }

    public void setChecked(boolean b) {
        setSelected(b);
    }
}
