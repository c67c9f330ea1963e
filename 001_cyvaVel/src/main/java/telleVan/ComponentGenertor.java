/*
 * Writes one C file, named after the instance plus ".c", for a single atomic BIP component
 * instance. The constructor runs the whole job in a fixed order: it sets names, opens the file,
 * builds the port-to-queue-handle map, writes the file, then closes it. The file holds includes,
 * control-location #defines, extern queue handles and opaque code, followed by an execute
 * function. That function declares its state and local queue handles, runs the initialization
 * action, and then loops forever, switching on the control location. In each state, outgoing
 * transitions are tried as an if/else-if chain on their guards. A transition runs its action,
 * emits Q_PUSH or Q_POP code for exported send or receive ports, and sets the next location.
 */
package telleVan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ujf.verimag.bip.Core.Behaviors.AbstractTransition;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.PartElementReference;
import ujf.verimag.bip.Core.Interactions.impl.InnerPortReferenceImpl;
import ujf.verimag.bip.Core.Modules.Declaration;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.metamodelAPI.BipUtil;

public class ComponentGenertor {
	private Component compInstance;
	private AtomType compType;
	private CompoundType compContainer;
	/**
	 * Maps a port name to its handle name by replacing "DOL" with "Q", so "DOL_write_1" becomes
	 * "Q_write_1". This matches the local handle names that defineSendRecvQHandles declares with
	 * the same replacement.
	 */
	private Map<String,String> mapPortString = new HashMap<String,String>();
	private FileOutputStream outC;
	private PrintStream cFile;
	private String fileName = "";
	private String CfileName = "";
	private String outputpath;	
	private String executeFunName = "";
	
	/**
	 * The order matters. Names must exist before the file is opened, and the file must be open and
	 * mapPortString filled before CfileGen writes anything.
	 */
	ComponentGenertor(Component component, String outputpath){
		this.compInstance = component;
		this.compType = (AtomType) component.getType();
		this.compContainer = component.getCompoundType();
		this.outputpath = outputpath;	
		setfileName();
		setFunName();
		setInitializeFiles();		
		setMapPortString();
		CfileGen();
		terminate();	
	}

	private void setMapPortString(){
		for (Port port : compType.getPort()){
			String portName =  port.getName();
			String mapName = portName.replace("DOL", "Q");
			mapPortString.put(portName, mapName);
		}
	
	}
	private void setfileName(){
		this.fileName = compInstance.getName();
		this.CfileName = fileName + ".c";
	}
	
	private void setFunName(){
		this.executeFunName = compInstance.getName() + "_execute";
	}
	
	private void setInitializeFiles(){
		try {
			// outputpath is joined directly, so it must end with a separator. If opening fails,
			// a message is printed and the cause is thrown on.
			this.outC = new FileOutputStream(outputpath + CfileName);
			this.cFile = new PrintStream(this.outC);
		} catch (Exception E) {
			System.out.println("Error SM code generator - generating file");
			throw new RuntimeException(E);
		}
	}
	
/**
 * create C code for each atomic component instance      
 */
	private void CfileGen(){
		// The state #defines come before the execute function because its switch cases and initial
		// value use those names.
		includeHeaders();
		defineCtrlLocs();	
		declareExternSendRecvQHandles();
		declareOpaqueNonHeader();
		executeFunction();
	}
	/**
	 * definition of execute function <FILENAME>_execute 
	 */
	private void executeFunction() {
		cFile.println("/*** definition of process execute function ***/");
		// Produces a header such as "void* P_ins_execute(int size, void* address) {", which opens
		// the body the following calls fill in.
		List<String> DataParameters = CGenerator.genParameter(compType.getDataParameter());
		cFile.println(CGenerator.genFunction(executeFunName, "void*", DataParameters));
		// The control location is declared first, then header opaque code, variables, NPL scratch
		// variables and queue handles, all ahead of the initialization action and the loop.
		initCtrlLoc();
		declareOpaqueHeaders();
		declareVariables();
		declareSpecialVariables();
		defineSendRecvQHandles();
		initialize();
		whilefunction();
	}

	private void initialize() {
		PetriNet behav = (PetriNet) compType.getBehavior();
		// The initialization action is printed once, before the while loop, so it runs a single
		// time per call.
		CGenerator.generateAction(behav.getInitialization(), cFile);

	}

	/**
	 * Each state gets a case ending in break. A control location that matches no state reaches the
	 * default branch and returns 0.
	 */
	private void whilefunction() {
		cFile.println("  while(1) {");
		cFile.println(CGenerator.Indent(2) + "switch(" + Configuration.bipCtrlLocName + ") {");
		PetriNet behav = (PetriNet) compType.getBehavior();
		for (State state : behav.getState()) {
			cFile.println(CGenerator.Indent(3) + "case " + state.getName() + " : {");
			genStateBehavior(state);
			cFile.println(CGenerator.Indent(4) + "break ;");
			cFile.println(CGenerator.Indent(3) + "}");
		}
		cFile.println(CGenerator.Indent(2) + "default: return 0;");
		cFile.println(CGenerator.Indent(2) + "}");
		cFile.println(CGenerator.Indent(1) + "}");
		cFile.println(CGenerator.Indent(1) + "return 0;");
		cFile.println("}");

	}

