// Stand-in for the outside model library: the sink through which the parser reports syntax errors.
package ujf.verimag.bip.parser.actions;

public interface ErrorReporter {
	/** One error at line {@code line} (1-based) of {@code file}. */
	void report(String file, int line, String message);
}
