package ZalsaVan;

import cyvaVel.Connection;
import cyvaVel.Initializer;
import cyvaVel.Memory;
import cyvaVel.PerformanceCreator;
import cyvaVel.Process;
import cyvaVel.SW_channel;
import cyvaVel.ScanToInterModel;
import cyvaVel.SplitingFIFO;
import cyvaVel.Transteps;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Modules.Declaration;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.Modules.Package;
import ujf.verimag.bip.Core.Modules.Root;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.parser.actions.Parser;

import xmlParsing.XmlModelParser;

public class SW2System {

	private static Root top = null;
	public static Module libSystemModel;
	public static boolean splitIntoFiles = true;
	
	private static String  swBIPFile   = null;
	private static String  appXMLFile  = null;
	private static String  archXMLFile = null;
	private static String  mappXMLFile = null;
	private static String  libSystemFile = null;
	private static String sysBIPFile = null;

	public static void main(String[] args) throws IOException {		
		parseCmdLine(args);
	
		Module bipSWModel = ParseBIPFile(swBIPFile);//We parse the bip model of the application
		libSystemModel = ParseBIPFile(libSystemFile);

		XmlModelParser xmlPArch = new XmlModelParser(archXMLFile);
		XmlModelParser xmlPMap  = new XmlModelParser(mappXMLFile);
		XmlModelParser xmlProc = new XmlModelParser(appXMLFile);

		SplitingFIFO.CheckMapping(xmlPArch,xmlPMap,xmlProc);

		List<Process> processList = new LinkedList<Process>();
		processList = fillStructures(processList,bipSWModel,xmlProc, xmlPMap, xmlPArch);

		// Only when splitting is on does each process get a package; createSystemBIPFiles writes
		// one file per package.
		if(splitIntoFiles) splitIntoFiles(processList, bipSWModel, libSystemModel);
		
		//Initializing control structures
		Initializer.hasBusVirtualLinks = true;
		Initializer.hasIdleTimeModel = false;
		Initializer.hasPerformanceModel = true;
		Initializer.hasCoreScheduler = true;
		Initializer.hasBUSScheduler = true;

		// This must follow the flag assignments above, or the dependency rules would be
		// overwritten.
		evaluatePerformanceOptions();
		
		if(Initializer.hasCoreScheduler){
			
		}		
		
		//Creating state transitions and initializers
		Transteps.TransSequence(processList, bipSWModel,libSystemModel);
		Initializer.initSteps(processList, bipSWModel,libSystemModel);

		//Print out new model
		createSystemBIPFiles(sysBIPFile, bipSWModel, processList);
	}
	
