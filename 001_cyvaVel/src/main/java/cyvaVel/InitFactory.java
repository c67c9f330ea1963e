/*
 * Builds and wires the BIP system model. Static helpers place component instances in the first
 * compound type of a system module, taking their atom types from a library module, and join them
 * with named connectors. Most init methods first look up an instance by name and return it if
 * found, so repeated calls with one name share one instance. initFifo, initFifo2,
 * initBusVlinkInterface, initBusVlink, initBusWrite and initBusRead create without any lookup.
 * Integer parameters are appended to a component's actual data in a fixed order, connector helpers
 * likewise reuse a connector of the same name, and port helpers match ports by substrings of their
 * names. The id counters and the core list used for parameters are static fields of Initializer.
 */
package cyvaVel;

import java.util.Iterator;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.ExpressionsFactoryImpl;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.InteractionsFactory;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

public class InitFactory {
/* ***************************************************************************************************** */
	
	public static Component initProcess(Process p, Module module ){
		// Searches the system's first compound for a subcomponent whose type name equals the
		// process's atom type name and returns the first hit, otherwise creates and adds one, so a
		// second call for the same atom type returns the instance the first call made.
		CompoundType ct = getFirstCompound(module);
		String atomTypeName = p.getAtomType().getName();
		Iterator itAtom = ct.getSubcomponent().iterator();
		
		while (itAtom.hasNext()) {
			Component cp = ((Component)itAtom.next());
			// Comparison is by type name, not instance name, so two processes with the same atom
			// type get the same component.
			if (cp.getType().getName().equals(atomTypeName)) {
				return cp;
			}
		}
		
		// The instance name is the first four characters of the process name, so a name shorter
		// than four characters throws StringIndexOutOfBoundsException. The type is the process's
		// atom type compared above.
		Component ncp = BipCreator.createComponentInstance(p.getName().substring(0,4), ct, p.getAtomType());
		
		// Adding the new instance to the subcomponent list is what lets the loop above find it on
		// a later call.
		ct.getSubcomponent().add(ncp);
		return ncp;
		
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initFifo(Module sysModule, Module libModule, SW_channel swCh, String typeName, String str_name){
		// No lookup by str_name precedes the creation, unlike initMem or initMemInterface; the
		// atom type is found by typeName in the library module.
		Component comp = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
		
		// add parameters
		IntegerLiteral arg1 = BipCreator.createIntegerLiteral(new Integer(swCh.getSize()));
		IntegerLiteral arg2 = BipCreator.createIntegerLiteral(new Integer(swCh.getMemIndex()));
		// The two arguments go in as channel size, then memory index; a channel of size 8 at index
		// 2 gives actual data [8, 2].
		comp.getActualData().add(arg1);
		comp.getActualData().add(arg2);
		
		return comp;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initFifo2(Module sysModule, Module libModule, SW_channel swCh, String typeName, String str_name){
		// Same as initFifo plus a third argument, the ID of the channel's memory, so a channel of
		// size 8 at index 2 in memory 1 gives actual data [8, 2, 1].
		Component comp = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
		
		// add parameters
		IntegerLiteral arg1 = BipCreator.createIntegerLiteral(new Integer(swCh.getSize()));
		IntegerLiteral arg2 = BipCreator.createIntegerLiteral(new Integer(swCh.getMemIndex()));
		// swCh.getMemory() must already be set, or this line throws NullPointerException.
		IntegerLiteral arg3 = BipCreator.createIntegerLiteral(new Integer(swCh.getMemory().getMemID()));
		comp.getActualData().add(arg1);
		comp.getActualData().add(arg2);
		comp.getActualData().add(arg3);
		
		return comp;
	}
	
/* ***************************************************************************************************** */	

	public static Component initBusVlinkInterface(Module sysModule, Module libModule, String typeName, String comp_name){
		// create an instance of the given component type declared in the library
		Component compBVlInter = BipCreator.createComponentInstance(comp_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));

		return compBVlInter;
	}
	
/* ***************************************************************************************************** */	
	
	public static Component initBusVlink(Module sysModule, Module libModule, BUS b, String typeName, String comp_name, int delay){
		// create an instance of the given component type declared in the library
		Component compBVl = BipCreator.createComponentInstance(comp_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
		
		//add delay to the argument list
		IntegerLiteral arg = BipCreator.createIntegerLiteral(new Integer(delay));
		// The delay is the only actual parameter added, e.g. a delay of 5 gives actual data [5].
		compBVl.getActualData().add(arg);
		
		return compBVl;
	}
	
/* ***************************************************************************************************** */	
	
	public static Component initBusWrite(Module M, Module Mlib, String str_name, int delay){
		// Looks in the library module's first compound for an instance whose type is named exactly
		// "bus_write" and reuses that type for the new component; with no such instance it returns
		// null and Initializer.st_iw is not advanced.
		CompoundType ct = getFirstCompound(Mlib);
		Iterator itAtom = ct.getSubcomponent().iterator();
		
		while (itAtom.hasNext()) {
			Component cp = ((Component)itAtom.next());
			if (cp.getType().getName().equals("bus_write")) {
				
				// The new component goes into the system module's compound, not into the library
				// compound the template came from.
				CompoundType nct = getFirstCompound(M);
				
				Component ncp = InteractionsFactory.eINSTANCE.createComponent();
				ncp.setName(str_name);
				ncp.setType(cp.getType());
				
				// Actual data order is the delay first, then a write id.
				IntegerLiteral delayArg= ExpressionsFactoryImpl.eINSTANCE.createIntegerLiteral();
				delayArg.setIValue(delay);
				ncp.getActualData().add(delayArg);
				
				IntegerLiteral idArg= ExpressionsFactoryImpl.eINSTANCE.createIntegerLiteral();
				// Post-increment: if the counter is 3, this component gets id 3 and the next bus
				// write gets 4, so ids follow call order.
				idArg.setIValue(Initializer.st_iw++);
				ncp.getActualData().add(idArg);
				
				nct.getSubcomponent().add(ncp);
				
				return ncp;
				
			}
		}
		
		
		return null;
	}
	
	
/* ***************************************************************************************************** */	
	
	public static Component initBusRead(Module M, Module Mlib, String str_name, int delay){
		// Mirror of initBusWrite for the type named "bus_read". Ids come from the separate counter
		// Initializer.st_ir, so read and write ids are numbered independently.
		CompoundType ct = getFirstCompound(Mlib);
		Iterator itAtom = ct.getSubcomponent().iterator();
		
		while (itAtom.hasNext()) {
			Component cp = ((Component)itAtom.next());
			if (cp.getType().getName().equals("bus_read")) {
				
				CompoundType nct = getFirstCompound(M);
				
				Component ncp = InteractionsFactory.eINSTANCE.createComponent();
				ncp.setName(str_name);
				ncp.setType(cp.getType());
				
				IntegerLiteral delayArg= ExpressionsFactoryImpl.eINSTANCE.createIntegerLiteral();
				delayArg.setIValue(delay);
				ncp.getActualData().add(delayArg);
				
				IntegerLiteral idArg= ExpressionsFactoryImpl.eINSTANCE.createIntegerLiteral();
				idArg.setIValue(Initializer.st_ir++);
				ncp.getActualData().add(idArg);
				
				nct.getSubcomponent().add(ncp);
				
				return ncp;
				
			}
		}
		
		
		return null;
	}
	

/* ***************************************************************************************************** */	
	
	public static Component initMemInterface(Module sysModule, Module libModule, String typeName, String comp_name){
		// reuse an existing instance or create one of the given component type declared in the library
		Component compMemInter = BipUtil.getComponentInstance(getFirstCompound(sysModule), comp_name);
		// The library atom type is looked up only when no instance named comp_name exists yet.
		if (compMemInter == null)
			compMemInter = BipCreator.createComponentInstance(comp_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));

		return compMemInter;
	}
	
/* ***************************************************************************************************** */	
	
	public static Component initMem(Module module, Module libModule, Memory mem, String libComponentType){
		// The memory's name serves as both lookup key and instance name, so each memory name is
		// instantiated once.
		Component compMem = BipUtil.getComponentInstance(getFirstCompound(module), mem.getMemName());
		if (compMem == null){
			compMem = BipCreator.createComponentInstance(mem.getMemName(), getFirstCompound(module),	BipUtil.getAtomTypeDefinition(libComponentType, libModule));
			
			// Parameters are added only on creation: buffer size, which is the sum of the channel
			// sizes passed to AddSWChannel, then cycles. Channels of sizes 4 and 6 give [10,
			// cycles]; channels added after the first call do not change an existing instance.
			IntegerLiteral arg1 = BipCreator.createIntegerLiteral(new Integer (mem.getMem_buffer_size()));
			IntegerLiteral arg2 = BipCreator.createIntegerLiteral(new Integer (mem.getCycles()));
			
			compMem.getActualData().add(arg1);
			compMem.getActualData().add(arg2);
		}
		return compMem;
	}
	
/* ***************************************************************************************************** */
	
	public static Component initGlobalObserver(Module sysModule, Module libModule, String name){
		// Get-or-create keyed on name, with the library type fixed as "global_Observer".
		Component glOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), name);
		if (glOb == null){
			glOb = BipCreator.createComponentInstance(name, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_Observer", libModule));
		}
		return glOb;
	}
	
/* ***************************************************************************************************** */
	
