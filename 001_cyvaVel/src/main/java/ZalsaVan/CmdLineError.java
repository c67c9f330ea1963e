package ZalsaVan;

import ujf.verimag.bip.parser.actions.ErrorReporter;

/**
 * The error sink handed to the model parser: each error is printed on the error stream as
 * file:line: message.
 */
public class CmdLineError implements ErrorReporter {

	@Override
	public void report(String file, int line, String message) {
		System.err.println(file + ":" + line + ": " + message);
	}

}