	static private void splitIntoFiles(List<Process> processList, Module bipSWModel, Module bipLibModel){
		List<AtomType> atomTypeProcessList = new LinkedList<AtomType>();
		List<String> strPackageHeaderList = new LinkedList<String>();
		List<String> strAtomHeaderList = new LinkedList<String>();
		// This is added before any include, so it heads every package declaration.
		strPackageHeaderList.add("\n" + PerformanceCreator.wpHeader + "\n");
		
		//create createPort string to copy into all packages
		OpaqueElement opElLibDecl = (OpaqueElement) bipLibModel.getDeclaration().get(0);
		String strLibDecl = opElLibDecl.getBody();
		// The first library declaration must contain "char* createPort". Otherwise indexOf gives
		// -1 and substring throws. Everything from that point to the end of the body is kept.
		int iC = strLibDecl.indexOf("char* createPort");
		strLibDecl = strLibDecl.substring(iC);
				
		//copy all types to atom creator function
		for(Declaration decl : bipSWModel.getDeclaration()){
			OpaqueElement opEl = (OpaqueElement) decl;
			String declBody = new String(opEl.getBody());
			String[] strArray = declBody.split("\n");
			String strTypedefLarge = null; 
			for(String s : strArray){
				// Lines of a multiline typedef struct are joined without newlines until a line
				// holds both ";" and "}". That closing line is then added as one entry.
				if(strTypedefLarge!=null){//concatenate all code lines of multiline imbricated struct definitions
					strTypedefLarge = strTypedefLarge + s;
					if(s.contains(";")&&s.contains("}")){
						strAtomHeaderList.add(strTypedefLarge+"\n");
						strTypedefLarge = null;
					}
				}
				//identify all type definitions or ccode that modifies functions
				if(s.contains("typedef")&&s.contains(";")&&!s.contains("Buffer")&&!s.contains("Stream") ){
					strAtomHeaderList.add( s+"\n");
				}else if(s.contains("typedef")&&!s.contains(";")&&s.contains("struct")&&s.contains("{") ){//simple typedef struct start
					// This opens a multiline struct. The start line is stored here after the check
					// above, so it is not appended to itself twice.
					strTypedefLarge = s;
				}else if(s.contains("createPort")&&s.contains(";")){
					strAtomHeaderList.add(s+"\n");
				}else if(s.contains("#include")){//split headers to packages
					strPackageHeaderList.add(s+"\n");
				}
			}
		}
		
		//create a package for each process
		for(Process p : processList){
			// Instances of the same atom type share one package. Only the first instance creates
			// it; later ones reuse the package that already holds the moved type.
			if(atomTypeProcessList.contains(p.getAtomType())){//multiple instance of the same atom type
				p.pack = (Package) p.getAtomType().getModule();
				continue;
			}
			atomTypeProcessList.add(p.getAtomType());
			
			//remove the original atom type definition
			bipSWModel.getBipType().remove(p.getAtomType());
			
			//initialize a package
			Package processPackage = BipCreator.createPackage(p.getName()); 

			//copy the atom type into package
			processPackage.getBipType().add(p.getAtomType());
			
			//add the link to the library system
			processPackage.getUsedPackage().add((Package)bipLibModel);
			
			//add the new package to the main package
			bipSWModel.getUsedPackage().add(processPackage);
			
			//set the created package to process pack
			p.pack = processPackage;
			
			//copy the includes and the profiling header into the package
			for(String s : strPackageHeaderList){
				assert(p.pack.getDeclaration()!=null);
				// The first header creates the opaque element, and every later one is appended to
				// element 0. The package ends up with a single declaration, with the WT_PROF block
				// first and then the includes in source order.
				if(p.pack.getDeclaration().size() == 0){//if the package does not contain already a opaque element add one
					OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(s, true);
					p.pack.getDeclaration().add(opEl);
				}else{
					//Concatenate all include + library header to the first opaque element 
					OpaqueElement opElDecl = (OpaqueElement) p.pack.getDeclaration().get(0);
					OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(opElDecl.getBody().concat(s), true);
					p.pack.getDeclaration().set(0, opEl);//update package declaration
				}
			}
			
			//copy type definitions and createPort declarations into the atom type
			for(String s : strAtomHeaderList){
				assert(p.getAtomType().getDeclaration()!=null);
				// Type definitions and createPort lines are merged the same way, into the atom
				// type's first declaration.
				if(p.getAtomType().getDeclaration().size() == 0){//if the atom type does not contain already a opaque element add one
					OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(s, true);
					p.getAtomType().getDeclaration().add(opEl);
				}else{
					//Concatenate all type definitions to the first opaque element 
					OpaqueElement opElDecl = (OpaqueElement) p.getAtomType().getDeclaration().get(0);
					OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(opElDecl.getBody().concat(s), true);
					p.getAtomType().getDeclaration().set(0, opEl);//update atom type declaration
				}
			}
			
			
			assert(p.getAtomType().getDeclaration().size() != 0);
			// Every occurrence of "createPort" is qualified with the atom type name, so each atom
			// type gets its own copy of the definition. For atom type Proc, "char* createPort"
			// becomes "char* Proc::createPort".
			String s = strLibDecl.replace("createPort", p.getAtomType().getName()+"::"+"createPort");
			// An atom type without own declarations holds only the merged header: the definition
			// then goes into a new code declaration after it.
			if(p.getAtomType().getDeclaration().size() == 1) p.getAtomType().getDeclaration().add(BipCreator.createOpaqueElementFromCCode("", false));
			OpaqueElement opElDecl = (OpaqueElement) p.getAtomType().getDeclaration().get(1);
			OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(opElDecl.getBody().concat(s), false);
			p.getAtomType().getDeclaration().set(1, opEl);//update atom type declaration with createPort
		}
		
		//clear declarations form sw bip model
		bipSWModel.getDeclaration().clear();
		
		//Removing libTypes
		List<PortType> portTypeList = new LinkedList<PortType>(); 
		List<ConnectorType> connectorTypeList = new LinkedList<ConnectorType>(); 
		List<AtomType> atomTypeList = new LinkedList<AtomType>(); 
		
		// Types still left in the main model are sorted by kind. Process atom types were already
		// moved out above.
		for(BipType bt : bipSWModel.getBipType()){
			if(bt instanceof PortType){
				portTypeList.add((PortType)bt);
			}else if(bt instanceof ConnectorType){
				connectorTypeList.add((ConnectorType)bt);
			}else if(bt instanceof AtomType){
				atomTypeList.add((AtomType)bt);          
			}
		}

		bipSWModel.getBipType().removeAll(portTypeList);
		bipSWModel.getBipType().removeAll(connectorTypeList);
		bipSWModel.getBipType().removeAll(atomTypeList);

		// Only port types are handed to the library model. Connector and atom types leave the
		// model here and are not added anywhere.
		bipLibModel.getBipType().addAll(portTypeList);

	}