	public static Component initCoreScheduler(Module m, Module libModule, String str_name, String libCoreAtomType){
		// Get-or-create keyed on str_name; the core's atom type name is chosen by the caller.
		Component compCore = BipUtil.getComponentInstance(getFirstCompound(m), str_name);
		if (compCore == null){
			compCore = BipCreator.createComponentInstance(str_name, getFirstCompound(m), BipUtil.getAtomTypeDefinition(libCoreAtomType, libModule));
		} 
		return compCore;
	}
	
/* ***************************************************************************************************** */
	
	public static Component initBusScheduler(Module sysModule, Module libModule, String str_name){
		// Get-or-create keyed on str_name, with the type fixed as "busScheduler".
		Component compBusSched = BipUtil.getComponentInstance(getFirstCompound(sysModule), str_name);
		if (compBusSched == null){
			compBusSched = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition("busScheduler", libModule));
		}
		return compBusSched;
	}
	
/* ***************************************************************************************************** */
	
	public static Component initProcessorCompOb(Module sysModule, Module libModule, Core core){
		// Instance name is the core name plus "CompObserver", e.g. core "P0" gives
		// "P0CompObserver", so repeated calls for one core look up the same name.
		String instanceName = core.getCoreName()+"CompObserver";
		Component compOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (compOb == null){
			compOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("processor_Computation_Observer", libModule));
			//add core id to the list of parameters
			IntegerLiteral arg1 = BipCreator.createIntegerLiteral(new Integer (Initializer.corelist.indexOf(core)));
			compOb.getActualData().add(arg1);
		}
		return compOb;
	}
	
