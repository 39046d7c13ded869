/*
 * Checks that Parameters.addParameters turns dd-MMM-yyyy dates into yyyymmdd integers, reads the
 * window and stores the threshold together with its negation.
 */
package msm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How Parameters.addParameters reads the settings file. */
class ParametersTest {

    @TempDir
    Path dir;

    @Test
    void datesBecomeYyyymmddAndTheThresholdHoldsBothWays() throws Exception {
        Logs.startLogging();
        // end_date is written without spaces around the equals sign, so both spellings must be
        // read.
        Parameters.addParameters(Files.writeString(dir.resolve("parameters.txt"),
                "start_date = 05-MAR-2021\nend_date=31-DEC-2022\nmoving_average_window = 3\nthreshold = 0.02\n").toString());

        assertEquals(20210305, Parameters.startDateInt);
        assertEquals(20221231, Parameters.endDateInt);
        assertEquals(3, Parameters.movingAverageWindow);
        assertEquals(0.02f, Parameters.threshold);
        assertEquals(-0.02f, Parameters.negThreshold);
    }
}