	private static void evaluatePerformanceOptions() {
		// evaluate control parameters
		
		Initializer.hasIdleTimeModel = Initializer.hasIdleTimeModel
				&& Initializer.hasPerformanceModel
				&& Initializer.hasCoreScheduler
				&& Initializer.hasBUSScheduler;

		Initializer.hasPerformanceModel = Initializer.hasPerformanceModel
				&& Initializer.hasCoreScheduler
				&& Initializer.hasBUSScheduler;

		Initializer.hasCoreScheduler = Initializer.hasCoreScheduler && Initializer.hasBUSScheduler;

		//Print render Options
		System.out.println("Initializing system model:\n");

		if (Initializer.hasBusVirtualLinks) {
			System.out.println("\t bus Virtual links : ON");
		}else{
			System.out.println("\t bus Virtual links : OFF");
		}
		if (Initializer.hasIdleTimeModel) {
			System.out.println("\t idle time model : ON");
		}else{
			System.out.println("\t idle time model : OFF");
		}

		if (Initializer.hasPerformanceModel) {
			System.out.println("\t performance model : ON");
		}else{
			System.out.println("\t performance model : OFF");
		}

		if (Initializer.hasCoreScheduler) {
			System.out.println("\t core scheduler : ON");
		}else{
			System.out.println("\t core scheduler : OFF");
		}
	}

	private static List<Process> fillStructures(List<Process> processList, Module sysModule, XmlModelParser xmlProc, XmlModelParser xmlMap, XmlModelParser xmlPArch){

		Initializer.buslist =  new LinkedList<>();
		Initializer.corelist = new LinkedList<>(); 
		List<Memory> memList = new LinkedList<Memory>();
		List<SW_channel> channList = new LinkedList<SW_channel>();
		List<Connection> connList = new LinkedList<Connection>();

		//parse XML files
		ScanToInterModel.scanProcNet(xmlProc.getDom(),processList,channList,connList); //Scan Processes and Network
		ScanToInterModel.connProc2SWC(processList,channList, connList);                //Build connectivity between processes and channels
		// The scan steps return the process list and it is reassigned each time. Callers must use
		// the returned list, as main does.
		processList = ScanToInterModel.scanMapping(processList,xmlMap);                //Scan Mapping
		processList = ScanToInterModel.scanArch(processList,xmlPArch,Initializer.corelist,Initializer.buslist, memList);             //Scan Arch
		processList = ScanToInterModel.scanBipModel(processList,sysModule);                //Scan Bip Model for structural information (atoms names, ports, data)
		Initializer.mem2SW_channelMap(processList);
		Initializer.setFifoMemIndex(memList);

		return processList;
	}

	@SuppressWarnings("unused")
	private static List<Process> fillStructures2(List<Process> processList, Module sysModule, XmlModelParser xmlProc, XmlModelParser xmlMap, XmlModelParser xmlPArch){
		//Init Fields
		Initializer.buslist =  new LinkedList<>();
		Initializer.corelist = new LinkedList<>(); 
		Initializer.memList = new LinkedList<>();
		List<SW_channel> channList = new LinkedList<SW_channel>();
		List<Connection> connList = new LinkedList<Connection>();

		//parse XML files
		ScanToInterModel.scanProcNet2(xmlProc.getDom(),processList,channList,connList); //Scan Processes and Network
		processList = ScanToInterModel.scanBipModel(processList,sysModule);                //Scan Bip Model for structural information (atoms names, ports, data)
		ScanToInterModel.scanArch2(processList,xmlPArch,Initializer.corelist, Initializer.buslist, Initializer.memList); //Scan Arch
		ScanToInterModel.scanMapping2(processList,xmlMap);                //Scan Mapping
		Initializer.mem2SW_channelMap(processList);
		Initializer.setFifoMemIndex(Initializer.memList);

		return processList;
	}