/* ***************************************************************************************************** */
	
	public static Component initProcessorIdleOb(Module sysModule, Module libModule, Core core){
		// Same pattern as initProcessorCompOb, with suffix "IdleObserver" and type
		// processor_IdleTime_Observer.
		String instanceName = core.getCoreName()+"IdleObserver";
		Component compOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (compOb == null){
			compOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("processor_IdleTime_Observer", libModule));
			IntegerLiteral arg1 = BipCreator.createIntegerLiteral(new Integer (Initializer.corelist.indexOf(core)));
			compOb.getActualData().add(arg1);
		}
		return compOb;
	}
	
	
/* ***************************************************************************************************** */

	public static Component initGlobalCompOb(Module sysModule, Module libModule){
		// A fixed instance name means every caller looks up the same global computation observer.
		String instanceName = "GlobalCompObserver";
		Component compOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (compOb == null){
			compOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_Computation_Observer", libModule));
		}
		return compOb;
	}
	
	
/* ***************************************************************************************************** */

	public static Component initGlobalCommOb(Module sysModule, Module libModule){
		// Fixed name, so every caller looks up the same global communication observer.
		String instanceName = "GlobalCommObserver";
		Component commOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (commOb == null){
			commOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_Communication_Observer", libModule));
		}
		return commOb;
	}
	
	
