/*
 * Checks how the stock panels turn ticks into candles and candles into indicators. A
 * StockTickerPanelContainer for symbol X exposes its chart, scroller, DMI and RSI panels as
 * fields. Ticks go in through addTick. Candles from the candle helper go straight to addCandle, so
 * moving averages, Bollinger bands, directional indicators and RSI can be checked with hand-picked
 * numbers. Two tests paint a panel into an image and look for a line's color at a fixed pixel.
 */
package dorvilix.ui.stocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.stocks.Triple;
import dorvilix.stocks.Value;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class StockRulesTest {
    /**
     * Both price arguments get mid, so the tick's price is mid whichever of them the panels read.
     */
    static Tick tick(double mid) {
        return new Tick("X", "09:00", mid, mid, 1, 1, 1);
    }

    /**
     * Open is set to low; the indicator tests vary only low, hi and close.
     */
    static Candle candle(double low, double hi, double close) {
        Candle c = new Candle();
        c.low = low;
        c.hi = hi;
        c.open = low;
        c.close = close;
        return c;
    }

    @Test
    void twentyTicksMakeACandleOnceTheNextArrives() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        // Prices 1 to 20 fill one candle, yet none exists until the twenty-first tick; its price 7
        // is in none of the four asserted values, so it starts the next candle instead.
        for (int i = 1; i <= 20; i++) c.addTick(tick(i));
        assertEquals(0, c.chart.candles.size());
        c.addTick(tick(7));
        Candle made = (Candle) c.chart.candles.elementAt(0);
        assertEquals(1, made.open);
        assertEquals(20, made.close);
        assertEquals(1, made.low);
        assertEquals(20, made.hi);
        // The finished candle also reaches the container's own list, the scroller and the DMI
        // panel.
        assertEquals(1, c.candles.size());
        assertEquals(1, c.scroller.candles.size());
        assertEquals(1, c.dmi.candles.size());
    }

    @Test
    void candlesOfMoreThanTwentyTicks() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        // Both panels take 25 ticks a candle, so 26 ticks close one candle whose close is the
        // twenty-fifth price.
        StockTickerPanel chart = new StockTickerPanel("X", 25, c);
        DMIPanel dmi = new DMIPanel(25, c);
        for (int i = 1; i <= 26; i++) {
            chart.addTick(tick(i));
            dmi.addTick(tick(i));
        }
        assertEquals(25, ((Candle) chart.candles.elementAt(0)).close);
        assertEquals(25, ((Candle) dmi.candles.elementAt(0)).close);
    }

    /**
     * The panel, shown at that size, painted into an image.
     */
    static BufferedImage painted(JComponent panel, int w, int h) throws Exception {
        JFrame f = new JFrame();
        // With no layout manager the bounds set below are kept as given.
        f.setLayout(null);
        f.setSize(w + 50, h + 50);
        panel.setBounds(0, 0, w, h);
        f.add(panel);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Showing, painting and disposing run together on the event thread, and invokeAndWait
        // returns only after the image is drawn.
        EventQueue.invokeAndWait(() -> {
            f.setVisible(true);
            panel.paint(img.getGraphics());
            f.dispose();
        });
        return img;
    }

    @Test
    void thePriceLineStandsAtTheNewestCloseFromTheFirstPaint() throws Exception {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        c.chart.addCandle(candle(0, 10, 2));
        c.chart.addCandle(candle(0, 10, 8));
        BufferedImage img = painted(c.chart, 600, 340);
        // Walks down column 72 to the first pixel in the price line's color; y ends at 340 if none
        // is found.
        int y = 0;
        while (y < 340 && img.getRGB(72, y) != new Color(255, 128, 128).getRGB()) y++;
        // 30 + (1 - 8 / 10) * (340 - 40), less what the cast to int cuts off
        assertEquals(90, y, 1);
    }

    @Test
    void movingAveragesAndBollingerBandsOfTheCloses() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        // Both periods are 2. Closes 1, 3, 5, 7 give the asserted averages (1+3)/2 = 2 and (3+5)/2
        // = 4, and the second band is 4 with edges 2 and 6.
        c.av1 = 2;
        c.bollinger = 2;
        for (int close = 1; close <= 7; close += 2) c.chart.addCandle(candle(0, 10, close));
        assertEquals(2, c.chart.av1.size());
        assertEquals(2.0, ((Value) c.chart.av1.elementAt(0)).v);
        assertEquals(4.0, ((Value) c.chart.av1.elementAt(1)).v);
        Triple band = (Triple) c.chart.bollingers.elementAt(1);
        assertEquals(2.0, band.v1);
        assertEquals(4.0, band.v2);
        assertEquals(6.0, band.v3);
    }

    @Test
    void directionalIndicatorsOfRisingCandles() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        // Each candle spans 2 and rises by 1, so each move up is 1 and down 0, and the true range
        // is 2: over 14 moves DI+ = 14 / 28 = 0.5, and the third value is the sum of ranges, 28.
        for (int k = 0; k < 15; k++) c.dmi.addCandle(candle(k, k + 2, k + 2));
        assertEquals(14, c.dmi.dmtriples.size());
        assertEquals(1, c.dmi.ditriples.size());
        Triple di = (Triple) c.dmi.ditriples.elementAt(0);
        assertEquals(0.5, di.v1);
        assertEquals(0.0, di.v2);
        assertEquals(28.0, di.v3);
        // After reset, two candles give one move and no directional value yet.
        c.dmi.reset();
        for (int k = 0; k < 2; k++) c.dmi.addCandle(candle(k, k + 2, k + 2));
        assertEquals(0, c.dmi.ditriples.size());
        // a gap down below the prior close of 3: the true range reaches from that close to the low
        c.dmi.addCandle(candle(0, 1, 1));
        assertEquals(3.0, ((Triple) c.dmi.dmtriples.elementAt(1)).v3);
    }

    @Test
    void theLargerDirectionalIndicatorIsDrawnHigher() throws Exception {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        for (int k = 0; k < 16; k++) c.dmi.addCandle(candle(k, k + 2, k + 2));
        c.startcandle = 15;
        // DI+ 0.5 is the largest and reaches the top; DI- 0 lies on the bottom
        assertEquals(new Color(0, 160, 0).getRGB(), painted(c.dmi, 600, 60).getRGB(220, 0));
    }

    @Test
    void relativeStrengthOfTheCloses() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        RSI rsi = new RSI(2, c);
        for (double close : new double[] { 1, 2, 3 }) rsi.addCandle(candle(0, 5, close));
        assertEquals(100.0, ((Value) rsi.v.elementAt(0)).v);
        rsi.addCandle(candle(0, 5, 1));
        // a rise of 1 and a fall of 2: 100 - 100 / (1 + 1 / 2)
        assertEquals(100 / 3.0, ((Value) rsi.v.elementAt(1)).v, 1e-9);
        // This second RSI is given only the period and c, yet it starts with both values.
        RSI later = new RSI(2, c);
        assertEquals(2, later.v.size());
        assertEquals(100 / 3.0, ((Value) later.v.elementAt(1)).v, 1e-9);
    }
}
