/*
 * Collects a run's log in memory as static strings, split into header, warnings, errors, fatal
 * errors and general log lines, and writes them to one text file at the end. startLogging must run
 * first to reset the buffers and record the start time. The write methods then append entries,
 * endLogging records the end time, and printLogs assembles the file. All state is static, so every
 * caller shares one log.
 */
package msm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;

public final class Logs {
    
    static String developerTeam;
    static String moduleName;
    static String version;
    
    static HashMap<String, String> parameters;
    
    static boolean errorFound;
    static String error;
    
    static HashMap<String, String> success;
    
    private static String header;
    private static String warnings;
    private static String errors;
    private static String fatalErrors;
    private static String log;
    
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static LocalDateTime startDate;
    private static LocalDateTime endDate;
    
    private Logs() {
    
    }
    
    /**
     * Every buffer is reset to an empty string here. Appending with += to a buffer that is still
     * null would give text beginning with "null", so this must run before any write call.
     */
    public static void startLogging() {
        // Start the log header
        startDate = LocalDateTime.now();
        
        header = "";
    
    	warnings   = "";
    	errors     = "";
    	fatalErrors = "";
        
        log = "";
        
        developerTeam = "Sample Dev Team";
        moduleName = "Aurora";
        version = "0.1.0";

        parameters = new HashMap<>();
        
        errorFound = false;
        error = "None";
        
        success = new HashMap<>();
        
        Logs.writeHeader("Developer Team: " + developerTeam);
        Logs.writeHeader("Module Name: " + moduleName);
        Logs.writeHeader("Version: " + version);
        
    }
    
    public static void endLogging() {
        endDate = LocalDateTime.now();

    }
    
    public static void writeHeader(String line) {
        header += line + "\n";
    }
    
    /**
     * Warnings, errors and fatal errors are indented with a tab so they sit under their section
     * headings in printLogs; header and log lines are not indented.
     */
    public static void writeWarning(String warning) {
        warnings += "\t" + warning + "\n";
    }
    
    public static void writeErrors(String error) {
		errors += "\t" + error + "\n";
	}
	
	public static void writeFatalError(String fatalError) {
		fatalErrors += "\t" + fatalError + "\n";
	}
	
	
	public static void writeLog(String line) {
    	log += line + "\n";
	}
    
    /**
     * Needs startLogging and endLogging to have run first, since the success block reads both
     * timestamps. A fatal error replaces that block. The warnings, errors and log sections are
     * always written, with a placeholder when they are empty.
     */
    public static void printLogs() {
    	// Create the log file
    	// Check parameters for log directory
        String logDir = Parameters.logDir;
        // A null or empty log_dir setting falls back to log.txt, resolved against the working
        // directory.
        if (logDir == null || logDir.equals("")) {
            logDir = "log.txt";
        }
    	
    	// Delete old log files
    	try {
    		File logFile = new File(logDir);
    		if (logFile.exists()) {
    			logFile.delete();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	
    	// Write log to file
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logDir));
    	
            writer.write(header);
        
            if (fatalErrors.equals("")) {
                writer.write("\n\n=== SUCCESS ===\n");
            
                writer.write("\nStart Date/Time: " + startDate.toString() + "\n");
                writer.write("End Date/Time: " + endDate.toString() + "\n");
                // Duration prints in ISO-8601 form, for example PT2.5S for two and a half seconds.
                writer.write("Duration: " + Duration.between(startDate, endDate).toString() + "\n\n");
            
                // As in the analyzer, a null or empty output_dir means standard output.
                writer.write("output_dir: " + (Parameters.outputDir != null && !Parameters.outputDir.equals("") ? Parameters.outputDir : "STDOUT") + "\n");
            } else {
                writer.write("\n=== FATAL ERROR ===\n");
                writer.write("\nErrors:");
                writer.write(fatalErrors);
            }
        
            writer.write("\nWarnings:\n");
                if (warnings.equals("")) {
                    writer.write("\tNo Warnings\n");
                } else {
                    writer.write(warnings);
                }

            writer.write("\nErrors:\n");
                if (errors.equals("")) {
                    writer.write("\tNo Errors\n");
                } else {
                    writer.write(errors);
                }

            writer.write("\nLog:\n");
                if (log.equals("")) {
                    writer.write("\tNo Logs\n");
                } else {
                    writer.write(log);
                }
        
            writer.close();
        } catch (FileNotFoundException e) {
   			e.printStackTrace();
		} catch (IOException e) {
   			e.printStackTrace();
        }
      
    }
    
}
