package cyvaVel;

import ZalsaVan.SW2System;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.EList;

import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.Behavior;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

/**
 * Rewrites process atom types in place so that read and write primitives synchronize through ports
 * and, with a core scheduler, execution is scheduled through acquire, release, send-delay and next
 * ports.
 */
public class Transteps {

	/**
	 * Shared by every call and never reset, so intermediate state names stay unique across all
	 * atom types.
	 */
	private static int newStateSuffix = 0;
	/**
	 * Process class modification: primitives synchronization support 
	 * and proper scheduling of the Execution port with a Communication port
	 * 
	 * @param processList
	 * @param model
	 * @param libModel
	 */
	public static void TransSequence(List<Process> processList, Module model, Module libModel) {
		// libModel must be a Package, or the cast fails.
		model.getUsedPackage().add((ujf.verimag.bip.Core.Modules.Package) libModel);
		modifyProcessClass(processList, model);
	}	

	/*
	 * Divides processes in their atomic behaviours in order to
	 * synchronize them with other processes on ports. All the calls
	 * are then external.
	 */
	private static void modifyProcessClass(List<Process> processList, Module bipSWModel) {
		// Several processes can share one atom type; each type is rewritten only once.
		List<AtomType> atomTypeProcessList = new LinkedList<AtomType>();
		for(Process p: processList){
			AtomType at =p.getAtomType();
			if(atomTypeProcessList.contains(at)){
				continue;
			}
			atomTypeProcessList.add(at);
			// Tags are case sensitive: lowercase for existing call/return ports, capitalized for
			// ports that are still single.
			if(!hasAtomicPrimitives(at)){
				modifyProcessPrimitives(bipSWModel, at, "read");
				modifyProcessPrimitives(bipSWModel, at, "write");
			}
			else{
				breakProcessAtomicity(bipSWModel, at, "Read");
				breakProcessAtomicity(bipSWModel, at, "Write");
			}
			// Runs once per distinct atom type, with the first process that carries it.
			if(Initializer.hasCoreScheduler){
				addScheduleExPorts(p,bipSWModel);
			}
		}
	}
	/**
	 * Adds the ports which will schedule the execution of the compute delay.
	 * 
	 * @param p
	 * @param bipSWModel
	 */
	private static void addScheduleExPorts(Process p,Module bipSWModel){
		AtomType at =p.getAtomType();
		String portName1="acq";
		String portName2="rel";
		String portName3="sendD";
		String portName4="next";
		PortType ptSend=findPortTypeMod(SW2System.libSystemModel, "SPort");
		Module m=null;
		// With split files the new "Port" type is created in that process's own package.
		if(SW2System.splitIntoFiles){
			m = p.pack;
		}
		else{
			m = bipSWModel;
		}
		PortType ptSimple=BipCreator.createPortType("Port", m);
	
		PortDefinition pdAcq=BipCreator.createPortDefinition(ptSimple, portName1, at);
		PortDefinition pdRel=BipCreator.createPortDefinition(ptSimple, portName2, at);
		PortDefinition pdSendD=BipCreator.createPortDefinition(ptSend, portName3, at);
		PortDefinition pdNext=BipCreator.createPortDefinition(ptSimple, portName4, at);		

		/*
		 * Initialize the compDelay int variable
		 */
		
		OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode("compDelay = 0;\n");
		Action initAction=((PetriNet)at.getBehavior()).getInitialization();
		if (initAction ==null){
			((PetriNet)at.getBehavior()).setInitialization(opEl);
		}else{
			// compDelay = 0 is put first so it runs before the existing initialization.
			if(initAction instanceof CompositeAction){
				//the initialization is CompositeAction		
				((CompositeAction)initAction).getContent().add(0, opEl);
			}
			else{//the initialization is ActionLanguageElement
				CompositeAction cp=BipCreator.createCompositeAction(initAction);
				cp.getContent().add(0, opEl);
				((PetriNet)at.getBehavior()).setInitialization(cp);			
			}
		}
		/*
		 * setup the variable for the sendD port
		 */
		Variable v=null;
		// An existing compDelay is reused so the variable is not declared twice.
		for(Variable o:at.getVariable()){
			if(o.getName().equals("compDelay")){
				v=o;
				break;
			}
			
		}
		if(v!=null){// we found already the variable called compDelay
			pdSendD.getExposedVariable().add(v);
		}
		else{//no compDelay variable found, so create one
			v = BipCreator.createVariable(BipCreator.createDataType("int", bipSWModel), "compDelay", at, false, false);
			pdSendD.getExposedVariable().add(v);
		}
		
		BipCreator.exportPortDefinition(pdAcq,portName1);
		BipCreator.exportPortDefinition(pdRel,portName2);
		BipCreator.exportPortDefinition(pdSendD,portName3);
		BipCreator.exportPortDefinition(pdNext,portName4);
			
		modifyProcessBehavior(at, pdAcq,pdRel,pdSendD,pdNext);
	}

	

/**
 * Adds acq after the initial state, rel before the end, and sendD then next after every transition
 * that is not a call. The count is read once before any transition is created, so only the first
 * listSize positions are visited.
 */
private static void modifyProcessBehavior(AtomType process, PortDefinition pdAcq,PortDefinition pdRel,PortDefinition pdSendD, PortDefinition pdNext) {
	PetriNet pn = getPetriNet(process.getBehavior());
	EList<Transition> trList = pn.getTransition();
	boolean inExecutableCode =false;
	int listSize = trList.size();
	for (int i =0; i<listSize; i++){
		Transition tr = trList.get(i);
		assert(tr.getDestination().size() == 1);
		// Every trigger must be a PortDefinitionReference, or the cast fails.
		PortDefinitionReference pdr= (PortDefinitionReference) tr.getTrigger();
		String trName = pdr.getTarget().getName();
		// The first transition in the list is taken to be the one leaving the initial state.
		if (trList.indexOf(tr) == 0) {	
			//This is the transition that goes from the intial state to the first executable call. 
			//We need to add to the initial state an outgoing arc that leads to the execution of a new introduced transition leading to the acquired state.
			//and all the incoming transitions of the destination state that was originally the intial state will lead now to the acquired state.
			State origin= tr.getOrigin().get(0);
			State dest = tr.getDestination().get(0);
			
			String nAcqStateName = new String("initAcqState");
			State nAcqState = BipCreator.createState(process,nAcqStateName);
						
			Transition ntr = BipCreator.createTransition(pdAcq, null, origin, nAcqState, process);
			/*
			 * since now the first formal transition starts from the acquired state, we will add this new state as origin of the transition
			 * we also add this new state as incoming for the destination state
			 * meanwhile the outgoing and incoming lists still refer the old states
			 */
			/*
			 * set origin state removing old, and adding new one
			 * similar for destination state, the outgoing link from each state 
			 * will be updated related to the new states also
			 */
			tr.getOrigin().remove(origin);
			tr.getOrigin().add(nAcqState);
			origin.getOutgoing().remove(tr);
			origin.getOutgoing().add(ntr);
			nAcqState.getIncoming().add(ntr);
			nAcqState.getOutgoing().add(tr);
			inExecutableCode = true;
			//finally - the actual initial state from the latter step has to be set as destination for all incoming arcs towards it
			List<Transition> orTrList = new LinkedList<Transition>();

			// The list is copied because its entries are redirected in the loop. Afterwards origin
			// has no incoming arc, so acq fires only once. For example, a loop S0 -> S1 -> S0
			// becomes S0 -acq-> initAcqState -> S1 -> initAcqState.
			orTrList.addAll(origin.getIncoming());
			for(int k=0,orTrListSize = orTrList.size();k<orTrListSize;k++){
				Transition taf = orTrList.get(k);
				//modify all inputs of the new initial state
				taf.getDestination().remove(origin);
				taf.getDestination().add(nAcqState);
				nAcqState.getIncoming().add(taf);
			}
			origin.getIncoming().clear();		
			continue;
		}
		
		if (tr.getDestination().get(0).getName().contains("DETACH") || trName.contains("stop")){
			//the release transition we will orient to the last state that was previously between the release transition and the detach transition
			//we can also insert a state that unifies all release transitions' destination
			//into the same detach transition.
			State origin= tr.getOrigin().get(0);	
			State dest = tr.getDestination().get(0);
			String nRelStateName = new String("finalRelState");
			// Every detach or stop transition leads into this one shared state, so there is a
			// single rel transition.
			State nRelState = BipUtil.getState(pn,nRelStateName);
			if(nRelState==null){
				nRelState = BipCreator.createState(process,nRelStateName);
			}	
			Transition ntr = BipCreator.createTransition(pdRel, null, nRelState, dest, process);
			tr.getDestination().remove(dest);
			tr.getDestination().add(nRelState);
			//the detach transition should have the dest state updated
			dest.getIncoming().remove(tr);
			dest.getIncoming().add(ntr);
			nRelState.getIncoming().add(tr);
			nRelState.getOutgoing().add(ntr);
			continue;
		}		
		// Call transitions are left alone; only the steps after them get sendD and next.
		if (trName!=null && trName.contains("_call"))continue;
		/*
		 * if return transition we will insert two states between the destination and origin of it
		 * the sendD transition != return
		 * the next transitin != nothing
		 */
			State origin= tr.getOrigin().get(0);
			State dest = tr.getDestination().get(0);
			// The index keeps names unique when one origin has several transitions. For example,
			// origin "S2" at i=3 gives "S2SendDState3" and "S2NextState3".
			String nSendDStateName=new String(origin.getName()+"SendD"+"State"+i);
			State nSendDState = BipCreator.createState(process,nSendDStateName);
			
			String nNextStateName=new String(origin.getName()+"Next"+"State"+i);
			State nNextState = BipCreator.createState(process,nNextStateName);
			
			Transition sTr = BipCreator.createTransition(pdSendD, null, nSendDState, nNextState, process);
			// Once the sendD transition fires, its action resets compDelay to 0.
			OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode("compDelay = 0;\n");
			CompositeAction ca=BipCreator.createCompositeAction();
			sTr.setAction(ca);
			ca.getContent().add(opEl);
				

			Transition nTr = BipCreator.createTransition(pdNext, null, nNextState, dest, process);
			
			tr.getDestination().remove(dest);
			tr.getDestination().add(nSendDState);
			
			dest.getIncoming().remove(tr);
			dest.getIncoming().add(nTr);
			
			
			nSendDState.getIncoming().add(tr);
			nSendDState.getOutgoing().add(sTr);

			nNextState.getIncoming().add(sTr);
			nNextState.getOutgoing().add(nTr);	
	}
}  

