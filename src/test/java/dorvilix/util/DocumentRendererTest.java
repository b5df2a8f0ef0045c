/*
 * Checks that DocumentRenderer prints an HTML pane as pages. The page helper renders one page onto
 * a white sheet, and inked looks for any non-white pixel in a rectangle, so a test can see where
 * text lands and which margins stay blank.
 */
package dorvilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class DocumentRendererTest {
    /**
     * Draws page n on a white sheet; null when there is no such page.
     */
    static BufferedImage page(DocumentRenderer dr, PageFormat pf, int n) {
        BufferedImage sheet = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 400);
        return dr.print(g, pf, n) == Printable.PAGE_EXISTS ? sheet : null;
    }

    /**
     * Bounds are half-open: x runs from x0 to x1 - 1 and y from y0 to y1 - 1.
     */
    static boolean inked(BufferedImage sheet, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (sheet.getRGB(x, y) != Color.white.getRGB()) return true;
            }
        }
        return false;
    }

    @Test
    void theDocumentIsLaidOutAtThePageWidthAndCutIntoPages() {
        String text = "";
        for (int i = 0; i < 60; i++) text += "<p>Lunch at one, then a walk along the river and back to the office " + i + "</p>";
        DocumentRenderer dr = new DocumentRenderer();
        dr.pane = new JEditorPane("text/html", "<html><body>" + text + "</body></html>");
        // On screen the pane is only 100 wide; ink between x 200 and 280 shows the print is laid
        // out at the 260-wide imageable area instead.
        JScrollPane shown = new JScrollPane(dr.pane);
        shown.setSize(100, 100);
        shown.doLayout();
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(300, 400);
        paper.setImageableArea(20, 20, 260, 360);
        pf.setPaper(paper);
        int pages = 0;
        // Counts pages until print reports no such page; each page must keep its ink out of the
        // top, right and bottom margins.
        while (page(dr, pf, pages) != null) {
            BufferedImage sheet = page(dr, pf, pages);
            assertTrue(inked(sheet, 20, 20, 280, 380));
            assertTrue(inked(sheet, 200, 20, 280, 380));
            assertTrue(!inked(sheet, 0, 0, 300, 20) && !inked(sheet, 280, 0, 300, 400) && !inked(sheet, 0, 380, 300, 400));
            pages++;
        }
        assertTrue(pages > 2);
        // A one-word document ends after page 0.
        dr.pane = new JEditorPane("text/html", "<html><body>short</body></html>");
        assertEquals(null, page(dr, pf, 1));
    }
}