	/**
	 * Transitions are tested in the order of getOutgoing, and only the first whose guard holds
	 * fires in a pass; a missing guard prints "true". A state with no outgoing transitions emits
	 * no if block.
	 */
	private void genStateBehavior(State state) {
		PortDefinition pd;
		boolean first = true;
		for (AbstractTransition transition : state.getOutgoing()) {
			if(first){
				cFile.print(CGenerator.Indent(4) + "if(");
				first = false;
			}else{
				cFile.print(CGenerator.Indent(4) + "else if(");
			}
			if ((transition.getGuard() != null)) {
				CGenerator.generateExpression(transition.getGuard(), cFile, true);
			} else {
				cFile.print("true");
			}
			cFile.println(") {");
			CGenerator.generateAction(transition.getAction(), cFile);
			
			  // NB: we assume 'transition.getTrigger()' is of type
			  // PortDefinitionReference
			  // (i.e., the transition is within an atom)
			  // We also assume all exported actions are Send/Recv
			  // operations (internal makeup of a component is not
			  // needed here)
			  
			pd = ((PortDefinitionReference)transition.getTrigger()).getTarget();
			// Only ports exported by the atom get queue code. For example, an exported
			// "DOL_write_1" becomes a Q_PUSH on Q_write_1 using the address and size parameters.
			if (BipUtil.IsExported(pd, compType)) {
			  if (Configuration.isSendPort(pd)) {
			    for (String str: Configuration.getSendData(mapPortString.get(pd.getName())))
			      cFile.println(CGenerator.Indent(5) + str);
			  } else if (Configuration.isRecvPort(pd)) {
			    for (String str: Configuration.getRecvData(mapPortString.get(pd.getName())))
			      cFile.println(CGenerator.Indent(5) + str);
			  } else {
			    System.err.println("export port should start by either " +
					       Configuration.recvIdentifier + " or " +
					       Configuration.sendIdentifier);
			  }
			}
			
			// The next control location is the first destination of the transition; Indent(0) adds
			// nothing.
			cFile.println(CGenerator.Indent(5) + CGenerator.Indent(0) + Configuration.bipCtrlLocName + "="
					+ ((Transition) transition).getDestination().get(0).getName() + " ;");
			cFile.println(CGenerator.Indent(4) + "}");
		}
		// In states whose name contains DETACH, a return is emitted after the transition
		// blocks, ending the execute function.
		if(state.getName().contains("DETACH")){
			cFile.println(CGenerator.Indent(4) + "/*** return from this function ***/");
			cFile.println(CGenerator.Indent(4) + "return 0;");
		}

	}

	/**
	 * Header opaque code is printed verbatim inside the execute function body.
	 */
	private void declareOpaqueHeaders(){
		cFile.println("  /*** opaque C code (Header part), if any ***/");
		for(Declaration decl : compType.getDeclaration()) {
			if(decl instanceof OpaqueElement) {
				OpaqueElement op = (OpaqueElement) decl;
				if(op.isIsHeader()){
				cFile.println(op.getBody());
				}
			}
		}	
	}

	/**
	 * Non-header opaque code goes at file scope, with each "<TypeName>::" replaced by a space. For
	 * a type T, "void T::f()" becomes "void  f()".
	 */
	private void declareOpaqueNonHeader(){
		cFile.println("/*** opaque C code (Non-header part), if any ***/");
		for(Declaration decl : compType.getDeclaration()) {
			if(decl instanceof OpaqueElement) {
				OpaqueElement op = (OpaqueElement) decl;
				if(!op.isIsHeader()){
					String code = op.getBody();				
					code = code.replace(compType.getName()+"::", " ");

					cFile.println(code);
				}
			}
		}	

	}

	/**
	 * Uses the first initial state, giving for example "  int BIP_CTRL_LOC = S0;".
	 */
	private void initCtrlLoc(){
		PetriNet behav = (PetriNet) compType.getBehavior(); 
		cFile.println("  /*** initialize control location ***/");
		String intializeStates = 
				CGenerator.genDeclareVariable(Configuration.bipCtrlLocType, Configuration.bipCtrlLocName, behav.getInitialState().get(0).getName());
		cFile.println(intializeStates );
	}

	private void declareVariables(){
		cFile.println("  /*** declaration of process variables, if any ***/");
		for(Variable variable : compType.getVariable()){
			// Variables with an initial value get it generated inline through the expression
			// generator.
			cFile.print(CGenerator.INDENTATION + BipUtil.getStringDataType(variable.getType())+" "+variable.getName());
			if(variable.getInitialValue() != null){
				cFile.print(" = ");
				CGenerator.generateExpression(variable.getInitialValue(), cFile, true);
			}
			cFile.println(" ;");

		}
	}

