/*
 * Runs msm.Main end to end on a small price CSV and a parameters file, both written into a JUnit
 * temporary folder, then checks the report, the run log and the exit behaviour. runToFiles calls
 * Main.main in this JVM with output_dir and log_dir pointing into the folder. child starts a
 * separate JVM whose working directory is the folder, so the exit code, standard output and the
 * default log.txt can be seen.
 */
package msm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's jobs, run as a user runs them: the report, the run log and the argument check. */
class MainTest {

    // AAA.AX has a Trade row and an End Of Day row whose Last and Volume are empty.
    private static final String CSV = "#RIC,Date[L],Time[L],Type,Last,Volume\n"
            + "AAA.AX,01-MAR-2021,12:00:00.000,Trade,10.2,500\n"
            + "AAA.AX,01-MAR-2021,16:10:00.000,End Of Day,10.0,1000\n"
            + "AAA.AX,02-MAR-2021,16:10:00.000,End Of Day,10.5,1200\n"
            + "AAA.AX,03-MAR-2021,16:10:00.000,End Of Day,,\n"
            + "AAA.AX,04-MAR-2021,16:10:00.000,End Of Day,11.0,900\n"
            + "AAA.AX,05-MAR-2021,16:10:00.000,End Of Day,12.0,1500\n"
            + "AAA.AX,08-MAR-2021,16:10:00.000,End Of Day,11.0,1100\n"
            + "AAA.AX,09-MAR-2021,16:10:00.000,End Of Day,10.0,1300\n"
            + "AAA.AX,10-MAR-2021,16:10:00.000,End Of Day,9.0,1400\n"
            + "AAA.AX,11-MAR-2021,16:10:00.000,End Of Day,9.5,1000\n"
            + "BBB.AX,01-MAR-2021,16:10:00.000,End Of Day,20.0,800\n"
            + "BBB.AX,02-MAR-2021,16:10:00.000,End Of Day,19.0,700\n"
            + "BBB.AX,03-MAR-2021,16:10:00.000,End Of Day,18.0,750\n"
            + "BBB.AX,04-MAR-2021,16:10:00.000,End Of Day,21.0,900\n"
            + "BBB.AX,05-MAR-2021,16:10:00.000,End Of Day,23.0,950\n";

    /**
     * Carries no output_dir or log_dir, so each test appends them, either as paths in dir or
     * empty. The window of 2 and the threshold of 0.01 decide which rows give the expected
     * signals.
     */
    private static final String PARAMETERS = "start_date = 01-MAR-2021\nend_date = 31-MAR-2021\n"
            + "moving_average_window = 2\nthreshold = 0.01\n";

    /**
     * JUnit supplies this folder, and both runners write and read there.
     */
    @TempDir
    Path dir;

    /** Runs Main.main on csvName in dir, with the report and the log written into dir. */
    private void runToFiles(String csvName) throws IOException {
        // The CSV is always saved as prices.csv, so passing another name such as missing.csv gives
        // Main a path that does not exist.
        Files.writeString(dir.resolve("prices.csv"), CSV);
        // Report and log paths are absolute, so they land in dir whatever the test's working
        // directory is.
        Path parameters = Files.writeString(dir.resolve("parameters.txt"), PARAMETERS
                + "output_dir = " + dir.resolve("report.csv") + "\nlog_dir = " + dir.resolve("run.log") + "\n");
        Main.main(new String[] { dir.resolve(csvName).toString(), parameters.toString() });
    }

    /** Starts msm.Main in a child JVM working in dir; returns its exit code, then its output. */
    private List<String> child(String... args) throws Exception {
        // Uses the java executable of the running JVM and the compiled classes in target/classes,
        // resolved against the test's own working directory, so those classes must already be
        // built there.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of("target/classes").toAbsolutePath().toString(), "msm.Main"));
        command.addAll(List.of(args));
        // Sets the working directory to dir so relative arguments and the default log.txt resolve
        // there, and merges standard error into standard output so one string captures both.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never stalls on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        // Index 0 holds the exit code as text and index 1 holds the output.
        return List.of(String.valueOf(process.waitFor()), output);
    }

