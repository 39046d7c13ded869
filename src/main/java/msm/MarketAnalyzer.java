package msm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

/** 
 *  MarketAnalyzer calculates the simple moving average (SMA) of stock data from a csv file.<p>
 * 
 *  SMA are calculated by considering the daily return of stock.<br>
 *  Only "End Of Day" rows with a non empty last price are considered.<br>
 *  The daily return is calculated and added into a queue sized by the moving average window.<br>
 *  Once the queue is full, the dequeue operation iterates to the next index.<p>
 *  
 *  Once the queue is full, the average of the stored return is calculated and is the stock SMA<p>
 *   
 *  By taking the change in SMA, a trading signal is detected and decides if a transaction to buy or sell is recommended.
 */
public class MarketAnalyzer {
	
	//  CSV column names and their indexes
	private final String RIC = "#RIC";
	/**
	 * Each index stays -1 until buildColumnIndexes runs; a missing column keeps -1 and indexing a
	 * row with it throws.
	 */
	private int RIC_Index = -1;
	private final String DATE_L = "Date[L]";
	private int DATE_L_Index = -1;
	private final String TIME_L = "Time[L]";
	private int TIME_L_Index = -1;
	private final String TYPE = "Type";
	private int TYPE_Index = -1;
	private final String LAST = "Last";
	private int LAST_Index = -1;

	private final String[] months = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Performs analysis on a input csv file and calculates moving average for the stock data.<p>
	 * 
	 * Iterates through each row of the csv file and writes a report line for each buy or sell signal.<br>
	 * Only end of day (EOD) rows are considered.
	 * Each considered row must contain a non empty 'last' price.
	 * 
	 * @param path path of the input csv file
	 */
	public void performAnalysis(String path) {
	    
	    String line;
	    String splitBy = ",";

        // Init state
        Company currCompany = new Company("");
        
        // Kept across rows so the month search starts from the last month found; wrapping lets it
        // still reach earlier months.
        int currMonthIndex = 0;
    
        TradeSignal tradeSignal = TradeSignal.Nop;
		
		try (BufferedReader csvReader = new BufferedReader(new FileReader(path))) {
            BufferedWriter reportWriter;
            // A null or empty output_dir sends the report to standard output.
            boolean toStdout = Parameters.outputDir == null || Parameters.outputDir.equals("");
            if (toStdout) {
                reportWriter = new BufferedWriter(new OutputStreamWriter(System.out));
            } else {
                reportWriter = new BufferedWriter(new FileWriter(Parameters.outputDir));
            }
            
            reportWriter.write("Company name,Date/time,Price,Volume,Value,Bid/Ask\n");
            
			
			// The first line must be the column titles; an empty file makes readLine return null
			// and this throws.
			String[] columnTitles = csvReader.readLine().split(splitBy);

            // Fill in columnIndexes with the right values
            buildColumnIndexes(columnTitles);

            String companyName = "";
            float currPrice = 0;
			int currDate = 0;
			String[] currDateStr;
			String currMonthStr;
			while ((line = csvReader.readLine()) != null) {
			    //Read one line
				String[] splitLine = line.split(splitBy, -1);

                //Get the current company
                companyName = splitLine[RIC_Index];
				
				// Rows other than End Of Day are skipped before any parsing of price or date.
				if (!splitLine[TYPE_Index].equals("End Of Day")) {
					continue;
                }
				
				if (splitLine[LAST_Index].equals("")) {
                    // Price is empty. Nothing to do, move on to next line
					continue;
                }
                
                // price is not empty so convert it into a float
                currPrice = Float.parseFloat(splitLine[LAST_Index]);

                // A new company resets the tracking state and starts from this price
                if (!companyName.equals(currCompany.companyName)) {
                    // The first priced row of a company only seeds prevPrice and produces no
                    // return.
                    currCompany.refresh(companyName, currPrice);
                    continue;
                }
                
                // Construct an integer date with format YYYYMMDD by comparing month as string.
                currDateStr = splitLine[DATE_L_Index].split("-");
                currMonthStr = currDateStr[1];
                // DATE_L is expected as day-month-year, e.g. 05-MAR-2021 gives 2021*10000 + 5 =
                // 20210005, and the month is added below.
                currDate = Integer.parseInt(currDateStr[2]) * 10000 + Integer.parseInt(currDateStr[0]);

                // Find the month
                while (!currMonthStr.equals(months[currMonthIndex])) {
                    currMonthIndex = (currMonthIndex + 1) % months.length; //wrap around months
                }
                // MAR has index 2, so 300 is added, giving 20210305 in the same YYYYMMDD form as
                // the parameter dates.
                currDate += (100 * (currMonthIndex + 1));

                tradeSignal = currCompany.trade(currPrice, currDate);

                if (tradeSignal != TradeSignal.Nop) {
                    // Date and time are joined with a space; volume is fixed at 100, so value is
                    // price times 100.
                    String report = companyName + "," + splitLine[DATE_L_Index] + " " + splitLine[TIME_L_Index] + ","
                                    + currPrice + "," + 100 + "," + currPrice * 100 + ","
                                    + ((tradeSignal == TradeSignal.Buy) ? ("B") : ("S")) + "\n";
                    reportWriter.write(report);
                }
			}
            reportWriter.flush();
            // Standard output stays open for the lines printed after the report.
            if (!toStdout) {
                reportWriter.close();
            }
		} catch(FileNotFoundException e) {
            e.printStackTrace();
            Logs.writeFatalError(e.toString());
        } catch (IOException e) {
			e.printStackTrace();
			Logs.writeFatalError(e.toString());
		} 
	}

