package dorvilix.ui.stocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dorvilix.stocks.Candle;
import dorvilix.stocks.Tick;
import dorvilix.stocks.Triple;
import dorvilix.stocks.Value;

import org.junit.jupiter.api.Test;

class StockRulesTest {
    static Tick tick(double mid) {
        return new Tick("X", "09:00", mid, mid, 1, 1, 1);
    }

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
        for (int i = 1; i <= 20; i++) c.addTick(tick(i));
        assertEquals(0, c.chart.candles.size());
        c.addTick(tick(7));
        Candle made = (Candle) c.chart.candles.elementAt(0);
        assertEquals(1, made.open);
        assertEquals(20, made.close);
        assertEquals(1, made.low);
        assertEquals(20, made.hi);
        assertEquals(1, c.candles.size());
        assertEquals(1, c.scroller.candles.size());
        assertEquals(1, c.dmi.candles.size());
    }

    @Test
    void movingAveragesAndBollingerBandsOfTheCloses() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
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
        for (int k = 0; k < 15; k++) c.dmi.addCandle(candle(k, k + 2, k + 2));
        assertEquals(14, c.dmi.dmtriples.size());
        assertEquals(1, c.dmi.ditriples.size());
        Triple di = (Triple) c.dmi.ditriples.elementAt(0);
        assertEquals(1.0, di.v1);
        assertEquals(0.0, di.v2);
        assertEquals(14.0, di.v3);
    }

    @Test
    void relativeStrengthOfTheCloses() {
        StockTickerPanelContainer c = new StockTickerPanelContainer("X");
        RSI rsi = new RSI(2, c);
        for (double close : new double[] { 1, 2, 3 }) rsi.addCandle(candle(0, 5, close));
        assertEquals(50.0, ((Value) rsi.v.elementAt(0)).v);
        rsi.addCandle(candle(0, 5, 1));
        assertEquals(75.0, ((Value) rsi.v.elementAt(1)).v);
    }
}
