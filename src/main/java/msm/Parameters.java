/*
 * Reads a key=value parameter file into static fields that the analyzer and logger read later.
 * Each line is matched by key prefix, unmatched lines are ignored, and a repeated key keeps its
 * last value. Read failures are recorded as fatal errors, and the values found so far are still
 * copied into the log header.
 */
package msm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class Parameters {
	
	public static LocalDate startDate;
	public static int startDateInt;
	
	public static LocalDate endDate;
	public static int endDateInt;
	
	public static int movingAverageWindow;
	
	public static float threshold;
	public static float negThreshold;
	
	public static String logDir;

	public static String outputDir;
	
	private Parameters() {

	}

	public static void addParameters(String path) {

		String line = "";
		String data;
		String dateString;

        try (BufferedReader paramsReader = new BufferedReader(new FileReader(path))) {
            while ((line = paramsReader.readLine()) != null) {
                // Using matches with a trailing .* makes this a prefix test, so any line starting
                // with start_date is taken, whatever follows the key.
                if (line.matches("start_date.*")) {
            
                    dateString = line.split("=")[1].trim();
                    // The month is lowercased after its first letter to fit the MMM pattern, so
                    // 01-JAN-2020 becomes 01-Jan-2020. The integer form is YYYYMMDD, here
                    // 20200101. This is the same layout MarketAnalyzer builds for row dates, so
                    // the two compare as plain ints.
                    startDate = LocalDate.parse(dateString.substring(0, 4) + dateString.substring(4).toLowerCase(),
                        DateTimeFormatter.ofPattern("dd-MMM-yyyy"));
                    startDateInt = startDate.getYear()*10000 + startDate.getMonthValue()*100 + startDate.getDayOfMonth();
            
                } else if (line.matches("end_date.*")) {
                    dateString = line.split("=")[1].trim();
                    endDate = LocalDate.parse(dateString.substring(0, 4) + dateString.substring(4).toLowerCase(), DateTimeFormatter.ofPattern("dd-MMM-yyyy"));
                    endDateInt = endDate.getYear()*10000 + endDate.getMonthValue()*100 + endDate.getDayOfMonth();
            
                } else if (line.matches("moving_average_window.*")) {
                    data = line.split("=")[1].trim();
                    movingAverageWindow = Integer.parseInt(data);
            
                } else if (line.matches("threshold.*")) {
                    data = line.split("=")[1].trim();
                    threshold = Float.parseFloat(data);
                    negThreshold = -Parameters.threshold;
            
                } else if (line.matches("log_dir.*")) {
            	  // The -1 limit keeps a trailing empty value, so log_dir= yields an empty string
            	  // instead of a one-element array.
            	  logDir = line.split("=", -1)[1].trim();
        
                } else if (line.matches("output_dir.*")) {
                    outputDir = line.split("=", -1)[1].trim();
                }
            
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            Logs.writeFatalError(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logs.writeFatalError(e.toString());
        }
		
		
        Logs.writeHeader("\nParameters:");
        Logs.writeHeader("\tstart_date: " + startDate);	
        Logs.writeHeader("\tend_date: " + endDate);
        Logs.writeHeader("\tmoving_average_window: " + movingAverageWindow);
        Logs.writeHeader("\tthreshold: " + threshold);
        
	}
	
}
