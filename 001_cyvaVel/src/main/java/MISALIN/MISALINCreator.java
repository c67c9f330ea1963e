package MISALIN;

import ZalsaVan.CmdLineError;

import cyvaVel.Connection;
import cyvaVel.InitFactory;
import cyvaVel.Process;
import cyvaVel.SW_channel;
import cyvaVel.ScanToInterModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.CodeGenCHelper;
import org.objectweb.think.codegen.lang.c.StatementBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;
import org.w3c.dom.Document;

import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.codegen.FindInteractionPointsVisitor;
import ujf.verimag.bip.codegen.InteractionPoint;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;
import ujf.verimag.bip.parser.actions.Parser;

/**
 * Class to handle BIP creation from DOL Process Network descriptor
 */
public class MISALINCreator {

	// XML file
	private Document processNetwork=null;
	
	// List of processes found by scanning the XML file
	private List<Process> processList=null;
	
	// List of software channels found by scanning the XML file
	private List<SW_channel> channelList=null;

	// List of connections found by scanning the XML file
	private List<Connection> connectionList=null;
	
	// Source files included before each process source
	private List<String> includedSrcFiles=null;
	
	/**
	 * Each path is passed to gcc as -I and scanned for .h files; null skips both.
	 */
	private List<String> extIncludePaths=null;
	
	// C model of the currently parsed process source
	private StatementBlock cModel=null;
	
	// Associated BIP local models
	// we forsee two distincts model: one for the software defined by the xml, another for 
	// the "library" model. The final model will be the fusion of the two once the fusion method
	// is called
	
	private Module bipSWModel=null;
	
	/**
	 * Parsed from libSW.bip in the constructor; its types and declarations are put ahead of the
	 * generated ones by importSWLib.
	 */
	private Module libSWModel=null;
	
	private boolean avoidOpaque = false;
	
	private String includeDir=null;
	
	/**
	 * True only when includeDir is a temp copy, so deleteTempDir never removes a resources folder
	 * on the filesystem.
	 */
	private boolean cleanTmpDir =false;
	
	private static boolean VERBOSE = false;
	
	/**
	 * Static, so disableLogging on any instance silences every creator.
	 */
	protected static Logger logger = Logger.getLogger("DOL2BIPCreator");
	
	
	
	/** 
	 * Constructor of the translation framework
	 * 
	 * @param procNet: XML process network descriptor
	 * @param includeSrcFileList: source files to include before each process source
	 * @param extIncludePathList: include paths of external libraries
	 * @param avoid_opaque: whether opaque elements should be avoided
	 * @throws IOException 
	 */
	public MISALINCreator(Document procNet, List<String> includeSrcFileList,List<String> extIncludePathList,
			boolean avoid_opaque) throws IOException {
		this.processNetwork=procNet;
		this.includedSrcFiles =includeSrcFileList;
		this.extIncludePaths = extIncludePathList;
		
		//we need to include the libraries that are in the jar.
		URL url = getClass().getClassLoader().getResource("resources/");
		// Checked only when assertions are enabled; the next line dereferences url.
		assert (url !=null):"can't find resources/ directory in classpath";
		String includeFileAbsPath;
		// A directory inside a jar cannot be handed to gcc as -I or read as plain files, so its
		// content is copied to disk first.
		if( url.getProtocol().equals("jar")) {
			//include files are in the jar, we need to copy them into tmp folder
			System.out.println("Creating tmp folder...");
			includeFileAbsPath = CopyJar.copyContentToTmp(url);
			// the copied tmp folder is removed by deleteTempDir()
			this.cleanTmpDir = true;

		}else {
			//include files are in the local filesystem
			includeFileAbsPath = url.getPath();
			this.cleanTmpDir = false;
		}
		this.includeDir = includeFileAbsPath;	
		//reading the model for the software
		this.libSWModel=ParseBIPFile(includeDir+"/libSW.bip");
		// remove the generated .model and .timod files of the library
		String fileName = this.libSWModel.getSrcFileName(); 
		// Drops the last four characters, the ".bip" extension, so the parser's side files can be
		// found: "/tmp/x/libSW.bip" gives "/tmp/x/libSW".
		String rootName = fileName.substring(0,fileName.length()-4);

		// The parser leaves these next to the library source; they are removed so the include
		// directory holds only the copied resources.
		File fModel = new File(rootName+".model");
		if (fModel.exists())
			fModel.delete();
		File fTimod = new File(rootName+".timod");
		if (fTimod.exists())
			fTimod.delete();
		

		this.avoidOpaque = avoid_opaque;
		// While VERBOSE is false, the creator and each visitor turn their logging off.
		if (!MISALINCreator.VERBOSE)
			disableLogging();
	}
	
