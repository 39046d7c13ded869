package msm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import msm.MarketAnalyzer.TradeSignal;

/** The rules of Company.trade: the window's average, the threshold both ways and the date range. */
class MarketAnalyzerTest {

    /**
     * 15 March 2021, inside the range set below.
     */
    private static final int IN_RANGE = 20210315;

    @BeforeEach
    void setParameters() {
        // Parameters is static and shared, so each test sets it afresh; negThreshold is set by
        // hand because addParameters is not called here.
        Logs.startLogging();
        Parameters.startDateInt = 20210301;
        Parameters.endDateInt = 20210331;
        Parameters.threshold = 0.05f;
        Parameters.negThreshold = -0.05f;
    }

    private MarketAnalyzer.Company company(int window, float firstPrice) {
        Parameters.movingAverageWindow = window;
        // Company is an inner class and needs a MarketAnalyzer; refresh sets the price the first
        // return is measured from.
        MarketAnalyzer.Company company = new MarketAnalyzer().new Company("");
        company.refresh("AAA.AX", firstPrice);
        return company;
    }

    @Test
    void averageIsOverExactlyTheLatestWindowReturns() {
        MarketAnalyzer.Company company = company(2, 10);
        company.trade(20, IN_RANGE); // return 1.0
        company.trade(30, IN_RANGE); // return 0.5
        assertEquals(0, company.currSMA, 1e-6, "two returns do not yet fill a window of two");
        company.trade(45, IN_RANGE); // return 0.5
        assertEquals(0.5, company.currSMA, 1e-6);
        company.trade(45, IN_RANGE); // return 0.0
        // 0.25 is (0.5 + 0.0) / 2: the oldest return has left the window.
        assertEquals(0.25, company.currSMA, 1e-6);
    }

    @Test
    void changeBeyondThresholdBuysOrSellsButNeverTwiceInARow() {
        // With a window of one, the average is the latest return once the queue is full.
        MarketAnalyzer.Company company = company(1, 100);
        assertEquals(TradeSignal.Nop, company.trade(100, IN_RANGE)); // fills the queue
        assertEquals(TradeSignal.Nop, company.trade(104, IN_RANGE)); // change 0.04
        // "change" is the new average less the previous one: at 114.4 the return is 0.1, so the
        // average goes from 0.04 to 0.1, a change of 0.06, past 0.05.
        assertEquals(TradeSignal.Buy, company.trade(114.4f, IN_RANGE)); // change 0.06
        assertEquals(TradeSignal.Nop, company.trade(137.28f, IN_RANGE)); // change 0.1, already bought
        assertEquals(TradeSignal.Sell, company.trade(137.28f, IN_RANGE)); // change -0.2
        assertEquals(TradeSignal.Nop, company.trade(131.7888f, IN_RANGE)); // change -0.04
        assertEquals(TradeSignal.Nop, company.trade(105.43104f, IN_RANGE)); // change -0.16, already sold
        assertEquals(TradeSignal.Buy, company.trade(116f, IN_RANGE)); // change about 0.3
    }

    @Test
    void noSignalOutsideTheDateRange() {
        MarketAnalyzer.Company company = company(1, 100);
        company.trade(100, 20210226);
        assertEquals(TradeSignal.Nop, company.trade(150, 20210228));
        assertEquals(TradeSignal.Nop, company.trade(100, 20210401));
        // Both out-of-range moves are far past 0.05 yet give Nop; the range's first day, 20210301,
        // does count.
        assertEquals(TradeSignal.Buy, company.trade(150, 20210301));
    }
}