	  public static PetriNet getPetriNet(Behavior behavior){
		  PetriNet petriNet=null;

		  if(behavior instanceof PetriNet){
			  petriNet=(PetriNet)behavior;
		  }
		  else{
			  System.out.println("\nERROR not PetriNet found\n");
			  // Exits the whole program with status 1 when the behavior is not a PetriNet.
			  System.exit(1);
		  }
		  return petriNet;
	   }
	  

	  
	  
	/**
	 * True when no port definition name contains "return", that is, when the primitives are not
	 * yet split into call and return.
	 */
	private static boolean hasAtomicPrimitives(AtomType at) {
		for (PortDefinition callPortDef: at.getPortDefinition()) {
			if (callPortDef.getName().contains("return")) return false;
		}
		return true;
	}
	
	/**
	 * Retypes call and return ports and their definitions to the library "ActPort". The return
	 * definition then exposes the call definition's variables. When several names match, the last
	 * one is used. Does nothing past the first loop if no call port matches.
	 */
	private static void modifyProcessPrimitives(Module module, AtomType at, String portTag) {
		PortType callPortType = null;
		int numChanges = 0;
		for (Port callPort: at.getPort()) {
			if (! callPort.getName().contains(portTag)) continue;
			if (! callPort.getName().contains("call")) continue;
			numChanges++; 
			//need to change port type to generic...
			callPortType = findPortTypeMod(SW2System.libSystemModel, "ActPort");
			callPort.setType(callPortType);
		}
		if (numChanges == 0) return;
		
		PortDefinition callPortDef = null;
		for (PortDefinition pdTmp: at.getPortDefinition()) {
			if (! pdTmp.getName().contains(portTag)) continue;
			if (! pdTmp.getName().contains("call")) continue;
			pdTmp.setType(findPortTypeMod(SW2System.libSystemModel, "ActPort"));
			callPortDef = pdTmp;
		}
		
		PortType returnPortType = null;
		for (Port returnPort: at.getPort()) {
			if (! returnPort.getName().contains(portTag)) continue;
			if (! returnPort.getName().contains("return")) continue;
			returnPortType = findPortTypeMod(SW2System.libSystemModel, "ActPort");
			returnPort.setType(returnPortType);
		}
		
		PortDefinition returnPortDef = null;
		for (PortDefinition pdTmp: at.getPortDefinition()) {
			if (! pdTmp.getName().contains(portTag)) continue;
			if (! pdTmp.getName().contains("return")) continue;
			pdTmp.setType(findPortTypeMod(SW2System.libSystemModel, "ActPort"));
			returnPortDef = pdTmp;
		}
		returnPortDef.getExposedVariable().addAll(callPortDef.getExposedVariable());
		BipCreator.exportPortDefinition(returnPortDef);
	}
	