	private void declareSpecialVariables(){
		cFile.println("\n");
		cFile.println("  /*** auxilliary NPL variables ***/");
		// These provide status and tmp_segment, which the send and receive snippets from
		// Configuration assign.
		for (String str : Configuration.NPLVariables)
			cFile.println("  " + str);
		cFile.println("\n");
	}


	private void includeHeaders(){
		for (String str : Configuration.NPLIncludes)
			cFile.println("#include " + str);
		cFile.println("\n");
	}

	/**
	 * Each state is numbered by its index in the state list, so [S0,S1] gives "#define S0 0" and
	 * "#define S1 1".
	 */
	private void defineCtrlLocs() {
		cFile.println("/*** some minimal preprocessor hack to support 'bool' types ***/");
		cFile.println("#define bool  int");
		cFile.println("#define true  1");
		cFile.println("#define false 0");
		cFile.println("typedef void* voidPtr;");
		cFile.println("\n");

		cFile.println("/*** define control locations ***/");
		PetriNet behav = (PetriNet) compType.getBehavior(); 
		for (State state : behav.getState()){
			cFile.println("#define " + state.getName() + " " + behav.getState().indexOf(state) );
		}
		cFile.println("\n");
	}

	/**
	 * In each connector, the first actual port is taken as the sender and the second as the
	 * receiver. Connectors not involving this instance are skipped. If sender "A_ins" port
	 * "DOL_write_1" connects to "B_ins", the code in A gets "  q_handle_t Q_write_1 =
	 * q_handle_B;".
	 */
	private void defineSendRecvQHandles() {
		cFile.println("  /*** read/write queue handles  ***/");
		for (Connector conn : compContainer.getConnector()) {
			String qHandleStr = "q_handle_t ";

			assert conn.getActualPort().size() == 2;
			
			// NB: operation below are safe as connectors are binary only
			
			// 1st port
			InnerPortReferenceImpl portParam1 = (InnerPortReferenceImpl)conn.getActualPort().get(0);
			PartElementReference sendInstance = portParam1.getTargetInstance();
			String senderName = sendInstance.getTargetPart().getName(); // instance name (not type)
			Port sendPort = portParam1.getTargetPort();
			String sendPortName = sendPort.getName();    
			
			// 2nd port
			InnerPortReferenceImpl portParam2 = (InnerPortReferenceImpl)conn.getActualPort().get(1);
			PartElementReference recvInstance = portParam2.getTargetInstance();
			String receiverName = recvInstance.getTargetPart().getName(); // instance name (not type)
			Port recvPort = portParam2.getTargetPort();
			String recvPortName = recvPort.getName();    

			if (senderName.equals(this.compInstance.getName())) { // write
				qHandleStr += sendPortName.replace("DOL", "Q"); // port to queue handle name transformation
				qHandleStr += " = q_handle_" + receiverName.replace("_ins", "");
			} else if (receiverName.equals(this.compInstance.getName())) { // read
				qHandleStr += recvPortName.replace("DOL", "Q"); // port to queue handle name transformation
				qHandleStr += " = q_handle_" + senderName.replace("_ins", "");
			} else
				continue;
			cFile.print(CGenerator.INDENTATION + qHandleStr + ";\n");
		}
		cFile.print("\n");
	}

	/* Generate declaration of read/write queues handles */
	private void declareExternSendRecvQHandles() {
		cFile.println("/*** global read/write queue handles  ***/");
		for (Connector conn : compContainer.getConnector()) {
			String qHandleStr = "extern q_handle_t ";

			assert conn.getActualPort().size() == 2;
			
			// NB: operation below are safe as connectors are binary only
			
			// 1st port
			InnerPortReferenceImpl portParam1 = (InnerPortReferenceImpl)conn.getActualPort().get(0);
			PartElementReference sendInstance = portParam1.getTargetInstance();
			String senderName = sendInstance.getTargetPart().getName(); // instance name (not type)
			
			// 2nd port
			InnerPortReferenceImpl portParam2 = (InnerPortReferenceImpl)conn.getActualPort().get(1);
			PartElementReference recvInstance = portParam2.getTargetInstance();
			String receiverName = recvInstance.getTargetPart().getName(); // instance name (not type)
			
			if (senderName.equals(this.compInstance.getName())) { // write
				qHandleStr += "q_handle_" + receiverName.replace("_ins", ""); 
			} else if (receiverName.equals(this.compInstance.getName())) { // read
				qHandleStr += "q_handle_" + senderName.replace("_ins", "");
			} else
				continue;
			cFile.print(qHandleStr + " NPL_SHARED_ATTR;\n");
		}
		cFile.print("\n");
	}

	
	
	/**
	 * The PrintStream is closed before its underlying stream. A failure on the second close is
	 * printed and not rethrown.
	 */
	public void terminate() {
		cFile.close();
		try {
			outC.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("finished C(NPL) generation for process: \""
			+ compInstance.getName()+ "\"");
		}
}