	/**
	 * Appends the include flags to the caller's list, so reusing one list across calls repeats the
	 * flags.
	 */
	public <SC extends CStatement> String preprocessesFile(String srcFileName, List<String> preProcCommand, String destFilePrefix,
			boolean debugCommand, File destFile,String context) throws Exception{
		// The library include dir goes first; gcc searches -I paths left to right, so its headers
		// win over same-named external ones.
		preProcCommand.add("-I"+includeDir);
		if(this.extIncludePaths!=null) {
			for(String extIncludePath : this.extIncludePaths) {
				preProcCommand.add("-I"+extIncludePath);
			}
		}
		
		String preprocessed_file = CodeGenCHelper.preprocessesFile(srcFileName, preProcCommand, destFilePrefix, debugCommand, destFile);
		return preprocessed_file;
	}
	/**
	 * Given the c filename, 
	 * we choose to preprocesses the file
	 * and parse it in memory  
	 * @param c_filename
	 * @param use_cpp
	 * 
	 * @throws Exception 
	 */
	public void createCModel(String c_filename,boolean use_cpp,String context) throws Exception {
		StatementBlock c_context = null;
		if(context!=null) {
			c_context = CodeGenCHelper.parseString(context, null, null, false);
		}
		
		String parsed_filename; 
		
		if(use_cpp) {
			List<String> preProcCommand = new ArrayList<String>();
			preProcCommand.add("gcc");
			parsed_filename = preprocessesFile(c_filename,preProcCommand,"c2bip-",false,null,context);
		}else {
			parsed_filename = c_filename;
		}

		MISALINCreator.logger.log(Level.INFO, "Parsing "+parsed_filename);
		this.cModel = CodeGenCHelper.parseFile(parsed_filename, c_context,null,false);
		
		File tmpFile=new File(parsed_filename);
		
		// Only the preprocessed copy made with use_cpp is deleted; the given source file is kept.
		if(use_cpp && tmpFile.exists()){
			tmpFile.delete();
		}
	}
	
