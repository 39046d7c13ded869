/*
 * Entry point that takes the CSV path and the parameter file path, loads the parameters, runs the
 * analysis and writes the log.
 */
package msm;

import java.nio.file.Paths;

public class Main {
	public static void main(String[] args) {

        Logs.startLogging();

		if (args.length < 2 || args[0].isEmpty()) {
			System.out.println("Please supply arguments");
			System.exit(1);
		}

        String csvPath = args[0];
        String paramsPath = args[1];

        Logs.writeHeader("Input File Name: " + Paths.get(csvPath).getFileName());

		// Parameters must load before the analyzer runs, because the analyzer reads them.
		Parameters.addParameters(paramsPath);

        MarketAnalyzer analyzer = new MarketAnalyzer();
        analyzer.performAnalysis(csvPath);

        Logs.endLogging();

        Logs.printLogs();
        System.out.println("Done");
	}
}
