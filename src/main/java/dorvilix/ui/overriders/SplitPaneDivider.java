/*
 * A split pane UI whose default divider has a white background, a BorderLayout, and a fixed size
 * of 5 pixels.
 */
package dorvilix.ui.overriders;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/*
 * This code is - as its name tells you - used for overriding the default splitpanedivider layout.
*/
public class SplitPaneDivider extends BasicSplitPaneUI {
    protected BasicArrowButton eastButton = new BasicArrowButton(BasicArrowButton.EAST);
    protected BasicArrowButton westButton = new BasicArrowButton(BasicArrowButton.WEST);

    public BasicSplitPaneDivider createDefaultDivider() {
        BasicSplitPaneDivider divider = new BasicSplitPaneDivider(this) {
            // Returning a constant makes the divider 5 px thick regardless of the size set on the
            // split pane.
            public int getDividerSize() {
                return 5;
            }
        };
        divider.setBackground(new Color(255,255,255));
        divider.setLayout(new BorderLayout());
        return divider;
    }

}