/* ***************************************************************************************************** */

	public static Component initGlobalBusLatencyOb(Module sysModule, Module libModule){
		// Fixed name, so every caller looks up the same bus latency observer.
		String instanceName = "GlobalBusLatObserver";
		Component blOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (blOb == null){
			blOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_BusLatency_Observer", libModule));
		}
		return blOb;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initGlobalMemLatencyOb(Module sysModule, Module libModule){
		// Fixed name, so every caller looks up the same memory latency observer.
		String instanceName = "GlobalMemLatObserver";
		Component mlOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (mlOb == null){
			mlOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_MemLatency_Observer", libModule));
		}
		return mlOb;
	}
	
	
/* ***************************************************************************************************** */
	
    public static Component initGlobalMemDelayOb(Module sysModule, Module libModule){
    	// Fixed name, so every caller looks up the same memory delay observer.
    	String instanceName = "GlobalMemDelObserver";
		Component mDOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), instanceName);
		if (mDOb == null){
	    	mDOb = BipCreator.createComponentInstance(instanceName, getFirstCompound(sysModule),BipUtil.getAtomTypeDefinition("global_MemDelay_Observer", libModule));
		}
		return mDOb;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initProcBusLatObserver(Module sysModule, Module libModule, String typeName, String str_name, Core core){
		// Unlike the global observers, name and type come from the caller; the core's index in
		// Initializer.corelist is the only parameter, added on creation.
		Component procBlOb = BipUtil.getComponentInstance(getFirstCompound(sysModule),str_name);
		if (procBlOb== null){
			procBlOb = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
			IntegerLiteral arg = BipCreator.createIntegerLiteral(new Integer(Initializer.corelist.indexOf(core)));
			procBlOb.getActualData().add(arg);
		}
		return procBlOb;
	}
	
	
/* ***************************************************************************************************** */
	
	
	public static Component initProcMemLatObserver(Module sysModule, Module libModule, String typeName, String str_name, Core core){
		// Same get-or-create as initProcBusLatObserver, with the core index as the only parameter.
		Component procMlOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), str_name);
		if (procMlOb== null){
			procMlOb = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
			IntegerLiteral arg = BipCreator.createIntegerLiteral(new Integer(Initializer.corelist.indexOf(core)));
			procMlOb.getActualData().add(arg);
		}
		return procMlOb;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initProcMemDelObserver(Module sysModule, Module libModule, String typeName, String str_name, Core core){
		// Same get-or-create as initProcBusLatObserver, with the core index as the only parameter.
		Component procMDOb = BipUtil.getComponentInstance(getFirstCompound(sysModule), str_name);
		if (procMDOb== null){
			procMDOb = BipCreator.createComponentInstance(str_name, getFirstCompound(sysModule), BipUtil.getAtomTypeDefinition(typeName, libModule));
			IntegerLiteral arg = BipCreator.createIntegerLiteral(new Integer(Initializer.corelist.indexOf(core)));
			procMDOb.getActualData().add(arg);
		}
		return procMDOb;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Component initSWChannel(SW_channel swc, Module bipSWModel, Module bipAuxModel){
		// Matches the instance name exactly, the name an instance created below gets.
		CompoundType ct = getFirstCompound(bipSWModel);
		Iterator itAtom = ct.getSubcomponent().iterator();
		
		while (itAtom.hasNext()) {
			Component cp = ((Component)itAtom.next());
			if (cp.getName().equals(swc.getSWname())) {
				return cp;
			}
		}
		
		// The type is always "SWChannel" from the auxiliary module, and adding the instance to the
		// software model's compound lets the search above find it next time.
		Component ncp = BipCreator.createComponentInstance(swc.getSWname(), ct, BipUtil.getAtomTypeDefinition("SWChannel", bipAuxModel));
		
		ct.getSubcomponent().add(ncp);
		return ncp;
		
		
	}
	
	
/* ***************************************************************************************************** */
	
	
	public static CompoundType getFirstCompound(Module system) {

		// Returns the first CompoundType in the module's type list in iteration order, so any
		// later compound is never returned; returns null when the module has none.
		for (Iterator iterator = system.getBipType().iterator(); iterator
				.hasNext();) {
			Object o = iterator.next();
			if (o instanceof CompoundType) {
				return (CompoundType) o;
			}
		}
		return null;
	}
	
	
/* ***************************************************************************************************** */
	
	public static Connector CreateDualConnector(Component originC, Connector targetC, String originP, String targetP, ConnectorType ct, String connName){
		// If a connector of this name already exists in the origin's compound, it is returned as
		// is and its ports are not checked, so each connection needs its own name.
		Connector conn = BipUtil.getConnectorInstance(originC.getCompoundType(), connName);
		if (conn!= null) return conn;
		
		// Slot 0 holds the origin and slot 1 the target; the array positions, not the order of the
		// statements, set the order passed to createConnector.
		ActualPortParameter[] actualPortParameters = new ActualPortParameter[2];
		// target: targetC
		InnerPortReference iprTarget = BipCreator.createInnerPortReferenceUnbounded(targetC.getType().getPort(), targetC);
		actualPortParameters[1] = iprTarget;
		// origin: originC
		InnerPortReference iprOrigin = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(originC.getType(), originP), originC);
		actualPortParameters[0] = iprOrigin;
		// The connector goes into originC.getCompoundType(), the same compound searched for an
		// existing name.
		return BipCreator.createConnector(ct, originC.getCompoundType(), connName, actualPortParameters);
	}
	