	/**
	 * Appends "_call" to every matching port and definition, for example "Read" becomes
	 * "Read_call". It adds one "<base>_return" definition and splits each matching transition as
	 * origin -call-> new state -return-> destination. Definitions are renamed even when no port
	 * matches.
	 */
	private static void breakProcessAtomicity(Module module, AtomType at, String portTag) {
		PortType callPortType = null;
		String baseName = null;
		int numChanges = 0;
		for (Port callPort: at.getPort()) {
			if (! callPort.getName().contains(portTag)) continue;
			numChanges++;
			//need to change port type to generic...
			callPortType = findPortTypeMod(SW2System.libSystemModel, "ActPort");
			callPort.setType(callPortType);
			baseName = callPort.getName();
			callPort.setName(baseName+"_call");
		}
		for (PortDefinition callPortDef: at.getPortDefinition()) {
			if (! callPortDef.getName().contains(portTag)) continue;
			callPortDef.setName(callPortDef.getName()+"_call");
		}
		if (numChanges == 0) return;
		
		PortDefinition callPortDef = null;
		for (PortDefinition pdTmp: at.getPortDefinition()) {
			if (! pdTmp.getName().contains(portTag)) continue;
			if (! pdTmp.getName().contains("call")) continue;
			pdTmp.setType(findPortTypeMod(SW2System.libSystemModel, "ActPort"));
			callPortDef = pdTmp;
		}
		
		PortDefinition returnPort = BipCreator.createPortDefinitionAndExport(callPortType, baseName+"_return", callPortDef.getExposedVariable(), at);
		PetriNet petriNet = getPetriNet(at.getBehavior());
		
		// The count is read before return transitions are added, so only the first trListSize
		// positions are visited.
		int trListSize =petriNet.getTransition().size();
		for(int i =0 ;i<trListSize;i++){
			Transition tr = petriNet.getTransition().get(i);		
			PortDefinitionReference pdRef = (PortDefinitionReference)tr.getTrigger();
			String portName = pdRef.getTarget().getName();
			if (portName.contains(portTag)){
				State destState=tr.getDestination().get(0);
				destState.getIncoming().remove(tr);
				tr.getDestination().remove(destState);
				
				// For example, destination "ReadEnd" with counter 5 gives "ReadBegin_5".
				String interStateName = destState.getName().replace("End", "Begin")+"_"+(newStateSuffix++);
				State interState = BipCreator.createState(petriNet,interStateName);
				tr.getDestination().add(interState);
				interState.getIncoming().add(tr);
				
				Transition returnTransition = BipCreator.createTransition(returnPort, null,interState, destState, at);
				destState.getIncoming().add(returnTransition);
				interState.getOutgoing().add(returnTransition);
			}
		}
	}
	
	/**
	 * Matches the exact, case-sensitive name; returns null when no port type has it.
	 */
	private static PortType findPortTypeMod(Module sysModule, String typeName) {
		for(BipType bt: sysModule.getBipType()){
			if ((bt instanceof PortType) && bt.getName().equals(typeName)) {
				return (PortType)bt;
			}
		}
		return null;
	}
	
	public static BipType findBipTypeCom(Module sysModule, String typeName){
		//Only the connectors of the first compound are searched
		List<Connector> connectors = InitFactory.getFirstCompound(sysModule).getConnector();
		for(Connector connector: connectors) {
			if (connector.getType().getName().equals(typeName)) return connector.getType();
		}
		return null;
	}
}
