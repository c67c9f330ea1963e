/*
 * Reads the command line for an input BIP file (-f) and a mapping XML file (-map), then parses the
 * BIP file into its root compound type. It constructs a ComponentGenertor for each subcomponent
 * whose type name contains "_type". It then has a MapGenerator write the process map followed by
 * the channel map.
 */
package telleVan;

import ZalsaVan.CmdLineError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.parser.actions.Parser;

public class Main {

	
	public static void main(String[] args) {
		
		// Name of the input bip file
		String inputBipFile = null;
		// Name of the input mapping file
		String mapFile = null;
		// Output file (C file)
		String outfile = "";
		
		// Argument problems are gathered into this flag so that the usage text is printed once at
		// the end; help takes the same exit path with status 1.
		boolean error = false;
		boolean help = false;
		int i;
		
		System.out.println("bip2c (NPL) code generator (version: trunk@3517)\n");
		
		// Parse the command line arguments
		for (i = 0; i < args.length; i++) {
			if (args[i].equals("-f")) {
				// Steps past the flag to read its value; a flag given as the last argument has no
				// value and counts as an error.
				i++;
				if (i < args.length)
					inputBipFile = args[i];
				else {
					error = true;
					System.out.println("Error: No input BIP file specified");
				}
			} 
			else if (args[i].equals("-map")) {
				i++;
				if (i < args.length)
					mapFile = args[i];
				else {
					error = true;
					System.out.println("Error: No mapping file specified");
				}
			}
			else if (args[i].equals("-help")) {
				help = true;
			}
			else{
				// Any argument other than the three known flags is an error.
				error = true;
			}
		}
		// -f and -map are both needed.
		if (inputBipFile == null || mapFile == null)
			error = true;
		if(help || error){
			System.out.println("Usage: dol2c -f <app.bip> -map <map.xml> \n");
			System.exit(1);
		}
		
		// Parse the input BIP file
		CompoundType root = ParseBIPFile(inputBipFile);
		// ParseBIPFile has already printed its message when it returns null.
		if (root == null)
			System.exit(1);
		// generate component implementations
		for (i=0;i<root.getSubcomponent().size();i++) {
			Component instance = root.getSubcomponent().get(i);
			String insTypeName = instance.getType().getName();
			// Only instances whose type name contains "_type" get an implementation; MapGenerator
			// uses the same test to count processes.
			if (insTypeName.contains("_type"))
				 new ComponentGenertor(instance,outfile);
		}
		
		MapGenerator mapGen = new MapGenerator(root, mapFile);
		mapGen.genProcessMap();
		mapGen.genChannelMap();
		System.out.println("\nFinished code generation");
		
	}

	/**
	 * Parses with one include directory, "/", and an empty library name map, then takes the first
	 * module as a System and returns the type of its root. Any exception, including a failed cast
	 * or an empty module array, is reported and turned into null.
	 */
	private static CompoundType ParseBIPFile(String Path) {
		try {
			CmdLineError err = new CmdLineError();
			ArrayList<String> includeDirectories = new ArrayList<String>();
			Map<String,String> libFullNames = new HashMap<String,String>();
			String includeDir = "";
			includeDirectories.add(includeDir + "/");

			Module[] bipModel = Parser.parse(Path, includeDirectories,
					libFullNames, err);

			ujf.verimag.bip.Core.Modules.System sys = (ujf.verimag.bip.Core.Modules.System) bipModel[0];
			CompoundType CT = (CompoundType) sys.getRoot().getType();
			return CT;
		} catch (Exception E) {
			System.out.println("Error Parsing BIP File");
			return null;
		}
	}

}