/* ***************************************************************************************************** */
	
	public static Connector CreateDualConnector(Component originC, Component targetC, ujf.verimag.bip.Core.Behaviors.Port originP, ujf.verimag.bip.Core.Behaviors.Port targetP, ConnectorType ct, String connName){
		// Port objects are given directly, so no name lookup happens; the rest matches the string
		// version.
		Connector conn = BipUtil.getConnectorInstance(originC.getCompoundType(), connName);
		if (conn!= null) return conn;
		
		ActualPortParameter[] actualPortParameters = new ActualPortParameter[2];
		// target: targetC
		InnerPortReference iprTarget = BipCreator.createInnerPortReferenceUnbounded(targetP, targetC);
		actualPortParameters[1] = iprTarget;
		// origin: originC
		InnerPortReference iprOrigin = BipCreator.createInnerPortReferenceUnbounded(originP, originC);
		actualPortParameters[0] = iprOrigin;
		return BipCreator.createConnector(ct, originC.getCompoundType(), connName, actualPortParameters);
	}
	
/* ***************************************************************************************************** */
	
	public static Connector createBinaryConnector(Component originC, Component targetC, String originP, String targetP, ConnectorType ct, String connName){
		// Both ends are resolved by port name on each component's type, origin in slot 0 and
		// target in slot 1.
		Connector conn = BipUtil.getConnectorInstance(originC.getCompoundType(), connName);
		if (conn!= null) return conn;
		
		ActualPortParameter[] actualPortParameters = new ActualPortParameter[2];
		// target: targetC
		InnerPortReference iprTarget = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(targetC.getType(), targetP), targetC);
		actualPortParameters[1] = iprTarget;
		// origin: originC
		InnerPortReference iprOrigin = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(originC.getType(), originP), originC);
		actualPortParameters[0] = iprOrigin;
		return BipCreator.createConnector(ct, originC.getCompoundType(), connName, actualPortParameters);
	}
	
/* ***************************************************************************************************** */
	
	public static Connector CreateDualConnector(Connector originC, Connector targetC, ConnectorType ct, String connName){
		// Both ends take the port list of each connector's type; the compound is taken from the
		// origin connector.
		Connector conn = BipUtil.getConnectorInstance(originC.getCompoundType(), connName);
		if (conn!= null) return conn;
		
		ActualPortParameter[] actualPortParameters = new ActualPortParameter[2];
		// target: targetC
		InnerPortReference iprTarget = BipCreator.createInnerPortReferenceUnbounded(targetC.getType().getPort(), targetC);
		actualPortParameters[1] = iprTarget;
		// origin: originC
		InnerPortReference iprOrigin = BipCreator.createInnerPortReferenceUnbounded(originC.getType().getPort(), originC);
		actualPortParameters[0] = iprOrigin;
		return BipCreator.createConnector(ct, originC.getCompoundType(), connName, actualPortParameters);
	}
	
