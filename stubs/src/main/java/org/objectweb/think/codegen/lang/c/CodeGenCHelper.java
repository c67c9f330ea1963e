// Stand-in for the outside C code model library: runs the C preprocessor and parses C into the code model.
package org.objectweb.think.codegen.lang.c;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class CodeGenCHelper {
	private CodeGenCHelper() {
	}

	/**
	 * Runs command + "-E src -o out" (line markers kept) and returns the path of out: dest, or a new temporary file
	 * whose name starts with tmpPrefix. The source path is passed as given. The flag is not used.
	 */
	public static String preprocessesFile(String src, List<String> command, String tmpPrefix, boolean flag, File dest)
			throws Exception {
		String prefix = tmpPrefix == null ? "cpp" : tmpPrefix.length() < 3 ? tmpPrefix + "cpp" : tmpPrefix;
		File out = dest != null ? dest : File.createTempFile(prefix, ".i");
		List<String> cmd = new ArrayList<>(command);
		cmd.addAll(List.of("-E", src, "-o", out.getPath()));
		Process process = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		String errors = new String(process.getErrorStream().readAllBytes());
		if (process.waitFor() != 0) {
			if (dest == null)
				out.delete();
			throw new Exception("preprocessing failed: " + String.join(" ", cmd) + "\n" + errors);
		}
		return out.getPath();
	}

	/**
	 * Parses a (preprocessed) C file into a flat block of its top-level statements. Declarations from the optional
	 * context block are known to the parser. The last two arguments are not used.
	 */
	public static StatementBlock parseFile(String file, StatementBlock context, Object unused, boolean flag)
			throws Exception {
		String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		return new CParser(context).parse(text, file);
	}

	/** Parses C text like parseFile. */
	public static StatementBlock parseString(String code, StatementBlock context, Object unused, boolean flag)
			throws Exception {
		return new CParser(context).parse(code, "<string>");
	}
}
