package MISALIN;

import cyvaVel.PerformanceCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.metamodelAPI.BipCreator;

import xmlParsing.XmlModelParser;

public class MisaLin {

	/**
	 * Parses the options, builds the BIP model from the process network XML, writes it to a .bip
	 * file and then deletes the temporary directory.
	 */
	public static void main(String args[]) throws Exception {

		String appXMLFile = null;
		boolean help = false;
		boolean error = false;
		boolean hasOnlineProfiler = true;
		boolean generateTables = false;
		String staticProfilingSuffix = "";
		boolean avoidOpaque = false;
		List<String> includeSrcFileList = null;
		List<String> extIncludePathList = null;

		System.out.println("misalin translator (version: " + Version.version + ")\n");

		int i = 0;
		while (i < args.length) {
			// Any argument that does not start with '-' stops parsing and is treated as an error.
			if (!args[i].startsWith("-")) {
				error = true;
				break;
			}
			if (args[i].equals("-f")) {
				// An option given as the last argument without a value is ignored. For -f this
				// leaves no input file, which is reported below.
				if (++i < args.length) {
					appXMLFile = args[i];
				}
			} else if (args[i].equals("-i")) {
				if (++i < args.length) {
					if (includeSrcFileList == null) {
						includeSrcFileList = new LinkedList<String>();
					}

					// The file's existence is checked under src/ relative to the working
					// directory, but only the bare name is stored.
					File file = new File("src/" + args[i]);

					if (file.exists()) {
						includeSrcFileList.add(args[i]);
					} else {
						System.out.println("[ERROR] invalid file name \""
								+ args[i] + "\"");
						error = true;
					}
				}
			} else if (args[i].equals("-I")) {
				if (++i < args.length) {
					if (extIncludePathList == null) {
						extIncludePathList = new LinkedList<String>();
					}
					extIncludePathList.add(args[i]);
				}
			} else if (args[i].equals("--profile-static-g")) {
				// Both static profiling options disable the online profiler. Only the -g variant
				// also turns on table generation, and it stays on even if --profile-static comes
				// later.
				hasOnlineProfiler = false;
				staticProfilingSuffix = "_4Static_G_Profiler";
				generateTables = true;
			} else if (args[i].equals("--profile-static")) {
				hasOnlineProfiler = false;
				staticProfilingSuffix = "_4StaticProfiler";
			} else if (args[i].equals("--avoid-opaque")) {
				avoidOpaque = true;
			} else if (args[i].equals("--help")) {
				help = true;
			} else {
				error = true;
			}
			i++;
		}
		// A missing input file is always an error, even with --help. The message is only
		// suppressed, so --help alone still exits with status 1.
		if (appXMLFile == null) {
			if (!help) {
				System.out.println("Error: No input file specified");
			}
			error = true;
		}
		if (help || error) {
			System.out
					.println("Usage: misalin -f <process_network.xml> [options] \n"
							+ "Options: \n"
							+ "    --profile-static: create SW model for static computational profiling \n"
							+ "    --avoid-opaque: avoid opaque code generation as much as possible \n"
							+ "    -i < file>:      include source < file> (must be located in src/ folder) \n"
							+ "    -I <path>:      included external library path \n"
							+ "    --help:         print this help message \n");
		}

		if (help || error) {
			// After the help message, or on any argument error, the program
			// terminates in error mode
			System.exit(1);
		}

		// Parse application XML file
		XmlModelParser appXmlParser = new XmlModelParser(appXMLFile);

		// Get the process network document
		Document processNet = appXmlParser.getDom();

		// Create MISALIN Creator
		MISALINCreator misaLin = new MISALINCreator(processNet,
				includeSrcFileList, extIncludePathList, avoidOpaque);

		// Create all atomic components
		misaLin.createAtomicComponents();

		// Import the software library
		misaLin.importSWLib();

		// Create the external library header includes
		misaLin.createExtLibraryHeaderIncludes();

		// Create Compound Component Type for the network of processes
		ComponentType ct = misaLin.createCompoundComponentType();

		// Get module of the created compound component type
		Module system = ct.getModule();

		// Create root component instantiating the created compound component
		// type
		BipCreator.createRoot(ct, "rootProcessNetwork",
				(ujf.verimag.bip.Core.Modules.System) system);

		// Drops a ".xml" extension. For example, "net.xml" with --profile-static gives
		// "net_SWModel_4StaticProfiler.bip".
		String generatedFileName = (appXMLFile.endsWith(".xml") ? appXMLFile.substring(0,
				appXMLFile.length() - 4) : appXMLFile) + "_SWModel" + staticProfilingSuffix + ".bip";

		// Add the computation delay API when static profiling is requested
		if (!hasOnlineProfiler) {
			// Runs only when a static profiling option was given, and receives the same output
			// name that dump writes to.
			PerformanceCreator.addCompDelayAPI(misaLin.getProcessList(),
					system, generatedFileName, generateTables);
		}

		// Generate BIP program
		misaLin.dump(generatedFileName);
		
		// Runs only after dump has written the output file.
		misaLin.deleteTempDir();

	}

	// Utility method to execute shell command
	private static void executeCommand(String cmd) {
		/*
		 * Execute shell command and print its standard and error output
		 */

		try {
			Process p = Runtime.getRuntime().exec(cmd); 
			p.waitFor();
			// All standard output is printed before any error output, so the two streams are never
			// interleaved.
			BufferedReader reader = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				System.out.println(line);
				line = reader.readLine();
			}
			BufferedReader readerErr = new BufferedReader(new InputStreamReader(p
					.getErrorStream()));
			line = readerErr.readLine();
			while (line != null) {
				System.out.println(line);
				line = readerErr.readLine();
			}
		} catch (IOException e1) {
		} catch (InterruptedException e2) {
		}
		// Printed whether or not the command ran successfully.
		System.out.println("Done executing: \t" + cmd);
	}

}