/* ***************************************************************************************************** */
	
	public static Connector CreateTripleConnector(Component part1, Component part2, Component part3, String port1, String port2, String port3, ConnectorType connTrType, String connName){
		// The three ends sit in slots 0, 1 and 2, matching part1..part3 and port1..port3; part1's
		// compound is both searched for the name and given the new connector.
		Connector conn = BipUtil.getConnectorInstance(part1.getCompoundType(), connName);
		if (conn!= null) return conn;
		//TRI connector
		ActualPortParameter[] actualPortParameters = new ActualPortParameter[3];
		
		InnerPortReference iprPart3 = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(part3.getType(), port3), part3);
		actualPortParameters[2] = iprPart3;
		InnerPortReference iprPart2 = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(part2.getType(), port2), part2);
		actualPortParameters[1] = iprPart2;
		InnerPortReference iprPart1 = BipCreator.createInnerPortReferenceUnbounded(BipUtil.getPort(part1.getType(), port1), part1);
		actualPortParameters[0] = iprPart1;
		return BipCreator.createConnector(connTrType, part1.getCompoundType(), connName, actualPortParameters);
	}
	
/* ***************************************************************************************************** */
	
	public static ujf.verimag.bip.Core.Behaviors.Port getPortFromComponentContainsName(Component cp, String name){
		// Substring match: returns the first port of the component's type whose name contains
		// name, in port-list order, or null. For example, "read" matches both "bus_read" and
		// "read_done", whichever comes first.
		Iterator itPort =cp.getType().getPort().iterator();
		
		while (itPort.hasNext()) {
			ujf.verimag.bip.Core.Behaviors.Port p = ((ujf.verimag.bip.Core.Behaviors.Port)itPort.next());
			if (p.getName().contains(name)){
				return p;
			}
		}
		
		return null;
		
	}
	
	
/* ***************************************************************************************************** */

//port_m0_wait_n 
	public static ujf.verimag.bip.Core.Behaviors.Port getPortFromComponentContainsName(Component cp, String first, String second, String third){
		Iterator itPort =cp.getType().getPort().iterator();
		
		String s1 = null;
		String s2 = null;
		
		// If second already includes first, it is used as is; otherwise the lowercased first and
		// an underscore are put in front. For first "M0", second "wait" and third "n", s1 is
		// "m0_wait" and s2 is "n", so a port named "port_m0_wait_n" matches.
		if (second.contains(first)){
			s1 = second;
			s2 = third;
		}else{
			s1 = first.toLowerCase()+"_"+second;
			s2 = third;
		}
		
		
		while (itPort.hasNext()) {
			ujf.verimag.bip.Core.Behaviors.Port p = ((ujf.verimag.bip.Core.Behaviors.Port)itPort.next());
			
			// Because && binds tighter than ||, a port matches if it contains s1 and s2, or if it
			// contains second followed by first (e.g. "waitM0") and s2; the first match in port
			// order wins.
			if(p.getName().contains(s1) && p.getName().contains(s2) || 
					p.getName().contains(second+first) && p.getName().contains(s2))
				
				return p;
		}
		
		return null;

	}
	
	
/* ***************************************************************************************************** */
	
	public static ujf.verimag.bip.Core.Behaviors.Port getPortFromComponentContainsName(Component cp, String first, String second){
		// Runs two passes, first matching first case-sensitively, then matching it lowercased;
		// second is never lowercased. With first "M0" and second "read", a port "m0_read" fails
		// the first pass and matches in the second.
		Iterator itPort =cp.getType().getPort().iterator();
		
		while (itPort.hasNext()) {
			ujf.verimag.bip.Core.Behaviors.Port p = ((ujf.verimag.bip.Core.Behaviors.Port)itPort.next());
			if (p.getName().contains(first) && p.getName().contains(second)){
				return p;
			}
		}
		
		// A fresh iterator is needed because the first pass exhausted the old one.
		itPort =cp.getType().getPort().iterator();
		while (itPort.hasNext()) {
			ujf.verimag.bip.Core.Behaviors.Port p = ((ujf.verimag.bip.Core.Behaviors.Port)itPort.next());
			if (p.getName().contains(first.toLowerCase()) && p.getName().contains(second)){
				return p;
			}
		}
		
		return null;

	}
	
	
/* ***************************************************************************************************** */
	
	public static ComponentType getComponentType(Module module, String name){
		// Matches type names by substring, so "bus" would return the type of whichever bus_write
		// or bus_read instance comes first; returns null if no type name contains it.
		CompoundType ct = getFirstCompound(module);
		Iterator itAtom = ct.getSubcomponent().iterator();
		
		while (itAtom.hasNext()) {
			Component cp = ((Component)itAtom.next());
			if (cp.getType().getName().contains(name)) {
				return cp.getType();
			}
		}
		
		return null;
	}
	
	
}