	/**
	 * As a side effect, this stores the parsed root in top before returning its compound type.
	 */
	private static CompoundType ParseBIPFile_I(String Path) {
		try {
			CmdLineError err= new CmdLineError();
			ArrayList includeDirectories = new ArrayList<>();
			Map libFullNames = new HashMap<>();
			String includeDir="";

			includeDirectories.add(includeDir+"/");
			Module bipModel [] = Parser.parse(Path, includeDirectories, libFullNames, err);
			ujf.verimag.bip.Core.Modules.System sys = (ujf.verimag.bip.Core.Modules.System) bipModel[0];
			top = sys.getRoot();
			CompoundType CT = (CompoundType) top.getType(); 
			return CT;
		} catch(Exception E) {
			System.out.println("Error Parsing BIP File");
			System.exit(1);
		}
		return null;
	}

	/**
	 * Any parse error is printed and ends the program with exit code 1.
	 * Only the first parsed module is used, and the include path is "/".
	 */
	private static Module ParseBIPFile(String Path){
		try {
			CmdLineError err= new CmdLineError();
			ArrayList includeDirectories = new ArrayList<>();
			Map libFullNames = new HashMap<>();
			String includeDir="";

			includeDirectories.add(includeDir+"/");
			Module bipModel [] = Parser.parse(Path, includeDirectories, libFullNames, err);
			return bipModel[0];
		} catch(Exception E) {
			System.out.println("Error Parsing BIP File");
			System.exit(1);
		}
		return null;
	}

	private static void createSystemBIPFiles(String sysBIPFile,
			Module bipSWModel, List<Process> processList) throws FileNotFoundException {// Create the BIP file
		createBIPFile(sysBIPFile,bipSWModel);
		// The loop stops at the first process without a package, so processes after it get no
		// file.
		for(Process p : processList){
			if(p.pack==null){
				break;
			}else{
				// Package files are named after the package, which is the process name, and are
				// written to the working directory.
				createBIPFile(p.pack.getName()+".bip",p.pack);
			}
		}
	}

	/**
	 * Writes the textual BIP form of the module, replacing any existing file of that name. Without a
	 * file name (no -out) it is printed on the standard output.
	 */
	private static void createBIPFile(String FileName,Module BIPSystem) throws FileNotFoundException {
		PrintStream printStream = FileName==null ? System.out : new PrintStream(new FileOutputStream(FileName));
		Reverse reverse = new Reverse(printStream);
		reverse.decompile(BIPSystem);
		if(FileName!=null) printStream.close();
	}
	
	private static void parseCmdLine(String[] args){
		boolean help =false;
		boolean error=false;

		for(int i=0; i< args.length; i++){
			if(args[i].equals("-swModel")){
				// Each option consumes the next argument as its value; an option without one is an
				// error. A repeated option keeps the last value, and unknown arguments are ignored.
				if(++i == args.length){ error = true; break; }
				swBIPFile = args[i];
			}
			else if(args[i].equals("-app")){
				if(++i == args.length){ error = true; break; }
				appXMLFile = args[i];
			}
			else if(args[i].equals("-arch")){
				if(++i == args.length){ error = true; break; }
				archXMLFile = args[i];
			}
			else if(args[i].equals("-map")){
				if(++i == args.length){ error = true; break; }
				mappXMLFile= args[i];
			}
			else if(args[i].equals("-lib")){
				if(++i == args.length){ error = true; break; }
				libSystemFile = args[i];
			}
			else if(args[i].equals("-out")){
				if(++i == args.length){ error = true; break; }
				sysBIPFile = args[i];
			}
			else if(args[i].equals("--help")){
				help = true;
			}
		}

		// With --help the required-file checks are skipped. -out is never checked here.
		if(help==false) {

			if(swBIPFile == null){
				error=true;
				System.out.println("Error: SW BIP model file not specified");
			}
			if(appXMLFile== null){
				error=true;
				System.out.println("Error: Application XML file not specified");
			}
			if(archXMLFile== null){
				error=true;
				System.out.println("Error: Architecture XML file not specified");
			}
			if(mappXMLFile== null){
				error=true;
				System.out.println("Error: Mapping XML file not specified");
			}
			if(libSystemFile==null){
				error=true;
				System.out.println("Error: BIP System library file not specified");
			}
		}
		if(error || help){
			System.out.println("Usage: "+
					"integrate"+
					" -swModel <BIP Appl>"+
					"  -app <Appl XML>"+
					"  -arch <Arch XML>"+
					"  -map <Mapping XML>\n"+
					"  -lib <BIP library>"+
					"  [-out <Output File>]");
			// Both help and missing arguments end the program with exit code 1.
			System.exit(1);
		}

	}
}