	/**
	 * For each scanned process, create an atomic type
	 * 
	 * @throws Exception
	 */
	public void createAtomicComponents() throws Exception{
		
		// Create an atom for each process
		this.processList = new LinkedList<Process>();
		// The lists are rebuilt on each call, while bipSWModel keeps the atoms from earlier calls.
		this.channelList = new LinkedList<SW_channel>();
		this.connectionList = new LinkedList<Connection>();
		System.out.println("Scanning process network ...");
		
		ScanToInterModel.scanProcNet(this.processNetwork, processList, channelList, connectionList);

		for(Process p:processList) {
			String processName = p.getName();
			String location = p.getLocation();
			
			System.out
					.println("Process name:    " + processName);
			System.out
					.println("Scanning source: " + location);

			/* The process source is looked up in the src dir */
			String processSrcFileName= "src/"+location;
			
			// If we have included source files we need to build 
			// a temporal file that includes them before the process source
			File tmpSrcFile=null;
			if(this.includedSrcFiles!=null){
				
				// For location "p.c" this writes src/_tmp_p.c including every listed source, then
				// p.c.
				tmpSrcFile=includeSrcWithProcessSrc(location);
				processSrcFileName=tmpSrcFile.getPath();
			}
			
			// define the interaction methods
			// We need to hardcoded theme since theirs signature can be coded here
			InteractionPoint[] interaction_points = {
					new InteractionPoint("void", "DOL_write", new String[] {"void*","int*","int","DOLProcess*"}),
					new InteractionPoint("void", "DOL_read", new String[] {"void*","int*","int","DOLProcess*"}),
					new InteractionPoint("void", "DOL_detach", new String[] {"DOLProcess*"})
			};

			// get the C model from the process source file
			createCModel(processSrcFileName,true,null);
			// after we parse and load the model, we can delete the "fake" file
			if(this.includedSrcFiles!=null){
				// Non-null here because the same condition created it above.
				tmpSrcFile.delete();
			}
			
				// first scan for the interaction
				FindInteractionPointsVisitor fipv = new FindInteractionPointsVisitor();
				// The two visitors below reuse this scan to tell which statements hold a DOL call.
				fipv.addInteractionMethod(interaction_points);
				if (!MISALINCreator.VERBOSE)
					fipv.disableLogging();
				
				this.cModel.accept(fipv);
			// this "entry" function is the function
			// containing the code for the "firing" of the system
			// by convetion, the name is "processName_fire()"
			// do not use sugar syntax since the function can be defined somewhere in different position
			String processEntryFuncName = this.getFuncNameWithSuffix("_fire");
			
			// Any function ending in the suffix matches; with no match the last non-header
			// function is returned, or null if there is none.
			String processInitFuncName = this.getFuncNameWithSuffix("_init");
			
			MISALINVisitor misalinVisitor;
			//The first time, the model is generic the the bipSWModel is indeed the generic one (otherwise
			//it is completed with user data
			if (this.bipSWModel==null) {
				// The first process passes a name; every later one passes the model built so far,
				// so all atom types end up in one module.
				misalinVisitor = new MISALINVisitor(processEntryFuncName,
						processName+"_type",
						"bipSWModel");			
			}else {
				misalinVisitor = new MISALINVisitor(processEntryFuncName,
						processName+"_type",
						this.bipSWModel);
			}

			misalinVisitor.setLibModel(this.libSWModel);
			misalinVisitor.setContainsInteraction(fipv.getStatementWithInnerInteraction());
				misalinVisitor.addInteractionMethod(interaction_points);

			misalinVisitor.setDolProcess(p);

			misalinVisitor.setAvoidOpaque(avoidOpaque);
			// Ports come from the process XML before the C code is visited.
			misalinVisitor.createDOLReadWritePortDefFromProcXml();
			if (!MISALINCreator.VERBOSE)
				misalinVisitor.disableLogging();
			
			this.cModel.accept(misalinVisitor);

			// handles the headers
			misalinVisitor.createOpaqueHeaders();

			// Create predefined variables declaration 
			misalinVisitor.createPredefinedAtomicVariables();
			
			// The initialization code is processed separately by its own visitor
			AtomType atom = misalinVisitor.getAtom();
			p.setAtomType(atom);

			// Shares the atom and Petri net of the main visitor and overwrites its initialization
			// action; the block code is then prepended below.
			MISALINInitVisitor initVisitor = new MISALINInitVisitor(
					processInitFuncName,misalinVisitor.getModel(), 
					atom,
					(PetriNet)atom.getBehavior(),
					true);
			initVisitor.setContainsInteraction(fipv.getStatementWithInnerInteraction());
			initVisitor.addInteractionMethod(interaction_points);

			// These names are written into the generated init code.
			initVisitor.setProcessInstanceName(misalinVisitor.getProcessInstanceName());
			initVisitor.setProcessLocalStateInstanceName(misalinVisitor.getProcessLocalStateInstanceName());
			if (!MISALINCreator.VERBOSE)
				initVisitor.disableLogging();
			
			this.cModel.accept(initVisitor);

			PetriNet pn = (PetriNet) initVisitor.getAtom().getBehavior();

			// prepend the process initial block code to the initialization action
			OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(misalinVisitor.processInitialBlockCode+"\n");
			Action initAction = pn.getInitialization();
			// Three cases keep the block code first: no action yet, already a composite, or a
			// single action that has to be wrapped.
			if (initAction==null)
				pn.setInitialization(opEl);
			else {
				if (initAction instanceof CompositeAction)
					((CompositeAction) initAction).getContent().add(0,opEl);
				else {
					CompositeAction cp = BipCreator.createCompositeAction(initAction);
					cp.getContent().add(0,opEl);
					pn.setInitialization(cp);
				}
			}

			// update the underlying model
			this.bipSWModel = initVisitor.getModel();
			
			System.out
					.println("...............");
		}

	}
	
	
	/**
	 * Needs createAtomicComponents first, and the two connector types must be found in bipSWModel.
	 * Instances are named "<name>_ins", types "<name>_type".
	 */
	public CompoundType createCompoundComponentType(){
		CompoundType procNetCompoundType = BipCreator.createCompoundType("processNetwork",this.bipSWModel);
		
		ConnectorType proc2ChannConnType  = BipUtil.getConnectorType(this.bipSWModel, "ProcessToChannelConnector");
		ConnectorType chann2ProcConnType  = BipUtil.getConnectorType(this.bipSWModel, "ChannelToProcessConnector");
		
		// add process to compound type
		for(Process proc:this.processList){
			String instanceName = proc.getName()+"_ins";
			String instanceTypeName = proc.getName()+"_type";


			// add process to compound
			BipCreator.createComponentInstance(instanceName, procNetCompoundType , BipUtil.getAtomTypeDefinition(instanceTypeName, this.bipSWModel) );
		}
		
		// add channels to compound type
		for(SW_channel chann:this.channelList){
			String instanceName  =  chann.getSWname()+"_ins";
			
			Component swChannel = BipCreator.createComponentInstance(instanceName, procNetCompoundType , BipUtil.getAtomTypeDefinition("SWChannel", this.bipSWModel));
			// The channel size becomes the actual parameter of the SWChannel instance.
			IntegerLiteral sizeParam = BipCreator.createIntegerLiteral(chann.getSize());
			swChannel.getActualData().add(sizeParam);
		}
		
		// Bind components 
		for(Connection conn:this.connectionList){
			String originTypeName = conn.getOrigin()+"_type";
			String originInstName = conn.getOrigin()+"_ins";
			
			String targetTypeName = conn.getTarget()+"_type";
			String targetInstName = conn.getTarget()+"_ins";
			
			// replace on "-" in the connection name
			String connInstanceName = conn.getName();
			// Connection names become instance names and must be identifiers: "p-c" becomes "p_c".
			connInstanceName = connInstanceName.replace('-', '_');
			
			// If connecting process to channel
			// TODO: there is a need to reverse the order of connection
			// to be able to relay it as a "send" of the process
			// while the source of the connection, it is a sketchy
			// we can do it while created the XML file in the GUI
			AtomType originProc = BipUtil.getAtomTypeDefinition(originTypeName, this.bipSWModel);
			// The origin decides the direction: an origin with an atom type is a process writing
			// to a channel, any other origin is a channel feeding a process.
			if(originProc!=null){
				Component srcProcess = BipUtil.getComponentInstance(procNetCompoundType, originInstName);
				Component destChannel = BipUtil.getComponentInstance(procNetCompoundType, targetInstName);
				
				// A process "p" with origin port "out" gives p_ins.DOL_write_out_call bound to the
				// channel's "recv".
				InitFactory.createBinaryConnector(srcProcess,
						destChannel, 
						"DOL_write_"+conn.getOriginPort()+"_call", 
						"recv", proc2ChannConnType, connInstanceName);
			}else{
				// connecting channel to process
				Component srcChannel = BipUtil.getComponentInstance(procNetCompoundType, originInstName);
				Component destProcess = BipUtil.getComponentInstance(procNetCompoundType, targetInstName);
				InitFactory.createBinaryConnector(srcChannel,
												destProcess, 
												"send", 
												"DOL_read_"+conn.getTargetPort()+"_call", chann2ProcConnType, connInstanceName);
				
			}
		}
		
		return procNetCompoundType;
	}
	
	
	public void dump() throws Exception{
		// creating document
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);