    @Test
    void reportHasOneLinePerBuyOrSellSignal() throws Exception {
        runToFiles("prices.csv");

        // The Trade row and the End Of Day row with an empty Last produce no lines. Volume is
        // always 100 and Value is Price times 100, for example 12.0 × 100 = 1200.0.
        assertEquals(List.of("Company name,Date/time,Price,Volume,Value,Bid/Ask",
                "AAA.AX,05-MAR-2021 16:10:00.000,12.0,100,1200.0,B",
                "AAA.AX,08-MAR-2021 16:10:00.000,11.0,100,1100.0,S",
                "AAA.AX,11-MAR-2021 16:10:00.000,9.5,100,950.0,B",
                "BBB.AX,04-MAR-2021 16:10:00.000,21.0,100,2100.0,B"), Files.readAllLines(dir.resolve("report.csv")));
    }

    @Test
    void logTellsSuccessOrFatalErrorWithTheParameters() throws Exception {
        runToFiles("prices.csv");
        String log = Files.readString(dir.resolve("run.log"));
        // The log names the input file without its folder and prints the dates in yyyy-MM-dd form.
        assertTrue(log.startsWith("Developer Team: Sample Dev Team\nModule Name: Aurora\nVersion: 0.1.0\n"
                + "Input File Name: prices.csv\n\nParameters:\n\tstart_date: 2021-03-01\n\tend_date: 2021-03-31\n"
                + "\tmoving_average_window: 2\n\tthreshold: 0.01\n"), log);
        assertTrue(log.contains("=== SUCCESS ===") && log.contains("output_dir: " + dir.resolve("report.csv")), log);
        assertTrue(log.contains("Warnings:\n\tNo Warnings\n\nErrors:\n\tNo Errors\n\nLog:\n\tNo Logs\n"), log);

        // Reuses run.log, and the absent SUCCESS line shows that the earlier content was replaced
        // rather than appended to.
        runToFiles("missing.csv");
        log = Files.readString(dir.resolve("run.log"));
        assertTrue(log.contains("=== FATAL ERROR ===") && log.contains("missing.csv"), log);
        assertFalse(log.contains("=== SUCCESS ==="), log);

        // Without a parameters file there is no log_dir, so the log is log.txt in the working folder.
        child("prices.csv", "missing.txt");
        // Only the log is checked here, not the child's exit code or output.
        log = Files.readString(dir.resolve("log.txt"));
        assertTrue(log.contains("=== FATAL ERROR ===") && log.contains("missing.txt"), log);
    }

    @Test
    void emptyOutputAndLogDirSendReportToStandardOutputAndLogToLogTxt() throws Exception {
        Files.writeString(dir.resolve("prices.csv"), CSV);
        Files.writeString(dir.resolve("parameters.txt"), PARAMETERS + "output_dir =\nlog_dir =\n");

        // prices.csv and parameters.txt are relative, so they resolve against the child's working
        // directory dir.
        List<String> run = child("prices.csv", "parameters.txt");

        assertEquals("0", run.get(0));
        assertTrue(run.get(1).startsWith("Company name,Date/time,Price,Volume,Value,Bid/Ask\n"
                + "AAA.AX,05-MAR-2021 16:10:00.000,12.0,100,1200.0,B\n"), run.get(1));
        // The last report row, BBB.AX on 04-MAR-2021, is followed on the same stream by a closing
        // Done line.
        assertTrue(run.get(1).endsWith("2100.0,B\nDone\n"), run.get(1));
        String log = Files.readString(dir.resolve("log.txt"));
        assertTrue(log.contains("=== SUCCESS ===") && log.contains("output_dir: STDOUT\n"), log);
    }

    @Test
    void argumentCheckRefusesFewerThanTwoArgumentsOrAnEmptyCsvPath() throws Exception {
        assertEquals(List.of("1", "Please supply arguments\n"), child());
        // The arguments are refused even though a second argument is present, because the CSV path
        // is empty.
        assertEquals(List.of("1", "Please supply arguments\n"), child("", "parameters.txt"));
    }
}