	public void buildColumnIndexes(String[] columnTitles) {
        RIC_Index = Utilities.indexOf(RIC, columnTitles);
        DATE_L_Index = Utilities.indexOf(DATE_L, columnTitles);
        TIME_L_Index = Utilities.indexOf(TIME_L, columnTitles);
        TYPE_Index = Utilities.indexOf(TYPE, columnTitles);
        LAST_Index = Utilities.indexOf(LAST, columnTitles);
    }
	
	
	
	/**
	 * This inner class represents a company and tracks past prices of the company in question
	 * that is provided in the csv file
	 * 
	 */
	class Company {
		String companyName;

		float prevPrice;
		float returnT;
		float[] returnsQueue;
		int returnsQueueAddIndex;
		int returnsQueueRemoveIndex;
		float returnsRunningSum;
		float currSMA;
		float prevSMA;
		TradeSignal prevTradeSignal;
		float tradingSignalValue;

		/**
		 * Creates a company with a zero initial price.
		 * 
		 * @param _companyName Company name
		 */
		Company(String _companyName) {
			refresh(_companyName, 0);
		}

		/**
		 * refresh
		 * Initialises or resets the company data when a new company is encountered.
		 * 
		 * @param _companyName Company name
		 * @param initPrice initial price
		 */
		void refresh(String _companyName, float initPrice) {
			companyName = _companyName;
			prevPrice = initPrice;

			returnsQueue = new float[Parameters.movingAverageWindow + 1]; //window + 1 length
			returnsQueueAddIndex = 0;
			returnsQueueRemoveIndex = 0;
			returnsRunningSum = 0;
			currSMA = 0;
			prevSMA = 0;
			prevTradeSignal = TradeSignal.Nop;
			tradingSignalValue = 0;
		}
		
		/**
		 * trade
		 * 
		 * @param price Price of the trade in question
		 * @param currentDate current date to check with the date range
		 * @return TradeSignal.Nop or if BUY or SELL is recommended
		 */
		TradeSignal trade(float price, int currentDate) {
		    // compute return and add it to the returns queue
			returnT = (price - prevPrice) / prevPrice;
			prevPrice = price;
			returnsQueue[returnsQueueAddIndex] = returnT;
			returnsQueueAddIndex = (returnsQueueAddIndex + 1) % returnsQueue.length;
			returnsRunningSum += returnT;

			// If queue full compute SMA
			if (returnsQueueAddIndex == returnsQueueRemoveIndex) {
                // All window + 1 slots are full: dropping the oldest return leaves exactly the
                // latest window returns in the running sum.
                returnsRunningSum -= returnsQueue[returnsQueueRemoveIndex];
				returnsQueueRemoveIndex = (returnsQueueRemoveIndex + 1) % returnsQueue.length;

				// prevSMA is zero on the first full queue, so the first signal value equals
				// currSMA.
				prevSMA = currSMA;
				currSMA = returnsRunningSum / Parameters.movingAverageWindow;

				// If we are outside given period range, no trade
				if (currentDate < Parameters.startDateInt || currentDate > Parameters.endDateInt) {
						return TradeSignal.Nop;
				}
			
				// Compute trade signal value
				tradingSignalValue = currSMA - prevSMA;

				// If signal value is strong, trade accordingly
				if (tradingSignalValue > Parameters.threshold && prevTradeSignal != TradeSignal.Buy) {
					prevTradeSignal = TradeSignal.Buy;
					return TradeSignal.Buy;
				} else if (tradingSignalValue < Parameters.negThreshold && prevTradeSignal != TradeSignal.Sell) {
					prevTradeSignal = TradeSignal.Sell;
					return TradeSignal.Sell;
				}
			}

            return TradeSignal.Nop;
		}
	}
	
	/**
	 * TradeSignal
	 * Enum representing if a trade is recommended to buy, sell or not perform any operations on stock
	 */
	enum TradeSignal {
		Buy, Sell, Nop
	}
}
