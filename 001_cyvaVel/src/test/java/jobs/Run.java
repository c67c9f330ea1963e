package jobs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.parser.actions.Parser;
import ZalsaVan.CmdLineError;

/**
 * Runs the programs as the tests need them, in the working directory (a copy of example/).
 */
public class Run {

	public interface Main {
		void run(String[] args) throws Exception;
	}

	/** Runs a main in this JVM and returns what it printed. */
	public static String inProcess(Main main, String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	/** Runs a main class in a new JVM (for the paths that exit) and returns its exit code then its output. */
	public static String[] exiting(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		return new String[] { String.valueOf(process.waitFor()), output };
	}

	/** The text of a written file. */
	public static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)));
	}

	/** Reads a model file back as the programs do. */
	public static Module parse(String path) throws Exception {
		ArrayList<String> includeDirs = new ArrayList<String>(Arrays.asList("/"));
		return Parser.parse(path, includeDirs, new HashMap<String, String>(), new CmdLineError())[0];
	}

}
