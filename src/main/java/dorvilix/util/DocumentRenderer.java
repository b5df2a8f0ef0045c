package dorvilix.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.text.View;

/**
 * Prints the document of an editor pane: laid out again at the page's printable width and cut
 * into pages of the printable height.
 */
public class DocumentRenderer implements Printable {
    JEditorPane pane;

    /**
     * Asks the user for a printer, then prints on it.
     */
    public void print(JEditorPane pane) {
        this.pane = pane;
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // A pane in a scroll pane lays its document out to the viewport's width, so the pages are
        // drawn from a copy that no viewport holds.
        JEditorPane paper = new JEditorPane(pane.getContentType(), pane.getText());
        View root = paper.getUI().getRootView(paper);
        int width = (int) pf.getImageableWidth();
        int pageheight = (int) pf.getImageableHeight();
        root.setSize(width, Integer.MAX_VALUE);
        int height = (int) root.getPreferredSpan(View.Y_AXIS);
        if (pageIndex * pageheight >= height) return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY() - pageIndex * pageheight);
        g2.clip(new Rectangle(0, pageIndex * pageheight, width, pageheight));
        root.paint(g2, new Rectangle(0, 0, width, height));
        return PAGE_EXISTS;
    }
}