		Reverse r = new Reverse(ps);
		r.decompile(bipSWModel);

		System.out.print(baos.toString("UTF-8"));
	}
	
	
	public void dump(String fileName) throws Exception{
		  FileOutputStream outF = new FileOutputStream( fileName );
		  PrintStream outS = new PrintStream( outF );
		
		Reverse r = new Reverse(outS);
		r.disableLogging();
		r.decompile(bipSWModel);
		  outS.close();
		  outF.close();
		  System.out.println("Finished generation of " + fileName);
	}
	
	/**
	 * @param Path:The path of the library to be loaded
	 * @return the parsed module, or null on a parsing error
	 */
	private Module ParseBIPFile(String Path) {
		// Exits with 1 on a null path and with 2 when the parser yields no module; any exception
		// returns null instead.
		boolean error = false;
		Module module = null;
		try {
			CmdLineError err = new CmdLineError();
			if (Path == null) {
				System.out.println("Error: No input file specified");
				error = true;
			}

			if (error)
				System.exit(1);

			// Load model file
			ArrayList<String> includeDirectories = new ArrayList<String>();
			
			Map<String, String> libFullNames = new HashMap<String, String>();
			// Shadows the field, so only "/" is searched for imports here.
			String includeDir = "";
			includeDirectories.add(includeDir+"/");

			Module[] bipModel = Parser.parse(Path, includeDirectories, libFullNames,err);

			if (bipModel[0] != null) {
				module = bipModel[0];

			} else
				System.exit(2);
		} catch (Exception E) {
			System.out.println("Error Parsing BIP File");
			return null;

		}
		return module;
	}

	/** Returns a function name in current C model linked to this object.
	 * If none ends with the suffix, the last function name found is returned.
	 * 
	 * @param suffix
	 * @return the String that contains function name
	 */
	private String getFuncNameWithSuffix(String suffix) {
		// let's use data currently stored in the handle of the object
		String fName = null;
		int size = this.cModel.size();
		for(int i=0; i<size; i++) {
			// Statements from included headers are skipped so their functions never match.
			Statement stmt= cModel.get(i);
			// avoid easy mistake
			if (MISALINVisitor.isStmtInHeaderFile(stmt))
				continue;

			if (stmt instanceof FunctionDefinition) {
				fName = ((FunctionDefinition)stmt).getName();
				if (fName.endsWith(suffix))
					return fName;
			}
		}
		
		return fName;
	}
	
	/**
	 * @return the processList
	 */
	public List<Process> getProcessList() {
		return processList;
	}



	/** Method to delete the temp directory
	 * 
	 * @param directory
	 */
	private void deleteTMPDir(File directory){
		// Only direct children are removed; File.delete fails on a non-empty subdirectory and then
		// on the directory itself.
		for(File f:directory.listFiles()){
			f.delete();
		}
		directory.delete();
	}
	
	/**Create the tmp folder and copy all include files in it.
	 * This enables us to use the tmp folder as include path
	 * @param includeFolder
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private File createAndCopyToTMPDir(String includeFolder) throws IOException {
		// Relative to the working directory; files are copied only when the directory is newly
		// created, an existing one is returned as is.
		File dir = new File("tmp");
		if (!dir.exists()){
			boolean created = dir.mkdir();
			
			if (created){
				System.out.println("Directory: tmp created");
				
				File includedir = new File(includeFolder);
				
				for(File f:includedir.listFiles()){
					if(!f.isHidden()){
						File outputFile = new File("tmp/"+f.getName());
						FileReader in = new FileReader(f);
						FileWriter out = new FileWriter(outputFile);
						int c;
						while ((c = in.read()) != -1)
						  out.write(c);
						in.close();
						out.close();
					}
				}
				
			}
		}
		
		return dir;
	}
	
	public void importSWLib(){
		// Import all the elements from the 'imported' file. 
		this.bipSWModel.getBipType().addAll(0, this.libSWModel.getBipType());
		this.bipSWModel.getDeclaration().addAll(0, this.libSWModel.getDeclaration());
	}

	public void createExtLibraryHeaderIncludes() {
		//Construct the include string for the headers of the external libraries
		if(this.extIncludePaths!=null) {
			String includeHeaderStr="\n  /*** Include library header files ***/\n";
			for(String extIncludePath : this.extIncludePaths) {
				File includeDir = new File(extIncludePath); 
				for(File f:includeDir.listFiles()){
					//including just header files
					if(f.getName().endsWith(".h")) {
						// One line per header directly in each path, e.g.
						// #include"/opt/lib/foo.h"; subdirectories are not scanned.
						includeHeaderStr+="  #include\""+f.getAbsolutePath() +"\"\n";
					}
				}
			}
			OpaqueElement header = BipCreator.createOpaqueElementFromCCode(includeHeaderStr,true);

			// Index 0 puts the includes before every other declaration, including those added by
			// importSWLib if it ran first.
			this.bipSWModel.getDeclaration().add(0, header);
		}


	}
	
	
	public void deleteTempDir() {
		if (this.cleanTmpDir) {
			System.out.println("Deleting tmp folder");
			CopyJar.deleteDir(new File(this.includeDir));
		}
	}

	/**
	 * Disable logging of the Creator
	 */
	public void disableLogging() {
		logger.setLevel(Level.OFF);
	}
	
	
	/**
	 * Build a temporary file including the 'includedSrcFiles' followed by the process source
	 * @return the temporary file
	 * @throws IOException 
	 */
	File includeSrcWithProcessSrc(String processSrcFileName) throws IOException {
		// Kept in src/ so the quoted include of the process source resolves next to it.
		File tmpFile = new File("src/_tmp_"+processSrcFileName);
		PrintStream ps = new PrintStream(tmpFile);
		
		for(String includeFile :this.includedSrcFiles){
			ps.println("#include \""+includeFile+"\"");
		}
		ps.println("#include \""+processSrcFileName+"\"");
		ps.close();
		return tmpFile;
		
	}
	
}
