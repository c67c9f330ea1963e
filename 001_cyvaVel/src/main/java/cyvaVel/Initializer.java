/*
 * Builds a BIP system model inside the first compound type of sysModule from a list of processes
 * and the static bus, core and memory lists. It instantiates process, FIFO, bus, memory, scheduler
 * and observer components, wires them with connectors whose types come from libModule, and adds
 * priority rules. initSteps shapes the model from the has* switches, initStepsLim builds the full
 * timed variant and reads only hasIdleTimeModel, and initSteps2 and initSteps2Lim build a reduced
 * model that links FIFOs straight to memories. Each entry point first empties the compound's
 * connectors and its SWChannel subcomponents. The static fields carry state between calls, and
 * tick_id and prId keep counting so numbered connector and rule names do not repeat.
 */
package cyvaVel;

import ZalsaVan.SW2System;

import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

public class Initializer
{
	/**
	 * Buses and cores of the architecture, which the caller sets before any entry point runs. The
	 * code here never reassigns these lists. It does append in place to each bus's BUSel lists and
	 * to each core's bus and memory interface lists, so a second run on the same objects sees what
	 * the first run added.
	 */
	public static List<BUS>		buslist			= null;
	public static List<Core>	corelist		= null;

	/**
	 * Memory components gathered during the current run, in first-seen order. When a tick tree has
	 * only one memory, the tree code reads element 0 as that memory, so the list must be nonempty
	 * by the time the timing part runs.
	 */
	private static List<Component>				compoMemList			=	null;

	public static int
		st_ir			=	0,
		st_iw			=	0
	;

	/**
	 * Running counters for generated names. tick_id numbers connectors such as tick_, tock_,
	 * tickB_ and Sched, and prId numbers priority rules. Neither is ever reset, so a later run
	 * continues the sequence instead of reusing earlier names.
	 */
	private static int
		tick_id			=	0,
		prId			=	0
	;

	/**
	 * Switches read by initSteps to choose atom type variants and which subnetworks to build.
	 * initStepsLim consults only hasIdleTimeModel, and initSteps2 and initSteps2Lim read none of
	 * them.
	 */
	public static boolean
		hasIdleTimeModel		=	false,
		hasPerformanceModel		=	false,
		hasCoreScheduler		=	false,
		hasBUSScheduler			=	false,
		hasBusVirtualLinks  	=   false
	;
	
	/**
	 * Memories of the architecture. It is read by initSteps2, initSteps2Lim and
	 * createMemTimeConnectors2, and the first two store each memory's new component back into its
	 * memoryCompo field.
	 */
	public static LinkedList<Memory>		memList;

	/**
	 * Builds the configurable model. Components are made per process in pL order, then come
	 * control connectors, observers, the tick hierarchy and priority rules, in that fixed
	 * sequence. The priority steps at the end depend on connHighPriorList, connLowPriorList,
	 * connProcCommObList and connALL having been filled by every step before them.
	 */
	public static void initSteps(List<Process> pL, Module sysModule, Module libModule)
	{
		// The task begin and end are the processes that have only outgoing or only incoming SW
		// channels. createTaskSignal later gives their atom types signalBegin and signalEnd ports.
		AtomType 			taskBeginAtomType		=null, taskEndAtomType		=null;
		Component			taskBeginComponent		=null, taskEndComponent		=null;
		List<Component> 	observerList;
		// createPrioritiesOverTime gives each high-priority connector (memory requests, FIFO
		// acquire and release, bus scheduler links) a rule over every low-priority tick connector.
		// connALL collects every connector that the final loop ranks above tickMaster.
		List<Connector>		connHighPriorList	=new LinkedList<Connector>();
		List<Connector>		connLowPriorList	=new LinkedList<Connector>();
		List<Connector>		connProcCommObList	=new LinkedList<Connector>();
		List<Connector>		connALL				=new LinkedList<Connector>();

        // Reset on each run so that memories from an earlier run do not enter this run's tick
        // tree.
        compoMemList = new LinkedList<Component>();

        CompoundType	ct = InitFactory.getFirstCompound(sysModule);
        
        // Deleting from the end keeps the remaining indexes valid while the list shrinks. All
        // connectors are removed, but only subcomponents whose type name contains SWChannel are
        // dropped; subcomponents of other types stay in the compound.
        List<Connector>	lc = ct.getConnector();
        int lsize = lc.size();
        for(int i = lsize - 1; i >= 0; i--)
        	lc.remove(i);
        List<Component>	lco = ct.getSubcomponent();
        lsize = lco.size();
        for(int i = lsize - 1; i >= 0; i--)
        	if(lco.get(i).getType().getName().contains("SWChannel"))
        		lco.remove(i);
        
		// Connector types are looked up in libModule by name, so these strings must match the
		// library's declarations.
		ConnectorType connSGType = BipUtil.getConnectorType(libModule, "Signal_Connection");
		ConnectorType connActType = BipUtil.getConnectorType(libModule, "Act_Connection");
		ConnectorType connWRType = BipUtil.getConnectorType(libModule, "WR_Connection");
		ConnectorType connWRBType = BipUtil.getConnectorType(libModule, "WRB_Connection");
		ConnectorType connRDType = BipUtil.getConnectorType(libModule, "RD_Connection");
		ConnectorType connTickType = BipUtil.getConnectorType(libModule, "Time_Connection");
		ConnectorType connObType = BipUtil.getConnectorType(libModule, "Ob_Connection");
		ConnectorType connSType = BipUtil.getConnectorType(libModule, "Simple_Connection");
		ConnectorType connTripleType = BipUtil.getConnectorType(libModule, "Triple_Connection");
		
		
		// Library atom type names. The two blocks below may append _untimed to them, and the final
		// strings are passed to createControlConnectors, which finds the FIFOs by exact type name.
		String 	coreSchedulerlibAtomType = "coreScheduler", 
				fifoWrlibAtomType 		 = "fifo_write", 
				fifoRdlibAtomType 		 = "fifo_read", 
				memorylibAtomType 		 = "memory", 
				memInterWrlibAtomType    = "mem_Interface_Write", 
				memInterRdlibAtomType    = "mem_Interface_Read",
				busVlinkWrlibAtomType	 = "bus_Vlink_Write", 
				busVlinkRdlibAtomType 	 = "bus_Vlink_Read", 
				busInterWrlibAtomType 	 = "bus_Interface_Write",
				busInterRdlibAtomType 	 = "bus_Interface_Read"
		;


		// Without a performance model, memory, memory-interface and bus components use their
		// _untimed variants; for example memory becomes memory_untimed.
		if(false == hasPerformanceModel)
		{
			memorylibAtomType 		 = memorylibAtomType    	 + "_untimed";
			memInterWrlibAtomType    = memInterWrlibAtomType 	 + "_untimed";
			memInterRdlibAtomType	 = memInterRdlibAtomType 	 + "_untimed";
			busVlinkWrlibAtomType    = busVlinkWrlibAtomType 	 + "_untimed";
			busVlinkRdlibAtomType	 = busVlinkRdlibAtomType 	 + "_untimed";
			busInterWrlibAtomType	 = busInterWrlibAtomType 	 + "_untimed";
			busInterRdlibAtomType 	 = busInterRdlibAtomType 	 + "_untimed";
		}

		// The scheduler and FIFO types switch to _untimed only when there is neither a performance
		// model nor a core scheduler. A core scheduler on its own keeps the timed scheduler and
		// FIFO types.
		if(false == hasPerformanceModel && false == hasCoreScheduler)
		{
			coreSchedulerlibAtomType = coreSchedulerlibAtomType + "_untimed";
	 		fifoWrlibAtomType 		 = fifoWrlibAtomType 		+ "_untimed";
			fifoRdlibAtomType 		 = fifoRdlibAtomType		+ "_untimed";
		}


        // create processes, cores and FIFOs
		for(Process p : pL)
		{
			// The process component's name is the prefix of every connector name made for it
			// below.
			Component process = InitFactory.initProcess(p, sysModule);
			
			// FIFOs of this process only. After both port loops they are linked to the core's
			// scheduler on acquire and release.
			List<Component>	compFifoL = new LinkedList<Component>();
			
			
			Component coreScheduler = null;
			Connector processAcq = null,processRel =null,processSendD =null,processNext = null;
			
			// initCoreScheduler is called once per process and named after the core. The result
			// becomes the core's component only if the core had none yet. The FIFO acquire/release
			// links and the core tick trees use that registered component, while the four
			// connectors below use this call's result.
			if(true == hasCoreScheduler)
			{
				//core schedulers
				coreScheduler = InitFactory.initCoreScheduler(sysModule, libModule, p.getCore().getCoreName(), coreSchedulerlibAtomType);
				
				if(null == p.getCore().getCompo())
					p.getCore().setCompo(coreScheduler);
				
				// These names, for example P1_SendDelay_core0, are the keys the priority loop
				// further down searches for. That lookup must build exactly the same pattern, or
				// its rule gets a null connector.
				processAcq = InitFactory.createBinaryConnector(process, coreScheduler, "acq", "acquire", connSType, process.getName() + "_" + "Acquire" + "_" + p.getCore().getCoreName());
				processRel = InitFactory.createBinaryConnector(process, coreScheduler, "rel", "release", connSType, process.getName() + "_" + "Release" + "_" + p.getCore().getCoreName());
				processSendD = InitFactory.createBinaryConnector(process, coreScheduler, "sendD", "getDelay", connSGType, process.getName() + "_" + "SendDelay" + "_" + p.getCore().getCoreName());
				processNext = InitFactory.createBinaryConnector(process, coreScheduler, "next", "next", connSType, process.getName() + "_" + "Next" + "_" + p.getCore().getCoreName());

				connALL.add(processAcq);
				connALL.add(processRel);
				connALL.add(processSendD);
				connALL.add(processNext);
			}

			for(OutPort otp : p.getOutputs())
			{
				SW_channel swCh = otp.getSwCh();
				
				// Process can also send not SW channels 
				if(null == swCh)
					continue;
					
				// init FIFO write components
				String fwName = "fw_"+swCh.getSWname();
				WritePath wp = swCh.getWp();

				// Each SW-channel output gets a FIFO write component named fw_<channel>. The
				// process's Write call port for this output feeds the FIFO, and the FIFO's ack
				// goes back to the process's Write return port.
				Component FIFOwr = InitFactory.initFifo(sysModule, libModule, swCh,fifoWrlibAtomType,fwName);
				compFifoL.add(FIFOwr);
				
				//to FIFO write
				Port writeCallPort = InitFactory.getPortFromComponentContainsName(process, "Write", otp.getName(), "call");
				Port fwRecPort = InitFactory.getPortFromComponentContainsName(FIFOwr, "wr_req_rec");
				Connector p2f = InitFactory.CreateDualConnector(process, FIFOwr, writeCallPort,fwRecPort, connActType, process.getName()+"_" + FIFOwr.getName());
				connALL.add(p2f);
				
				///from FIFO write
				Port writeReturnPort = InitFactory.getPortFromComponentContainsName(process, "Write","return");
				Port fwAckPort = InitFactory.getPortFromComponentContainsName(FIFOwr, "wr_ack_send");
				Connector f2p = InitFactory.CreateDualConnector(FIFOwr,process ,fwAckPort,writeReturnPort, connActType, FIFOwr.getName() + "_" + process.getName());
				connALL.add(f2p);
				
				// A process with SW-channel outputs and no inputs is taken as the task begin. The
				// assert only acts when assertions are enabled; without them, the last such
				// process in pL wins.
				if(p.getInputs().isEmpty())
				{ 
					assert(taskBeginComponent == null || taskBeginComponent == process) : "only one process is the final one\n";
					taskBeginAtomType = p.getAtomType();
					taskBeginComponent = process;
				}
				
				// init bus interface components
				Component	originCompo	= FIFOwr;//initialization
				Component	destInterBwr= null,destVlBwr = null;
				BUSel			nbel=null,pbel=null;
				// flag counts the buses already passed on this path. From the second bus on,
				// component names get the bus name as a suffix.
				int flag = 0;
				
				for(BUS b: wp.getBusList())
				{
					// For write path W over buses B1 then B2, the names are busInterfaceWr_W and
					// busVLinkWr_W, then busInterfaceWr_W_B2 and busVLinkWr_W_B2.
					String bwVlInterName 	 = "busInterfaceWr_"+wp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
					String bwVlName 		 = "busVLinkWr_"+wp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
					
					/*
					Search for a BUSVlink corresponding to wp.getName() associated to the same bus
					if not: creates a new Bus Vlink and "Bus Interface" and assign them to BUS b's busSel list;
					else:   uses the existing components. 
					 */
					
					destInterBwr  	= BipUtil.getComponentInstance(ct,bwVlInterName);
					destVlBwr		= BipUtil.getComponentInstance(ct,bwVlName);
					
					// If either component already exists in the compound, because an earlier
					// channel shares this path, the bus entry is looked up in getBwl by identity
					// of its virtual link component instead of creating a new entry.
					if(null != destVlBwr || null != destInterBwr)
					{
						for(BUSel sel: b.getBwl())
						{
							if(sel.getBl() == destVlBwr)
							{ 
								nbel = sel;
								break;
							}
						}
					}
					else
					{
						// This is a new hop on this bus: create the interface, create the virtual
						// link only when links are enabled, and add a BUSel entry to the bus.
						// Without links the entry holds null as its component.
						// createBusSchedConnector later turns each entry into scheduler links.
						destInterBwr	= InitFactory.initBusVlinkInterface(sysModule, libModule, busInterWrlibAtomType, bwVlInterName);
						// If hasBusVirtualLinks is false-> we don't want any Virtual Link in the infrastructure
						if(hasBusVirtualLinks)
							destVlBwr	= InitFactory.initBusVlink(sysModule, libModule, b, busVlinkWrlibAtomType,bwVlName,b.getDelay());
						
						nbel=new BUSel(destVlBwr);
						b.getBwl().add(nbel);
					}
					
					// Connector names join both component names; for example, the first hop of
					// channel C on path W gives fw_C_busInterfaceWr_W.
					Connector fw2bI = InitFactory.createBinaryConnector(originCompo, destInterBwr, "wr_req_send", "wr_req_rec", connWRType, originCompo.getName() + "_" + destInterBwr.getName());
					
					connALL.add(fw2bI);
					
					
					// With virtual links, the interface-to-link request becomes the entry's
					// acquire connector and the link's ack back becomes its release. Without
					// links, both stay unset here and the memory-interface block below supplies
					// them.
					if(hasBusVirtualLinks)
					{
						Connector bI2bVl = InitFactory.createBinaryConnector(destInterBwr, destVlBwr, "wr_req_send", "wr_req_rec", connWRType, destInterBwr.getName() + "_" + destVlBwr.getName());
						nbel.setConnAcq(bI2bVl);
						 
					}
					
					Connector bI2fw = InitFactory.createBinaryConnector(destInterBwr, originCompo, "wr_ack_send", "wr_ack_rec", connActType, destInterBwr.getName() + "_" + originCompo.getName());
					connALL.add(bI2fw);
					
					if(hasBusVirtualLinks)
					{
						Connector bVl2bI = InitFactory.createBinaryConnector(destVlBwr, destInterBwr, "wr_ack_send", "wr_ack_rec", connActType, destVlBwr.getName() + "_" + destInterBwr.getName());
						nbel.setConnRel(bVl2bI);
					}
					
					// The interface joins its core's bus interface list only once, however many
					// channels cross it. createBusLatencyModel ticks every member of that list.
					List<Component> tmpL = p.getCore().busInterfaceList;
					
					if(!tmpL.contains(destInterBwr))
						tmpL.add(destInterBwr);
					
					// From the second bus on, the request leaving the previous hop replaces the
					// previous entry's release. With B1 then B2: B1's entry first gets its link's
					// ack as release, then the request from busVLinkWr_W into busInterfaceWr_W_B2
					// takes that place.
					if(flag > 0)
						pbel.setConnRel(fw2bI);
					pbel = nbel;

					if(hasBusVirtualLinks)
						originCompo = destVlBwr;
					else
						originCompo = destInterBwr;
					flag++;
				}
				
				// One memory write interface exists per write path name. Only when it is created
				// here are the hop-to-interface connectors made and the interface added to its
				// core's list, so a later channel on the same path reuses all three.
				Component memInterWr	= BipUtil.getComponentInstance(ct, "memInterWr_"+wp.getName());
				
				if(null == memInterWr)
				{
					memInterWr = InitFactory.initMemInterface(sysModule, libModule, memInterWrlibAtomType, "memInterWr_"+wp.getName());
					
					// On a path that crosses no bus, originCompo is still the FIFO, so the FIFO
					// links straight to the memory interface.
					Connector b2memI = InitFactory.createBinaryConnector(originCompo,memInterWr, "wr_req_send", "wr_req_rec", connWRType, originCompo.getName() + "_" + memInterWr.getName());
					Connector memI2b = InitFactory.createBinaryConnector(memInterWr,originCompo, "wr_ack_send", "wr_ack_rec", connActType, memInterWr.getName() + "_" + originCompo.getName());
					
					connALL.add(b2memI);
					connALL.add(memI2b);
					
					p.getCore().memInterfaceList.add(memInterWr);

					// Without virtual links the last bus entry gets the request connector into the
					// memory interface as both acquire and release. This happens only when the
					// interface is new, and a path that crosses no bus has no entry to set.
					if(!hasBusVirtualLinks && null != nbel)
					{
						nbel.setConnAcq(b2memI);
						nbel.setConnRel(b2memI);
					}
				}
				
				//Memory
				Memory	m = wp.getMem();
				// The memory connectors below are created for every channel, even when the
				// interface was reused, so each channel adds its own memI2m and m2memI pair. The
				// contains check adds a memory component only once when initMem returns one that
				// is already listed.
				Component mem = InitFactory.initMem(sysModule, libModule, m, memorylibAtomType);

				if(false == compoMemList.contains(mem))
					compoMemList.add(mem);

//				to memory
				Connector memI2m = InitFactory.createBinaryConnector(memInterWr, mem, "wr_req_send", "wr_begin", connWRType, memInterWr.getName() + "_" + mem.getName());
				connALL.add(memI2m);
				if(false == connHighPriorList.contains(memI2m))
					connHighPriorList.add(memI2m);
				
//				from memory
				Connector m2memI = InitFactory.createBinaryConnector(mem, memInterWr, "wr_end", "wr_ack_rec", connActType, mem.getName() + "_" + memInterWr.getName());
				connALL.add(m2memI);
			}
			
			// Mirror of the output loop for SW-channel inputs. It uses fr_ FIFO read components,
			// rd_ ports, and busInterfaceRd_, busVLinkRd_ and memInterRd_ names taken from the
			// read path.
			for(InPort inp : p.getInputs())
			{
				SW_channel swCh = inp.getSwCh();
				
				// Process can also receive not SW channels 
				if(swCh == null)
					continue;
				
				// init FIFO read components
				String frName = "fr_"+swCh.getSWname();
				ReadPath rp = swCh.getRp();
				Component FIFOrd = InitFactory.initFifo(sysModule, libModule, swCh,fifoRdlibAtomType,frName);
				compFifoL.add(FIFOrd);
				
				//to FIFO read
				Port readCallPort = InitFactory.getPortFromComponentContainsName(process, "Read", inp.getName(), "call");
				Port frRecPort = InitFactory.getPortFromComponentContainsName(FIFOrd, "rd_req_rec");
				Connector p2f = InitFactory.CreateDualConnector(process, FIFOrd, readCallPort,frRecPort, connActType, process.getName() + "_" + FIFOrd.getName());

				connALL.add(p2f);
				
				///from FIFO read
				Port readReturnPort = InitFactory.getPortFromComponentContainsName(process, "Read","return");
				Port frAckPort = InitFactory.getPortFromComponentContainsName(FIFOrd, "rd_ack_send");
				Connector f2p = InitFactory.CreateDualConnector(FIFOrd,process ,frAckPort,readReturnPort, connActType, FIFOrd.getName() + "_" + process.getName());

				connALL.add(f2p);
				
				// A process with SW-channel inputs and no outputs is the task end. As for the
				// begin, the last such process wins when assertions are off.
				if(p.getOutputs().isEmpty())
				{					
					assert(taskEndComponent == null || taskEndComponent == process) : "only one process is the final one\n";
					taskEndAtomType = p.getAtomType();
					taskEndComponent = process;
				}
				
				Component	originCompo	= FIFOrd ;
				Component	destInterBrd= null,destVlBrd = null;
				BUSel			nbel=null,pbel=null;
				int flag = 0;
				
				for(BUS b: rp.getBusList())
				{
					String brVlInterName 	 = "busInterfaceRd_"+rp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
					String brVlName 		 = "busVLinkRd_"+rp.getName()+(flag > 0 ? "_"+b.getBusName() : "");

					destInterBrd  	= BipUtil.getComponentInstance(ct,brVlInterName);
					destVlBrd		= BipUtil.getComponentInstance(ct,brVlName);

					// Read-path entries are looked up in, and added to, getBwl as well, the same
					// list the write loop uses.
					if(null != destVlBrd || null != destInterBrd)
					{
						for(BUSel sel: b.getBwl())
						{
							if(sel.getBl() == destVlBrd)
							{ 
								nbel = sel;
								break;
							}
						}
					}
					else
					{
						
						
						destInterBrd	= InitFactory.initBusVlinkInterface(sysModule, libModule, busInterRdlibAtomType, brVlInterName);
						
						if(hasBusVirtualLinks)
							destVlBrd	= InitFactory.initBusVlink(sysModule, libModule, b, busVlinkRdlibAtomType,brVlName,b.getDelay());
						
						nbel=new BUSel(destVlBrd);
						b.getBwl().add(nbel);
					}
					
					Connector fr2bI = InitFactory.createBinaryConnector(originCompo, destInterBrd, "rd_req_send", "rd_req_rec", connWRType, originCompo.getName() + "_" + destInterBrd.getName());
					
					connALL.add(fr2bI);
					
					if(hasBusVirtualLinks)
					{
						Connector bI2bVl = InitFactory.createBinaryConnector(destInterBrd, destVlBrd, "rd_req_send", "rd_req_rec", connWRType, destInterBrd.getName() + "_" + destVlBrd.getName());
						nbel.setConnAcq(bI2bVl);
					}
					
					Connector bI2fr = InitFactory.createBinaryConnector(destInterBrd, originCompo, "rd_ack_send", "rd_ack_rec", connActType, destInterBrd.getName() + "_" + originCompo.getName());
					connALL.add(bI2fr);

					if(hasBusVirtualLinks)
					{
						Connector bVl2bI = InitFactory.createBinaryConnector(destVlBrd, destInterBrd, "rd_ack_send", "rd_ack_rec", connActType, destVlBrd.getName() + "_" + destInterBrd.getName());
						nbel.setConnRel(bVl2bI);
					}
					

					
					List<Component> tmpL = p.getCore().busInterfaceList;
					
					if(!tmpL.contains(destInterBrd))
						tmpL.add(destInterBrd);
					
					if(flag > 0)
						pbel.setConnRel(fr2bI);
					
					pbel = nbel;

					if(hasBusVirtualLinks)
						originCompo = destVlBrd;
					else
						originCompo = destInterBrd;
					
					flag++;
					
				}
				
				Component memInterRd	= BipUtil.getComponentInstance(ct, "memInterRd_"+rp.getName());
				
				if(null == memInterRd)
				{
					memInterRd = InitFactory.initMemInterface(sysModule, libModule, memInterRdlibAtomType, "memInterRd_"+rp.getName());
					
					Connector b2memI = InitFactory.createBinaryConnector(originCompo,memInterRd, "rd_req_send", "rd_req_rec", connWRType, originCompo.getName() + "_" + memInterRd.getName());
					Connector memI2b = InitFactory.createBinaryConnector(memInterRd,originCompo, "rd_ack_send", "rd_ack_rec", connActType, memInterRd.getName() + "_" + originCompo.getName());
					
					connALL.add(b2memI);
					connALL.add(memI2b);
					
					p.getCore().memInterfaceList.add(memInterRd);
					// Same acquire and release assignment as on the write path, applied to the
					// read path's last bus entry.
					if(!hasBusVirtualLinks && null != nbel)
					{
						nbel.setConnAcq(b2memI);
						nbel.setConnRel(b2memI);
					}					
				}
				
				
				Memory	m = rp.getMem();
				Component mem = InitFactory.initMem(sysModule, libModule, m, memorylibAtomType);
				
				if(false == compoMemList.contains(mem))
					compoMemList.add(mem);

//				to memory
				Connector memI2m = InitFactory.createBinaryConnector(memInterRd ,mem, "rd_req_send", "rd_begin", connWRType, memInterRd.getName()+ "_" + mem.getName());
				connALL.add(memI2m);
				if(false == connHighPriorList.contains(memI2m))
					connHighPriorList.add(memI2m);
				
//				from memory
				Connector m2memI = InitFactory.createBinaryConnector(mem, memInterRd, "rd_end", "rd_ack_rec", connActType, mem.getName() + "_" + memInterRd.getName());
				connALL.add(m2memI);
				
			}
			// This runs after both port loops, so compFifoL holds every FIFO of this process. Each
			// FIFO gets its own acquire and release connector to the core's component, and all of
			// them are high priority.
			if(true == hasCoreScheduler)
			{
				List<Connector>	connProcAcqList = createSchedFifoConnectors(compFifoL, p.getCore().getCompo(), connSType, "acquire", "Sched") ;
				List<Connector>	connProcRelList = createSchedFifoConnectors(compFifoL, p.getCore().getCompo(), connSType, "release", "Sched");
				
				connALL.addAll(connProcAcqList);
				connALL.addAll(connProcRelList);
				connHighPriorList.addAll(connProcAcqList);
				connHighPriorList.addAll(connProcRelList);
				
				// Each FIFO release connector is paired with this process's SendDelay connector in
				// a rule. The release takes the slot that createPrioritiesOverTime uses for the
				// higher-priority connector.
				for (Connector rel_cn: connProcRelList)
				{
					Connector sendD_conn = null;

					// Finds this process's SendDelay connector by its full name, and all rules made
					// for one process share the name prtR_<process>.
					for(Connector co: ct.getConnector())
						if(co.getName().equals(process.getName() + "_" + "SendDelay" + "_" + p.getCore().getCoreName()))
						{
							sendD_conn = co;
							break;
						}

					BipCreator.createPriorityRule("prtR_"+process.getName(), sendD_conn, rel_cn, ct);
				}
			}				
				
			// Prints one blank line per process to standard output.
			System.out.println();
		}
		//FIFO write/read control connectors
		List<Connector> connCtrl = createControlConnectors(pL,ct,connSGType,fifoWrlibAtomType,fifoRdlibAtomType);
				
		// Control connectors are made after the process loop because a channel's fw_ and fr_
		// components can belong to different processes, and both must exist first. Adding them to
		// connALL ranks them above the tick as well.
		connALL.addAll(connCtrl);
	

		observerList  = null;
		Component ob = null;
		
		// The global observer ob and observerList exist only with a core scheduler. The
		// performance-model block below adds to observerList and uses ob in tickMaster, so that
		// model also needs hasCoreScheduler set.
		if(true==hasCoreScheduler)
		{
			observerList  = new LinkedList<Component>();
			
			// Global Observer
			ob = InitFactory.initGlobalObserver(sysModule, libModule, "ob");
			observerList.add(ob);
		}

		// time participants
		Connector	timeCommConn	= null;
		
		// Copies each bus's write and read entries into getBl, the list that
		// createBusSchedConnector walks.
		for(BUS b	: buslist)
		{
			for(BUSel c : b.getBwl())
				b.getBl().add(c);
			for(BUSel c : b.getBrl())
				b.getBl().add(c);
		}

		Connector tickSubMaster		= null;
		Connector tickMaster		= null;
		
		// Each tick-tree builder returns null when its set has exactly one member. If only the
		// memory tree is null, compoMemList.get(0) is joined to the bus tree. If both are null,
		// timeCommConn stays null and the tickGlComm step attaches the memory instead.
		if(true==hasPerformanceModel)
		{
			Connector timeMemConn = createMemTimeConnectors(connTickType);
			Connector timeBusConn = null;
			
			// createBusVLinkTimeConnectors ticks BUSel components, which are null without virtual
			// links, so the bus tree is built only when links are enabled.
			if(hasBusVirtualLinks)
				timeBusConn = createBusVLinkTimeConnectors(connTickType);

			if(null == timeMemConn && null != timeBusConn)
				timeCommConn	= InitFactory.CreateDualConnector(compoMemList.get(0), timeBusConn, "tick","tick", connTickType, "tickCommConn");
			else if(null == timeMemConn && null == timeBusConn)
				timeCommConn	= null;
			else if(null != timeMemConn && null == timeBusConn)
				timeCommConn	= timeMemConn;
			else
				timeCommConn	= InitFactory.CreateDualConnector(timeBusConn, timeMemConn, connTickType, "tickCommConn");
			
			
			// Each of the three models adds one observer per core to observerList and returns a
			// tick tree of the per-core connectors, and a global observer is then joined to that
			// tree. createProcCommObserver reads the busLatencyObserver, MemLatencyObserver and
			// MemDelayObserver fields these calls set, so it must run after them.
			Connector busLatConn 	= createBusLatencyModel(		sysModule, libModule, connSType, connTickType, observerList);
			Component glBusLatOb 	= InitFactory.initGlobalBusLatencyOb( 		sysModule, libModule);
			Connector glBusLatConn 	= InitFactory.CreateDualConnector(glBusLatOb, busLatConn, "tick","tick", connSType, "tick_" + tick_id++);
			observerList.add(glBusLatOb);
			
			Connector memLatConn 	= createMemLatencyModel(		sysModule, libModule, connSType, connTickType, observerList);
			Component glMemLatOb 	= InitFactory.initGlobalMemLatencyOb(		sysModule, libModule);
			Connector glMemLatConn 	=  InitFactory.CreateDualConnector(glMemLatOb, memLatConn, "tick","tick", connSType, "tick_" + tick_id++);
			observerList.add(glMemLatOb);

	        Connector memDelConn 	= createMemDelayModel(		sysModule, libModule, connSType, connTickType, observerList);
	        Component glMemDelOb 		= InitFactory.initGlobalMemDelayOb(			sysModule, libModule);
	        Connector glMemDelConn 	= InitFactory.CreateDualConnector(glMemDelOb, memDelConn, "tick", "tick", connSType, "tick_" + tick_id++);
	        observerList.add(glMemDelOb);
	        
	        createProcCommObserver(sysModule, libModule, connSType, connTickType, observerList,connLowPriorList, connProcCommObList);
	        
	        // The three global-observer connectors are nested into one connector, and the global
	        // communication observer is then joined on top of it, giving tickComm.
	        Connector glComm2ob 		= InitFactory.CreateDualConnector(glMemLatConn, glBusLatConn,connTickType, "tickSubComm2ob");
	        glComm2ob 			= InitFactory.CreateDualConnector(glComm2ob, glMemDelConn,connTickType, "tickComm2ob");
	        
	        Component glCommOb 		= InitFactory.initGlobalCommOb(						sysModule, libModule);
			observerList.add(glCommOb);
	        Connector glCommConn 		= InitFactory.CreateDualConnector(glCommOb, glComm2ob, "tick", "tick", connSType, "tickComm");
	        
	        // tickGlComm joins the communication observers to the memory and bus tick tree, or to
	        // the single memory when that tree is null.
	        if(null != timeCommConn)
	        	timeCommConn	= InitFactory.CreateDualConnector(timeCommConn, glCommConn,connTickType, "tickGlComm");
	        else
	        	timeCommConn	= InitFactory.CreateDualConnector(compoMemList.get(0), glCommConn, "tick","tick", connTickType, "tickGlComm");
		}

		Connector gCompConn		=	null;

		// createCoreComputationalModel binds one computational observer to each core's component
		// on tick, and a global computational observer is joined over them.
		if(true == hasPerformanceModel)
		{
			Connector gComp2ObConn 	= createCoreComputationalModel(	sysModule, libModule, connSType, connTickType, observerList);
			Component gCompOb	= InitFactory.initGlobalCompOb(				sysModule, libModule);
			observerList.add(gCompOb);
			gCompConn = InitFactory.CreateDualConnector(gCompOb, gComp2ObConn,"tick", "tick", connSType, "tickGlComp");
		}

		// core idle model
		Connector timeCompConn		=	null;		
		
		// The idle model adds a per-core observer tied to each core's idle port. Its tree is
		// merged with the computation tree into timeCompConn.
		if(true == hasIdleTimeModel)
		{
			Connector gIdleConn 	= createCoreIdleModel(			sysModule, libModule, connSType, connTickType, observerList);
			
			// These asserts act only with assertions enabled. gCompConn is set only in the
			// performance-model block above, which the idle model needs. Without that model
			// timeCompConn stays null.
			assert (null != gCompConn);
			timeCompConn = InitFactory.CreateDualConnector(gCompConn, gIdleConn, connTickType, "tickGlComp_Idle");
		}
		else
		{
			assert (null != gCompConn || false == hasPerformanceModel);
			timeCompConn = gCompConn;
		}
		
		// tickSubMaster joins core timing with communication timing, and tickMaster puts the
		// global observer ob on top. tickMaster goes into the low-priority list, so every
		// high-priority connector gets a rule over it.
		if(true == hasPerformanceModel)
		{
			if(corelist.size() == 1 && null == timeCompConn)
				tickSubMaster = InitFactory.CreateDualConnector(corelist.get(0).getCompo(), timeCommConn,"tick", "tick", connTickType, "tickSubMaster");
			else
				tickSubMaster = InitFactory.CreateDualConnector(timeCompConn, timeCommConn, connTickType, "tickSubMaster");
				
			tickMaster = InitFactory.CreateDualConnector(ob, tickSubMaster,"tick", "tick", connSType, "tickMaster");		
			connLowPriorList.add(tickMaster);
		}
		else if(false == hasPerformanceModel && true == hasCoreScheduler)
		{
			if(corelist.size() == 1 && null == timeCompConn)
				tickMaster = InitFactory.createBinaryConnector(ob, corelist.get(0).getCompo(), "tick", "tick", connSType, "tickMaster");		
			else
			{
				tickMaster = InitFactory.CreateDualConnector(ob, null != timeCompConn ? timeCompConn : createCoreTimeConnectors(connTickType),"tick", "tick", connSType, "tickMaster");		
			}
			
			connLowPriorList.add(tickMaster);
		}

		
		// observerList is non-null only when hasCoreScheduler is set, so task signals are wired
		// only in that case.
		if(null != observerList)
			createTaskSignal(observerList,taskBeginAtomType,taskEndAtomType,taskBeginComponent,taskEndComponent,connSType);
		
		// This runs before createPrioritiesOverTime so that the scheduler links it appends to
		// connHighPriorList also get rules over the tick connectors.
		if(true == hasBUSScheduler)
			createBusSchedConnector(sysModule, libModule, connSType, connHighPriorList);
		
		// Every high and low pair becomes one rule; 5 high and 3 low connectors give 15 rules.
		if(null!= connHighPriorList && null!= connLowPriorList)
			createPrioritiesOverTime(connHighPriorList, connLowPriorList);
		
			
		// Only the performance-model block fills connProcCommObList, and that block always assigns
		// tickMaster, so tickMaster is set whenever this loop has work to do.
		if(null!=connProcCommObList)
		{           
			for(Connector hConn : connProcCommObList)
				BipCreator.createPriorityRule("prtOverTick_"+ ++prId, tickMaster, hConn, tickMaster.getCompoundType());
		}
		
		// Every connector gathered in connALL gets its own rule with tickMaster in the lower slot,
		// as in createPrioritiesOverTime. Under BIP priority, the global tick can fire only when
		// none of them is enabled. Without a core scheduler or performance model there is no tick.
		if(null != tickMaster)
			for(Connector hConn : connALL)
				BipCreator.createPriorityRule("prtAllOverTick"+ ++prId, tickMaster, hConn, tickMaster.getCompoundType());
	

		return;
	}

    /**
     * Creates one rule per pair, with the low connector in the first slot and the high one in the
     * second. Each rule is placed in the low connector's compound and named prtOverTick followed
     * by the next prId.
     */
    private static void createPrioritiesOverTime(
            List<Connector> hConnList, List<Connector> lConnList) {
        for(Connector hConn : hConnList)
        {
        	for(Connector lConn : lConnList)
        	{
        		BipCreator.createPriorityRule("prtOverTick"+ ++prId, lConn, hConn, lConn.getCompoundType());
        	}
        }
    }


    /**
     * Chains all observers into one signalBegin tree and one signalEnd tree. It then gives the
     * task begin and end atom types exported signalBegin and signalEnd ports and joins the begin
     * and end process components to those trees. observerList must be nonempty, because its last
     * element is read first.
     */
    private static void createTaskSignal(List<Component> observerList,
			AtomType taskBeginAtomType, AtomType taskEndAtomType,Component taskBeginComponent,Component taskEndComponent, ConnectorType connSType)
	{
		List<Connector>	clB = new LinkedList<Connector>();
		List<Connector>	clE = new LinkedList<Connector>();

		int lsize = observerList.size();
		// lastCp is the leftover when the count is odd, and the only target when there is a single
		// observer.
		Component lastCp = observerList.get(lsize-1);
				
		// Pairs observers 0-1, 2-3 and so on. With 5 observers this gives two pairs, and observer
		// 4 is attached after the pair trees are folded.
		for(int i=0; i<observerList.size()-1; i+=2)
		{
			Component	c1 = observerList.get(i);
			Component	c2 = observerList.get(i+1);
			
			Connector	cB = InitFactory.createBinaryConnector(c1, c2, "signalBegin", "signalBegin", connSType, "tickB_" + tick_id++);
			Connector	cE = InitFactory.createBinaryConnector(c1, c2, "signalEnd", "signalEnd", connSType, "tickE_" + tick_id++);
			
			clB.add(cB);
			clE.add(cE);
		}
		
		Connector	cnB = recursiveCreateConnectors(clB, connSType,"tick");
		Connector	cnE = recursiveCreateConnectors(clE, connSType,"tick");
		
		// Even counts need no extra step. A single observer leaves both pair lists empty, so cnB
		// is null and the direct binary branch below is taken.
		if(lsize % 2 == 1 && lsize != 1)
		{
			cnB = InitFactory.CreateDualConnector(lastCp, cnB,"signalBegin","tick",connSType, "tickB_" + tick_id++);
			cnE = InitFactory.CreateDualConnector(lastCp, cnE,"signalEnd","tick",connSType, "tickE_" + tick_id++);

		}
		
		// The port type goes into SW2System.libSystemModel when splitIntoFiles is set, and
		// otherwise into the module that owns the observers' compound.
		Module sysModule = lastCp.getCompoundType().getModule();
		
		AtomType 	atB = taskBeginAtomType;	
		AtomType 	atE = taskEndAtomType;

		PortType 	ptSimple = null;
		
		if(true == SW2System.splitIntoFiles)
			ptSimple = BipCreator.createPortType("Port", SW2System.libSystemModel);		
		else
			ptSimple = BipCreator.createPortType("Port", sysModule);
		
		// The new ports are defined on the begin and end atom types and exported under the same
		// names, which the connectors below then use as port names.
		PortDefinition pdSignalB = BipCreator.createPortDefinition(ptSimple, "signalBegin", atB);
		PortDefinition pdSignalE = BipCreator.createPortDefinition(ptSimple, "signalEnd", atE);

		BipCreator.exportPortDefinition(pdSignalB, "signalBegin");
		BipCreator.exportPortDefinition(pdSignalE, "signalEnd");
		
		
		// cnE is null exactly when cnB is null, because both pair lists always have the same
		// length and get the same odd-count step.
		if(null != cnB)
		{
			InitFactory.CreateDualConnector(taskBeginComponent, cnB,"signalBegin","tick",connSType, "Rd2ObB");
			InitFactory.CreateDualConnector(taskEndComponent, cnE,"signalEnd","tick",connSType, "Rd2ObE");
		}
		else
		{
			InitFactory.createBinaryConnector(taskBeginComponent, lastCp,"signalBegin","signalBegin",connSType, "Rd2ObB");
			InitFactory.createBinaryConnector(taskEndComponent, lastCp,"signalEnd","signalEnd",connSType, "Rd2ObE");
		}
		
		
	}

	/**
	 * For each process, keeps the first connector of the first compound whose name contains both
	 * SendDelay and the process name.
	 */
	@SuppressWarnings("unused")
	private static void AddReleasePriority(Module system, List<Process> pL) 
	{
		String 		pName;
		CompoundType 	ct =InitFactory.getFirstCompound(system);
		Connector	sendD_conn;
		
		int pId = 0;
		for(Process p : pL)
		{
			pName = p.getName();
			
            sendD_conn = null;
            
			for(Connector co:ct.getConnector())
				if(co.getName().contains("SendDelay") && co.getName().contains(pName))
				{
					sendD_conn = co;
					break;
				}
		}
	}

	/**
	 * Ranks every connector of ct above tickMaster except those whose type name contains Time and
	 * the one named ObConnName. Rule names restart at prtM_0 on each call.
	 */
	@SuppressWarnings("unused")
	private static void AddTimePriorities(CompoundType ct, Connector tickMaster, String ObConnName, Module M) 
	{
		int pId = 0;
		
		for(Connector conn:ct.getConnector())
		{
			if(conn.getType().getName().contains("Time"))
				continue;

			if(conn.getName().equals(ObConnName))
				continue;
			
			BipCreator.createPriorityRule("prtM_"+pId++, tickMaster, conn, ct);
		}
	}

	/**
	 * Creates one scheduler per bus, requested under the name <bus>_Scheduler. Each BUSel in getBl
	 * gets an acquire and a release dual connector, which bind the scheduler's port to the entry's
	 * acquire or release connector through its signal port. Names end with the entry's index in
	 * getBl, for example _Acquire_0. Each new connector is appended to connList.
	 */
	private static void createBusSchedConnector(Module		sysModule, Module libModule, ConnectorType connSType, List<Connector> connList)
	{
		for(BUS b: buslist)
		{
			Component busSched = InitFactory.initBusScheduler(sysModule, libModule, b.getBusName()+"_Scheduler");
			for(BUSel bel: b.getBl())
			{
				Connector	connAcq = bel.getConnAcq();
				Connector	connRel = bel.getConnRel();
				
				Connector	cAcq	= InitFactory.CreateDualConnector(busSched, connAcq, "acquire", "signal", connSType, busSched.getName() 
								+ "_Acquire_" + b.getBl().indexOf(bel));
				connList.add(cAcq);

				Connector	cRel	= InitFactory.CreateDualConnector(busSched, connRel, "release", "signal", connSType, busSched.getName() 
								+ "_Release_" + b.getBl().indexOf(bel));
				
				connList.add(cRel); 
			}
		}
	}
	
	/**
	 * For each entry k of a bus that has more than one entry, makes two rules for each i below k.
	 * They set positions 0 and 3 of entry (k+i) mod n's getBcl against positions 2 and 1 of entry
	 * k. With n = 3 and k = 2, i = 0 pairs entry 2 with itself and i = 1 pairs entry 0 with entry
	 * 2. Entry 0 gets no rules.
	 */
	private static void AddBusPriorities(Module sysModule)
	{
		for(BUS b: buslist)
		{
			int bl_size = b.getBl().size();
			
			for(int k=0;k<bl_size;k++)
			{
				BUSel bl = b.getBl().get(k);
                
				if(bl_size!=1)
				{
					for(int i=0;i<k;i++)
					{
						BipCreator.createPriorityRule("pr1_"+bl.getBl().getName()+i, b.getBl().get((k+i)%bl_size).getBcl().get(0), bl.getBcl().get(2), InitFactory.getFirstCompound(sysModule));
						BipCreator.createPriorityRule("pr2_"+bl.getBl().getName()+i, b.getBl().get((k+i)%bl_size).getBcl().get(3), bl.getBcl().get(1), InitFactory.getFirstCompound(sysModule));
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Folds a list into one nested dual connector: an empty list gives null, one element is
	 * returned as is, two are joined, and longer lists join the fold of the rest with their first
	 * element. The first element is removed from cl, so the caller's list ends with only its last
	 * two elements. For [a, b, c], a is removed, b and c become prefix_n, and that is joined with
	 * a as prefix_n+1.
	 */
	private static Connector recursiveCreateConnectors(List<Connector> cl, ConnectorType connType,String prefix)
	{
		Connector	c1=null,c2=null;
		
		if(cl.size() == 0)
			return null;
		
		if(cl.size() == 1)
			return cl.get(0);
				
		if(cl.size() == 2)
		{
			c1 = cl.get(0);
			c2 = cl.get(1);
		}
		else if(cl.size() > 2)
		{
			c2 = cl.get(0);
			cl.remove(c2);

			c1 = recursiveCreateConnectors(cl,connType,prefix);
		}
		
		return InitFactory.CreateDualConnector(c1, c2, connType, prefix + "_" + tick_id++);
	}

	/**
	 * Must run before setFifoMemIndex, which lays out only the channels registered here. Only
	 * input ports are scanned, so a channel is registered once for each input port that carries
	 * it. Returns pL itself.
	 */
	public static List<Process> mem2SW_channelMap(List<Process> pL)
	{
		for (Process p : pL) 
		{
			// Register each input SW channel with the memory of its write path
			for(InPort	inp: p.getInputs())
			{
				SW_channel swCh = inp.getSwCh();
				
				if(null == swCh)
					continue;
				
				Memory	m = swCh.getWp().getMem();
				
				m.AddSWChannel(swCh);
			}
		}
		
		return pL;
	}
	/**
	 * Gives each registered channel its offset in its memory as the running sum of the sizes of
	 * the channels before it, in getSwChList order; sizes 4, 2 and 3 give offsets 0, 4 and 6. It
	 * also points each channel at its memory, which initSteps2 and initSteps2Lim read through
	 * getMemory.
	 */
	public static void setFifoMemIndex(List<Memory> memList)
	{
		for(Memory mem : memList)
		{
			int previousSWChSize = 0;
			for(SW_channel swCh: mem.getSwChList())
			{
				swCh.setMemIndex(previousSWChSize);
				previousSWChSize += swCh.getSize();
				swCh.setMemory(mem);
			}
		}
	}

	/**
	 * Linear search by identity of the atom type; returns null when no process has it.
	 */
	public static Process getProcess(List<Process> pL, AtomType   at) 
	{
		for(Process  p:pL)
			if(p.getAtomType()==at)
				return p;
		
		return null;
	}
	
	/**
	 * For every SW-channel input, finds its fw_ and fr_ components by both type name and instance
	 * name, then links them both ways from signal_sem to upd_sem. The type names must be the exact
	 * strings used when the FIFOs were created, which is why initSteps passes its possibly
	 * suffixed names.
	 */
	private static List<Connector>	createControlConnectors(List<Process> pL, CompoundType ct, ConnectorType connSGType, String fwAtomTypeName, String frAtomTypeName)
	{
		List<Connector> clist = new LinkedList<Connector>();
		
		for(Process p:pL)
		{
			for(InPort  inp : p.getInputs())
			{
				SW_channel  swCh = inp.getSwCh();
				
				if(null == swCh)
					continue;
				Component fw = null;
				Component fr = null;
				for(Component cp: ct.getSubcomponent())
				{
					if(cp.getType().getName().equals(fwAtomTypeName) && cp.getName().equals("fw_"+swCh.getSWname()))
					{
						fw = cp;
						// continue skips the read check for a component already matched as the
						// writer. The scan does not stop early, so a later match replaces an
						// earlier one.
						continue;
					}
					if(cp.getType().getName().equals(frAtomTypeName) && cp.getName().equals("fr_"+swCh.getSWname()))
					{
						fr = cp;
					}
				}
					
				
				Connector	c1 = InitFactory.createBinaryConnector(fw, fr, "signal_sem", "upd_sem", connSGType, "ctrlfw2fr" + swCh.getSWname());
				Connector	c2 = InitFactory.createBinaryConnector(fr, fw, "signal_sem", "upd_sem", connSGType, "ctrlfr2fw" + swCh.getSWname());
				clist.add(c1);
				clist.add(c2);
			}
		}
		
		return clist;
	}

	/**
	 * Makes the same two-way channel links as the overload above, but reads the FIFOs from the
	 * fifoWrCompo and fifoRdCompo fields. initSteps2 and initSteps2Lim fill those fields before
	 * calling it. The connectors are not collected.
	 */
	private static void createControlConnectors(List<Process> processList , ConnectorType connSGType)
	{

		for(Process  p : processList)
		{
			// connect FIFO write and FIFO read of each channel
			for(InPort   inP: p.getInputs())
			{
				SW_channel	swCh	= inP.getSwCh();

				if(null == swCh)
					continue;
				
				Component	fifoRdCompo	= swCh.fifoRdCompo;
				Component	fifoWrCompo	= swCh.fifoWrCompo;
				
				
				InitFactory.createBinaryConnector(fifoWrCompo, fifoRdCompo, "signal_sem", "upd_sem", connSGType, "ctrlfw2fr" + swCh.getSWname());
				InitFactory.createBinaryConnector(fifoRdCompo, fifoWrCompo, "signal_sem", "upd_sem", connSGType, "ctrlfr2fw" + swCh.getSWname());
			}
		}
	}	
	
	
	
	/**
	 * Ticks every bus entry's component in one tree. Pairs (0,1), (2,3) and so on become binary
	 * tick connectors, recursiveCreateConnectors folds them, and an odd last component is joined
	 * on top. A single entry yields null. There must be at least one entry, because get(lsize-1)
	 * is read first.
	 */
	private static Connector createBusVLinkTimeConnectors(ConnectorType connTickType)
	{
		List<BUSel>		bcl = new LinkedList<BUSel>();
		
		for(BUS b: buslist)
		{
			for(BUSel c : b.getBwl())
				bcl.add(c);
			for(BUSel c : b.getBrl())
				bcl.add(c);
		}
		
		List<Connector>	cl = new LinkedList<Connector>();
		
		int lsize = bcl.size();
		Component lastComp = bcl.get(lsize-1).getBl();

		
		//Creating time connectors -- 1 connector connects 2 components
		for(int i=0; i<bcl.size()-1; i+=2)
		{
			Component	c1 = bcl.get(i).getBl();
			Component	c2 = bcl.get(i+1).getBl();
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
			cl.add(c);
		}
		
		Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
		
		
		if(lsize % 2 == 1 && lsize != 1)
		{
			return InitFactory.CreateDualConnector(lastComp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
		}
		else
			return cn;
		
	}
	
	/**
	 * Builds the same tree shape as createMemTimeConnectors, but over the memoryCompo of each
	 * memList entry that has one. The local compoMemList hides the static field of the same name.
	 */
	private static Connector createMemTimeConnectors2(ConnectorType connTickType)
	{
		
	    
		List<Connector>	cl = new LinkedList<Connector>();
		List<Component>	compoMemList = new LinkedList<Component>();

		for(Memory mem : memList)
		{
			if(mem.memoryCompo!= null)
				compoMemList.add(mem.memoryCompo);
		}
		
		int lsize = compoMemList.size();
		Component lastComp = compoMemList.get(lsize-1);

		
		//Creating time connectors -- 1 connector connects 2 components
		for(int i=0; i<lsize-1; i+=2)
		{
			Component	c1 = compoMemList.get(i);
			Component	c2 = compoMemList.get(i+1);
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
			cl.add(c);
		}
		
		Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
		
		
		if(lsize % 2 == 1 && lsize != 1)
		{
			return InitFactory.CreateDualConnector(lastComp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
		}
		else
			return cn;
		
	}
	
	
	/**
	 * Builds the tick tree over the static compoMemList. With 3 memories, (m0, m1) becomes tick_n,
	 * the fold returns it unchanged, and m2 is joined on top as tick_n+1. With 2 memories the
	 * single pair connector is returned, and with 1 the result is null.
	 */
	private static Connector createMemTimeConnectors(ConnectorType connTickType)
	{
		
		List<Connector>	cl = new LinkedList<Connector>();
		
		int lsize = compoMemList.size();
		Component lastComp = compoMemList.get(lsize-1);

		
		//Creating time connectors -- 1 connector connects 2 components
		for(int i=0; i<lsize-1; i+=2)
		{
			Component	c1 = compoMemList.get(i);
			Component	c2 = compoMemList.get(i+1);
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
			cl.add(c);
		}
		
		Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
		
		
		if(lsize % 2 == 1 && lsize != 1)
		{
			return InitFactory.CreateDualConnector(lastComp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
		}
		else
			return cn;
		
	}

	/**
	 * Joins the memory tick tree with the core tick tree. Either side is null when there is only one
	 * memory or one core, and that memory or core is then joined directly.
	 */
	private static Connector createTickSubMaster(Connector timeMemConn, Connector timeCoreConn, ConnectorType connTickType)
	{
		// Every branch names the result ticksubMaster. When both trees are null, the single memory
		// and the single core are joined by a plain binary tick connector.
		if(null == timeMemConn && null == timeCoreConn)
			return InitFactory.createBinaryConnector(compoMemList.get(0), corelist.get(0).getCompo(), "tick", "tick", connTickType, "ticksubMaster");
		else if(null == timeMemConn)
			return InitFactory.CreateDualConnector(compoMemList.get(0), timeCoreConn, "tick", "tick", connTickType, "ticksubMaster");
		else if(null == timeCoreConn)
			return InitFactory.CreateDualConnector(corelist.get(0).getCompo(), timeMemConn, "tick", "tick", connTickType, "ticksubMaster");
		else
			return InitFactory.CreateDualConnector(timeMemConn, timeCoreConn, connTickType, "ticksubMaster");
	}

	/**
	 * Tick tree over each core's component in corelist order, shaped as in
	 * createMemTimeConnectors. A single core gives null, and corelist must be nonempty.
	 */
	private static Connector createCoreTimeConnectors(ConnectorType connTickType)
	{
		
		List<Connector>	cl = new LinkedList<Connector>();
		
		int lsize = corelist.size();
		Component lastCp = corelist.get(lsize-1).getCompo();

		
		//Creating time connectors -- 1 connector connects 2 components
		for(int i=0; i<lsize-1; i+=2)
		{
			Component	c1 = corelist.get(i).getCompo();
			Component	c2 = corelist.get(i+1).getCompo();
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
			cl.add(c);
		}
		
		Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
		
		
		if(lsize % 2 == 1 && lsize != 1)
		{
			return InitFactory.CreateDualConnector(lastCp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
		}
		else
			return cn;
		
	}

	/**
	 * For each core, makes a bus latency observer, stores it in busLatencyObserver, and ticks it
	 * with the tree of that core's bus interfaces; a core with one interface gets a plain binary
	 * connector. The per-core connectors are folded into the returned tree, which is the lone
	 * connector when there is one core. Every core needs at least one bus interface, since
	 * get(lsize-1) is read first.
	 */
	private static Connector createBusLatencyModel (Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType, List<Component> observerList)
	{
		List<Connector>	gcl	= new LinkedList<Connector>();
		
		for(Core c : corelist)
		{
			Component	procBusLatOb =  InitFactory.initProcBusLatObserver(sysModule, libModule, "processor_BusLatency_Observer",c.getCoreName() + "_BusLatencyOb", c);
			c.busLatencyObserver = procBusLatOb;
			
			observerList.add(procBusLatOb);
			
			List<Connector> cl	= new LinkedList<Connector>();
			
			int lsize = c.busInterfaceList.size();
			Component lastCp = c.busInterfaceList.get(lsize-1);
			
			for(int i=0; i<lsize-1; i+=2)
			{
				Component	c1 = c.busInterfaceList.get(i);
				Component	c2 = c.busInterfaceList.get(i+1);
				
				Connector	conn = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
				cl.add(conn);
			}
			
			Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
			
			if(lsize % 2 == 1 && lsize != 1)
			{
				cn = InitFactory.CreateDualConnector(lastCp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
			}

			Connector		lconn;
			
			if(null != cn)
				lconn	= InitFactory.CreateDualConnector(procBusLatOb, cn,"tick", "tick", connSType, "tick_" + tick_id++);
			else
				lconn	= InitFactory.createBinaryConnector(procBusLatOb, lastCp,"tick", "tick", connSType, "tick_" + tick_id++);

			gcl.add(lconn);
		}
		
		Connector	gcn = recursiveCreateConnectors(gcl,connTickType,"tick");

		return gcn;
	}
	
	/**
	 * Same shape as createBusLatencyModel, built over each core's memory interfaces. The observer
	 * is stored in MemLatencyObserver, so every core needs at least one memory interface.
	 */
	private static Connector createMemLatencyModel (Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType,List<Component> observerList)
	{
		List<Connector>	gcl	= new LinkedList<Connector>();

		for(Core c : corelist)
		{
			Component	procMemLatOb =  InitFactory.initProcMemLatObserver(sysModule, libModule, "processor_MemLatency_Observer",c.getCoreName() + "_MemLatencyOb", c);
			c.MemLatencyObserver = procMemLatOb;
			observerList.add(procMemLatOb);
			
			List<Connector> cl	= new LinkedList<Connector>();
			
			int lsize = c.memInterfaceList.size();
			Component lastCp = c.memInterfaceList.get(lsize-1);
			
			for(int i=0; i<lsize-1; i+=2)
			{
				Component	c1 = c.memInterfaceList.get(i);
				Component	c2 = c.memInterfaceList.get(i+1);
				
				Connector	conn = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
				cl.add(conn);
			}
			
			Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
			
			if(lsize % 2 == 1 && lsize != 1)
			{
				cn = InitFactory.CreateDualConnector(lastCp, cn,"tick","tick",connTickType, "tick_" + tick_id++);
			}
			
			Connector		lconn;
			
			if(null != cn)
				lconn	= InitFactory.CreateDualConnector(procMemLatOb, cn,"tick", "tick", connSType, "tick_" + tick_id++);
			else
				lconn	= InitFactory.createBinaryConnector(procMemLatOb, lastCp,"tick", "tick", connSType, "tick_" + tick_id++);

			gcl.add(lconn);
		}
		
		Connector	gcn = recursiveCreateConnectors(gcl,connTickType,"tick");

		return gcn;
	}
	
	/**
	 * Same shape again over memory interfaces, but the interfaces are tied to each other on their
	 * tock port. With a single interface, the observer's tick binds directly to that interface's
	 * tock. The observer is stored in MemDelayObserver.
	 */
	private static Connector createMemDelayModel (Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType,List<Component> observerList)
	{
		List<Connector>	gcl	= new LinkedList<Connector>();

		for(Core c : corelist)
		{
			Component	procMemDelOb =  InitFactory.initProcMemDelObserver(sysModule, libModule, "processor_MemDelay_Observer",c.getCoreName() + "_MemDelayOb", c);
			c.MemDelayObserver = procMemDelOb;
			observerList.add(procMemDelOb);
			
			List<Connector> cl	= new LinkedList<Connector>();
			
			int lsize = c.memInterfaceList.size();
			Component lastCp = c.memInterfaceList.get(lsize-1);
			
			for(int i=0; i<lsize-1; i+=2)
			{
				Component	c1 = c.memInterfaceList.get(i);
				Component	c2 = c.memInterfaceList.get(i+1);
				
				Connector	conn = InitFactory.createBinaryConnector(c1, c2, "tock", "tock", connTickType, "tock_" + tick_id++);
				cl.add(conn);
			}
			
			Connector	cn = recursiveCreateConnectors(cl,connTickType,"tick");
			
			if(lsize % 2 == 1 && lsize != 1)
			{
				cn = InitFactory.CreateDualConnector(lastCp, cn,"tock","tick",connTickType, "tock_" + tick_id++);
			}

			Connector		lconn;
			
			if(null != cn)
				lconn	= InitFactory.CreateDualConnector(procMemDelOb, cn,"tick", "tick", connSType, "tock_" + tick_id++);
			else
				lconn	= InitFactory.createBinaryConnector(procMemDelOb, lastCp,"tick", "tock", connSType, "tock_" + tick_id++);
			
			gcl.add(lconn);
		}
		
		Connector	gcn = recursiveCreateConnectors(gcl,connTickType,"tick");

		return gcn; 
	}
	
	/**
	 * For each core, joins on comm the three observers stored by the bus latency, memory latency
	 * and memory delay models, then ties a communication observer to them on tick. That observer
	 * is made through initProcMemDelObserver with the processor_Communication_Observer type name.
	 * Each resulting connector goes into both the low list and connProcCommObList.
	 */
	private static void createProcCommObserver(Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType, List<Component> observerList, List<Connector> connLowPriorList, List<Connector> connProcCommObList)
	{
		for(Core c : corelist)
		{
			Component	procCommOb =  InitFactory.initProcMemDelObserver(sysModule, libModule, "processor_Communication_Observer",c.getCoreName() + "_CommOb", c);
			
			observerList.add(procCommOb);
			
			Connector	procCommConn = InitFactory.createBinaryConnector(c.busLatencyObserver, c.MemLatencyObserver, "comm", "comm", connTickType, "tick_" + tick_id++);
			procCommConn = InitFactory.CreateDualConnector(c.MemDelayObserver, procCommConn,"comm","tick",connTickType, "tick_" + tick_id++);
			procCommConn = InitFactory.CreateDualConnector(procCommOb, procCommConn,"tick","tick",connSType, "tick_" + tick_id++);
			
			connLowPriorList.add(procCommConn);
			connProcCommObList.add(procCommConn);
		}
	}
	
	/**
	 * Creates a computational observer per core, binds it to the core's component on tick, and
	 * folds these connectors into one tree. The result is null with no cores and the connector
	 * itself with one core.
	 */
	private static Connector createCoreComputationalModel (Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType, List<Component> observerList)
	{
		List<Connector>	cl = new LinkedList<Connector>();
		Connector			conn;
		
		for(Core c : corelist)
		{
			Component cp = c.getCompo();
			Component cpOb = InitFactory.initProcessorCompOb(sysModule, libModule, c);
			observerList.add(cpOb);
			conn = InitFactory.createBinaryConnector(cp, cpOb, "tick", "tick", connSType, "tick_" + tick_id++);
			cl.add(conn);
		}
		
		return recursiveCreateConnectors(cl,connTickType,"tick");
	}
	
	/**
	 * Like the computational model, but each core's idle port is bound to the tick port of its
	 * idle observer.
	 */
	private static Connector createCoreIdleModel (Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType, List<Component> observerList)
	{
		List<Connector>	cl = new LinkedList<Connector>();
		Connector			conn;

		for(Core c : corelist)
		{
			Component cp = c.getCompo();
			Component idOb =  InitFactory.initProcessorIdleOb(sysModule, libModule, c);
			observerList.add(idOb);
			conn = InitFactory.createBinaryConnector(cp, idOb, "idle", "tick", connSType, "tick_" + tick_id++);
			cl.add(conn);
		}
		
		return recursiveCreateConnectors(cl,connTickType,"tick");
	}
	
	/**
	 * Ticks the components of all bus entries in pairs and folds the pairs. It also appends every
	 * entry to its bus's getBl, as initSteps' merge loop does. With 3 entries, only entries 0 and
	 * 1 are paired.
	 */
	private static Connector createBUSCommunicationModel(Module sysModule, Module libModule, ConnectorType connSType, ConnectorType connTickType)
	{
		List<BUSel>	bcl = new LinkedList<BUSel>();

		for(BUS b: buslist)
		{
			for(BUSel c : b.getBwl())
			{
				bcl.add(c);
				b.getBl().add(c);
			}
			for(BUSel c : b.getBrl())
			{
				bcl.add(c);
				b.getBl().add(c);
			}
		}
		 
		List<Connector>	cl = new LinkedList<Connector>();
		
		//Creating time connectors -- 1 connector connects 2 components
		for(int i=0; i<bcl.size()-1; i+=2)
		{
			Component	c1 = bcl.get(i).getBl();
			Component	c2 = bcl.get(i+1).getBl();
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, "tick", "tick", connTickType, "tick_" + tick_id++);
			cl.add(c);
		}
		
		return recursiveCreateConnectors(cl,connTickType,"tick");
	}
	


	
	//joins a list of components on the given port into a single connector
	private static Connector createSchedFifoConnectors(List<Component> compL, ConnectorType connType, String portName, String prefix)
	{
		List<Connector>	cl = new LinkedList<Connector>();

		int lsize = compL.size();
		Component lastCp = compL.get(lsize-1);
		
		//Creating connectors -- 1 connector connects 2 components
		for(int i=0; i<lsize-1; i+=2)
		{
			Component	c1 = compL.get(i);
			Component	c2 = compL.get(i+1);
			
			Connector	c = InitFactory.createBinaryConnector(c1, c2, portName, portName, connType, prefix + tick_id++);
			cl.add(c);
		}
		
		// The fold always uses the prefix Sched, whatever prefix was passed. With a single
		// component there is no pair, cn is null, and null is returned. An odd last component is
		// joined on portName and the tree's ex port.
		Connector	cn = recursiveCreateConnectors(cl,connType,"Sched");

		if(lsize % 2 == 1 && lsize != 1)
		{
			return InitFactory.CreateDualConnector(lastCp, cn,portName,"ex",connType, prefix + tick_id++);
		}
		else
			return cn;
	}

	//creates one connector per FIFO component between the FIFO and the core on the given port
	private static List<Connector>	createSchedFifoConnectors(List<Component> compFifoL,  Component core, ConnectorType connType, String portName, String prefix)
	{
		List<Connector>	connList = new LinkedList<Connector>();

		for(Component fifo: compFifoL)
		{
			// Each connector is named prefix plus the next tick_id, for example Sched12. An empty
			// FIFO list gives an empty result.
			Connector cn = InitFactory.createBinaryConnector(fifo, core, portName, portName, connType, prefix + tick_id++);
			connList.add(cn);
		}
		
		return connList;
	}
	
	/**
	 * Builds the reduced model: processes with their FIFOs, control links, one component per
	 * memory and per core, and FIFO-to-memory request and ack connectors. It adds process-to-core
	 * connectors, FIFO scheduling rules, and a tick tree over memories and cores under a global
	 * observer. memList and corelist must be set, each process's core must be in corelist, and
	 * setFifoMemIndex must already have run so every channel's getMemory is set.
	 */
	public static void initSteps2(List<Process> processList, Module sysModule, Module libModule)
	{
        CompoundType	ct = InitFactory.getFirstCompound(sysModule);  
        List<Connector>	lc = ct.getConnector();
        int lsize = lc.size();
        for(int i = lsize - 1; i >= 0; i--)
        	lc.remove(i);
        List<Component>	lco = ct.getSubcomponent();
        lsize = lco.size();
        for(int i = lsize - 1; i >= 0; i--)
        	if(lco.get(i).getType().getName().contains("SWChannel"))
        		lco.remove(i);
		
        compoMemList = new LinkedList<Component>();
        Component taskEndCompo = null;
        AtomType taskEndAtomType = null;
//      ---------------Connect the processes to the FIFOs memory

        ConnectorType connActType	=	BipUtil.getConnectorType(libModule, "Act_Connection");
        ConnectorType connWRType	=	BipUtil.getConnectorType(libModule, "WR_Connection");
        ConnectorType connSGType 	=	BipUtil.getConnectorType(libModule, "Signal_Connection");
        ConnectorType connTickType 	= 	BipUtil.getConnectorType(libModule, "Time_Connection");
        ConnectorType connSType 	= 	BipUtil.getConnectorType(libModule, "Simple_Connection");

        String  fifoWrlibAtomType 		 = "fifo_write",
                fifoRdlibAtomType 		 = "fifo_read";
            
        for(Process process: processList)
        {

            Component processCompo = InitFactory.initProcess(process,sysModule);
            // Kept on the process so that the second process loop and connectProcessFIFOs2Core can
            // reach it.
            process.processCompo = processCompo;
            
            for(OutPort outP : process.getOutputs())
            {
                SW_channel swCh = outP.getSwCh();
                if(swCh == null)
                    continue;
                
                String  fifoWrCompoName  = "fw_" + swCh.getSWname();
                Component fifoWrCompo = InitFactory.initFifo(sysModule, libModule, swCh, fifoWrlibAtomType, fifoWrCompoName);
                // Stored on the channel for the control connectors and for the memory wiring later
                // in this method.
                outP.getSwCh().fifoWrCompo = fifoWrCompo;
                // fifoCompoList is appended to, not cleared, and it feeds the FIFO-to-core
                // scheduling links.
                process.fifoCompoList.add(fifoWrCompo);
                
                Port writeCallPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                          "Write", outP.getName(), "call");
                Port fwRecPort = InitFactory.getPortFromComponentContainsName(fifoWrCompo, 
                          "wr_req_rec");
                InitFactory.CreateDualConnector(processCompo, fifoWrCompo, writeCallPort,
                          fwRecPort, connActType, processCompo.getName()+"_" + fifoWrCompo.getName());
                
                Port writeReturnPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                          "Write", "return");
                Port fwAckPort = InitFactory.getPortFromComponentContainsName(fifoWrCompo, 
                          "wr_ack_send");
                InitFactory.CreateDualConnector(fifoWrCompo,processCompo ,fwAckPort,
                          writeReturnPort, connActType, fifoWrCompo.getName() + "_" + processCompo.getName());
            }
            
            for(InPort inP : process.getInputs())
            {
                SW_channel swCh = inP.getSwCh();
                if(swCh == null)
                    continue;
                
                String  fifoRdCompoName  = "fr_" + swCh.getSWname();
                Component fifoRdCompo = InitFactory.initFifo(sysModule, libModule, swCh, fifoRdlibAtomType, 
                          fifoRdCompoName);
                inP.getSwCh().fifoRdCompo = fifoRdCompo;
                process.fifoCompoList.add(fifoRdCompo);
                
                Port readCallPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                          "Read", inP.getName(), "call");
                Port frRecPort = InitFactory.getPortFromComponentContainsName(fifoRdCompo, 
                          "rd_req_rec");
                InitFactory.CreateDualConnector(processCompo, fifoRdCompo, readCallPort,
                          frRecPort, connActType, processCompo.getName()+"_" + fifoRdCompo.getName());
                    
                Port readReturnPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                          "Read", "return");
                Port frAckPort = InitFactory.getPortFromComponentContainsName(fifoRdCompo, 
                          "rd_ack_send");
                InitFactory.CreateDualConnector(fifoRdCompo,processCompo ,frAckPort,
                          readReturnPort, connActType, fifoRdCompo.getName() + "_" + processCompo.getName());
            }
            
            // With assertions enabled, a second process that has no outputs stops the run here.
            if(process.getOutputs().isEmpty())
            { 
                assert(taskEndCompo == null && taskEndAtomType == null) : "only one process is the final one\n";
                taskEndAtomType = process.getAtomType();
                taskEndCompo = processCompo;
            }
        }
         
        // Runs after the process loop, so both FIFO components of every channel are set on it.
        createControlConnectors(processList, connSGType);
                 
        
        // This model always uses the timed atom type names; the has* switches are not read.
        String memorylibAtomType = "memory",
        coreSchedulerlibAtomType = "coreScheduler";
        
//      initialize the memories
        for(Memory memory : memList)
        { 
          // memoryCompo is set here and later read by the FIFO-to-memory wiring and by
          // createMemTimeConnectors2.
          Component memoryCompo = InitFactory.initMem(sysModule, libModule,memory ,memorylibAtomType);
          memory.memoryCompo = memoryCompo;
          compoMemList.add(memoryCompo);
        }
//      initialize the cores
        for(Core core : corelist)
        {
          // Every core gets its scheduler here, before the next loop links each process to its
          // core's getCompo.
          Component coreCompo = InitFactory.initCoreScheduler(sysModule, libModule,core.getCoreName() , coreSchedulerlibAtomType);
          core.setCompo(coreCompo);
        }
        
        for(Process process: processList)
        {
            for(OutPort   outP: process.getOutputs())
            {
                // Skips ports without a channel, as the first loop does.
                // getMemory() is filled by setFifoMemIndex, which reaches only channels registered
                // through mem2SW_channelMap.
                if(outP.getSwCh() == null)
                    continue;
                Component fifoWrCompo = outP.getSwCh().fifoWrCompo;
                Component memoryCompo = outP.getSwCh().getMemory().memoryCompo;
                
                InitFactory.createBinaryConnector(fifoWrCompo,memoryCompo, "wr_req_send", "wr_begin", 
                          connWRType, fifoWrCompo.getName() + "_" + memoryCompo.getName());
                InitFactory.createBinaryConnector(memoryCompo,fifoWrCompo,"wr_end", "wr_ack_rec", 
                          connActType, memoryCompo.getName() + "_" + fifoWrCompo.getName());
            }
            for(InPort  inP : process.getInputs())
            {
                if(inP.getSwCh() == null)
                    continue;
                Component fifoRdCompo = inP.getSwCh().fifoRdCompo;
                Component memoryCompo = inP.getSwCh().getMemory().memoryCompo;
                
                InitFactory.createBinaryConnector(fifoRdCompo,memoryCompo, "rd_req_send", "rd_begin",
                          connWRType, fifoRdCompo.getName() + "_" + memoryCompo.getName());
                InitFactory.createBinaryConnector(memoryCompo,fifoRdCompo,"rd_end", "rd_ack_rec",
                          connActType,memoryCompo.getName() + "_" + fifoRdCompo.getName());
            }
            //create connectors between process and core: acquire, release, SendD, next
            InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "acq", "acquire", 
                      connSType, process.processCompo.getName() + "_" + "Acquire" + "_" +
                      		process.getCore().getCompo().getName());
            InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "rel", "release", 
                      connSType, process.processCompo.getName() + "_" + "Release" + "_" +
                      		process.getCore().getCompo().getName());
            // The SendDelay connector name uses the core component's name, the same pattern that
            // connectProcessFIFOs2Core searches for, so it must be created before that call.
            InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "sendD", "getDelay", 
                      connSGType, process.processCompo.getName() + "_" + "SendDelay" + "_" + 
                      		process.getCore().getCompo().getName());
            InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "next", "next", 
                      connSType, process.processCompo.getName() + "_" + "Next" + "_" + 
                      		process.getCore().getCompo().getName());
            
            //connect process FIFOs to the core
            connectProcessFIFOs2Core(process, connSType, ct);
        }
        
//      ---create connectors between the memories and the unique global clock				
		Connector   timeMemConn = createMemTimeConnectors2(connTickType);
    			
//--create connectors between the core clocks
		Connector   timeCoreConn = createCoreTimeConnectors(connTickType);
		Connector   tickSubMaster = createTickSubMaster(timeMemConn, timeCoreConn, connTickType);
// create connectors between the clocks and the global observer
		List<Component> observerList = new LinkedList<Component>();
		// Only the global observer is created here, and the tickMaster connector gets no priority
		// rules in this model.
		Component globalObserver = InitFactory.initGlobalObserver(sysModule, libModule, "ob");
		observerList.add(globalObserver);
		InitFactory.CreateDualConnector(globalObserver, tickSubMaster, 
                "tick", "tick", connSType, "tickMaster");		
  }

    /**
     * Links each FIFO of the process to its core on acquire and on release. For each release
     * connector it then creates a prtR_<process> rule against the process's SendDelay connector,
     * found by the exact name initSteps2 builds. The acquire connectors are not kept.
     */
    private static void connectProcessFIFOs2Core(Process process, ConnectorType connSType, CompoundType ct) 
    {
//      create acquire and release connectors between process FIFOs and core
        createSchedFifoConnectors(process.fifoCompoList, process.getCore().getCompo(), 
                      connSType, "acquire", "Sched") ;
        List<Connector>        connProcRelList = createSchedFifoConnectors(process.fifoCompoList, 
                            process.getCore().getCompo(), connSType, "release", "Sched");         
        for (Connector rel_cn: connProcRelList)
        {
          Connector sendD_conn = null;

          for(Connector co : ct.getConnector())
            if(co.getName().equals(process.processCompo.getName() + "_" + "SendDelay" + "_" + process.getCore().getCompo().getName()))
            {
              sendD_conn = co;
              break;
            }
          BipCreator.createPriorityRule("prtR_" + process.getName(), sendD_conn, rel_cn, ct);
        }
    }

  /**
   * Same construction as initSteps2, plus a check that each bus's type is L_BUS or SH_BUS. That
   * check acts only when assertions are enabled.
   */
  public static void initSteps2Lim(List<Process> processList, Module sysModule, Module libModule)
  {
      CompoundType  ct = InitFactory.getFirstCompound(sysModule);  
      List<Connector> lc = ct.getConnector();
      int lsize = lc.size();
      for(int i = lsize - 1; i >= 0; i--)
          lc.remove(i);
      List<Component> lco = ct.getSubcomponent();
      lsize = lco.size();
      for(int i = lsize - 1; i >= 0; i--)
          if(lco.get(i).getType().getName().contains("SWChannel"))
              lco.remove(i);
      
      compoMemList = new LinkedList<Component>();
      Component taskEndCompo = null;
      AtomType taskEndAtomType = null;
  //    ---------------Connect the processes to the FIFOs memory

      ConnectorType connActType  =  BipUtil.getConnectorType(libModule, "Act_Connection");
      ConnectorType connWRType  =  BipUtil.getConnectorType(libModule, "WR_Connection");
      ConnectorType connSGType  =  BipUtil.getConnectorType(libModule, "Signal_Connection");
      ConnectorType connTickType   =   BipUtil.getConnectorType(libModule, "Time_Connection");
      ConnectorType connSType    =   BipUtil.getConnectorType(libModule, "Simple_Connection");

      String  fifoWrlibAtomType     = "fifo_write",
              fifoRdlibAtomType     = "fifo_read";
          
      for(Process process: processList)
      {

          Component processCompo = InitFactory.initProcess(process,sysModule);
          process.processCompo = processCompo;
          
          for(OutPort outP : process.getOutputs())
          {
              SW_channel swCh = outP.getSwCh();
              if(swCh == null)
                  continue;
              
              String  fifoWrCompoName  = "fw_" + swCh.getSWname();
              Component fifoWrCompo = InitFactory.initFifo(sysModule, libModule, swCh, fifoWrlibAtomType, fifoWrCompoName);
              outP.getSwCh().fifoWrCompo = fifoWrCompo;
              process.fifoCompoList.add(fifoWrCompo);
              
              Port writeCallPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                        "Write", outP.getName(), "call");
              Port fwRecPort = InitFactory.getPortFromComponentContainsName(fifoWrCompo, 
                        "wr_req_rec");
              InitFactory.CreateDualConnector(processCompo, fifoWrCompo, writeCallPort,
                        fwRecPort, connActType, processCompo.getName()+"_" + fifoWrCompo.getName());
              
              Port writeReturnPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                        "Write", "return");
              Port fwAckPort = InitFactory.getPortFromComponentContainsName(fifoWrCompo, 
                        "wr_ack_send");
              InitFactory.CreateDualConnector(fifoWrCompo,processCompo ,fwAckPort,
                        writeReturnPort, connActType, fifoWrCompo.getName() + "_" + processCompo.getName());
          }
          
          for(InPort inP : process.getInputs())
          {
              SW_channel swCh = inP.getSwCh();
              if(swCh == null)
                  continue;
              
              String  fifoRdCompoName  = "fr_" + swCh.getSWname();
              Component fifoRdCompo = InitFactory.initFifo(sysModule, libModule, swCh, fifoRdlibAtomType, 
                        fifoRdCompoName);
              inP.getSwCh().fifoRdCompo = fifoRdCompo;
              process.fifoCompoList.add(fifoRdCompo);
              
              Port readCallPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                        "Read", inP.getName(), "call");
              Port frRecPort = InitFactory.getPortFromComponentContainsName(fifoRdCompo, 
                        "rd_req_rec");
              InitFactory.CreateDualConnector(processCompo, fifoRdCompo, readCallPort,
                        frRecPort, connActType, processCompo.getName()+"_" + fifoRdCompo.getName());
                  
              Port readReturnPort = InitFactory.getPortFromComponentContainsName(processCompo, 
                        "Read", "return");
              Port frAckPort = InitFactory.getPortFromComponentContainsName(fifoRdCompo, 
                        "rd_ack_send");
              InitFactory.CreateDualConnector(fifoRdCompo,processCompo ,frAckPort,
                        readReturnPort, connActType, fifoRdCompo.getName() + "_" + processCompo.getName());
          }
          
          if(process.getOutputs().isEmpty())
          { 
              assert(taskEndCompo == null && taskEndAtomType == null) : "only one process is the final one\n";
              taskEndAtomType = process.getAtomType();
              taskEndCompo = processCompo;
          }
      }
       
      createControlConnectors(processList, connSGType);

      String memorylibAtomType = "memory",
      coreSchedulerlibAtomType = "coreScheduler";
      
  //    initialize the memories
      for(Memory memory : memList)
      { 
        Component memoryCompo = InitFactory.initMem(sysModule, libModule,memory ,memorylibAtomType);
        memory.memoryCompo = memoryCompo;
        compoMemList.add(memoryCompo);
      }
  //    initialize the cores
      for(Core core : corelist)
      {
        Component coreCompo = InitFactory.initCoreScheduler(sysModule, libModule,core.getCoreName() , coreSchedulerlibAtomType);
        core.setCompo(coreCompo);
      }
    
      
//    ---- Check the bus types ---------------------       
      

      for(BUS bus : buslist)
          if(!(bus.getBusType().equals("L_BUS") || bus.getBusType().equals("SH_BUS")))
              assert false : "Architecture specification BUS type problem\n";
//      connect FIFOs to memories and processes to cores--------------- 
      for(Process process: processList)
      {
          for(OutPort   outP: process.getOutputs())
          {
              if(outP.getSwCh() == null)
                  continue;
              Component fifoWrCompo = outP.getSwCh().fifoWrCompo;
              Component memoryCompo = outP.getSwCh().getMemory().memoryCompo;
              
              InitFactory.createBinaryConnector(fifoWrCompo,memoryCompo, "wr_req_send", "wr_begin", 
                        connWRType, fifoWrCompo.getName() + "_" + memoryCompo.getName());
              InitFactory.createBinaryConnector(memoryCompo,fifoWrCompo,"wr_end", "wr_ack_rec", 
                        connActType, memoryCompo.getName() + "_" + fifoWrCompo.getName());
          }
          for(InPort  inP : process.getInputs())
          {
              if(inP.getSwCh() == null)
                  continue;
              Component fifoRdCompo = inP.getSwCh().fifoRdCompo;
              Component memoryCompo = inP.getSwCh().getMemory().memoryCompo;
              
              InitFactory.createBinaryConnector(fifoRdCompo,memoryCompo, "rd_req_send", "rd_begin",
                        connWRType, fifoRdCompo.getName() + "_" + memoryCompo.getName());
              InitFactory.createBinaryConnector(memoryCompo,fifoRdCompo,"rd_end", "rd_ack_rec",
                        connActType,memoryCompo.getName() + "_" + fifoRdCompo.getName());
          }
          //create connectors between process and core: acquire, release, SendD, next
          InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "acq", "acquire", 
                    connSType, process.processCompo.getName() + "_" + "Acquire" + "_" +
                            process.getCore().getCompo().getName());
          InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "rel", "release", 
                    connSType, process.processCompo.getName() + "_" + "Release" + "_" +
                            process.getCore().getCompo().getName());
          InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "sendD", "getDelay", 
                    connSGType, process.processCompo.getName() + "_" + "SendDelay" + "_" + 
                            process.getCore().getCompo().getName());
          InitFactory.createBinaryConnector(process.processCompo, process.getCore().getCompo(), "next", "next", 
                    connSType, process.processCompo.getName() + "_" + "Next" + "_" + 
                            process.getCore().getCompo().getName());
          
          //connect process FIFOs to the core
          connectProcessFIFOs2Core(process, connSType, ct);
      }
      
//    ---create connectors between the memories and the unique global clock				
      Connector   timeMemConn = createMemTimeConnectors2(connTickType);
                
//--create connectors between the core clocks
      Connector   timeCoreConn = createCoreTimeConnectors(connTickType);
      Connector   tickSubMaster = createTickSubMaster(timeMemConn, timeCoreConn, connTickType);
// create connectors between the clocks and the global observer
      List<Component> observerList = new LinkedList<Component>();
      Component globalObserver = InitFactory.initGlobalObserver(sysModule, libModule, "ob");
      observerList.add(globalObserver);
      InitFactory.CreateDualConnector(globalObserver, tickSubMaster, 
                "tick", "tick", connSType, "tickMaster");     
  }
  
/**
 * Builds the full timed model as if the has* switches were on, except hasIdleTimeModel. This means
 * a core scheduler per process, interfaces and virtual links on every bus hop, the performance
 * observers and tick hierarchy, bus schedulers, and the same priority rules as initSteps. Atom
 * type names keep no _untimed suffix. Every core in corelist needs at least one bus interface and
 * one memory interface, because the latency models read the last element of those lists.
 */
public static void initStepsLim(List<Process> pL, Module sysModule, Module libModule)
  {
    AtomType      taskBeginAtomType   =null, taskEndAtomType   =null;
    Component     taskBeginComponent   =null, taskEndComponent   =null;
    List<Component>   observerList;
    List<Connector>    connHighPriorList  =new LinkedList<Connector>();
    List<Connector>    connLowPriorList  =new LinkedList<Connector>();
    List<Connector>    connProcCommObList  =new LinkedList<Connector>();
    List<Connector>    connALL        =new LinkedList<Connector>();

        compoMemList = new LinkedList<Component>();

        CompoundType  ct = InitFactory.getFirstCompound(sysModule);
        
        List<Connector> lc = ct.getConnector();
        int lsize = lc.size();
        for(int i = lsize - 1; i >= 0; i--)
          lc.remove(i);
        List<Component> lco = ct.getSubcomponent();
        lsize = lco.size();
        for(int i = lsize - 1; i >= 0; i--)
          if(lco.get(i).getType().getName().contains("SWChannel"))
            lco.remove(i);
        
    ConnectorType connSGType = BipUtil.getConnectorType(libModule, "Signal_Connection");
    ConnectorType connActType = BipUtil.getConnectorType(libModule, "Act_Connection");
    ConnectorType connWRType = BipUtil.getConnectorType(libModule, "WR_Connection");
    ConnectorType connWRBType = BipUtil.getConnectorType(libModule, "WRB_Connection");
    ConnectorType connRDType = BipUtil.getConnectorType(libModule, "RD_Connection");
    ConnectorType connTickType = BipUtil.getConnectorType(libModule, "Time_Connection");
    ConnectorType connObType = BipUtil.getConnectorType(libModule, "Ob_Connection");
    ConnectorType connSType = BipUtil.getConnectorType(libModule, "Simple_Connection");
    ConnectorType connTripleType = BipUtil.getConnectorType(libModule, "Triple_Connection");
    
    
    String   coreSchedulerlibAtomType = "coreScheduler", 
        fifoWrlibAtomType      = "fifo_write", 
        fifoRdlibAtomType      = "fifo_read", 
        memorylibAtomType      = "memory", 
        memInterWrlibAtomType     = "mem_Interface_Write", 
        memInterRdlibAtomType     = "mem_Interface_Read",
        busVlinkWrlibAtomType  = "bus_Vlink_Write", 
        busVlinkRdlibAtomType   = "bus_Vlink_Read", 
        busInterWrlibAtomType   = "bus_Interface_Write",
        busInterRdlibAtomType   = "bus_Interface_Read"
    ;


//-------------------------------------------------
    for(Process p : pL)
    {
      Component process = InitFactory.initProcess(p, sysModule);
      
      List<Component>  compFifoL = new LinkedList<Component>();
      
      
      Component coreScheduler = null;
      Connector processAcq = null,processRel =null,processSendD =null,processNext = null;
      // initCoreScheduler is called for every process, and only the first result for each core is
      // registered on it, unless the core already had a component.
      coreScheduler = InitFactory.initCoreScheduler(sysModule, libModule, p.getCore().getCoreName(), coreSchedulerlibAtomType);
      
      if(null == p.getCore().getCompo())
        p.getCore().setCompo(coreScheduler);
      
      processAcq = InitFactory.createBinaryConnector(process, coreScheduler, "acq", "acquire", connSType, process.getName() + "_" + "Acquire" + "_" + p.getCore().getCoreName());
      processRel = InitFactory.createBinaryConnector(process, coreScheduler, "rel", "release", connSType, process.getName() + "_" + "Release" + "_" + p.getCore().getCoreName());
      processSendD = InitFactory.createBinaryConnector(process, coreScheduler, "sendD", "getDelay", connSGType, process.getName() + "_" + "SendDelay" + "_" + p.getCore().getCoreName());
      processNext = InitFactory.createBinaryConnector(process, coreScheduler, "next", "next", connSType, process.getName() + "_" + "Next" + "_" + p.getCore().getCoreName());
      connALL.add(processAcq);
      connALL.add(processRel);
      connALL.add(processSendD);
      connALL.add(processNext);


      for(OutPort otp : p.getOutputs())
      {
        SW_channel swCh = otp.getSwCh();
        
        if(null == swCh)
          continue;
          
        // init FIFO write components
        String fwName = "fw_"+swCh.getSWname();
        WritePath wp = swCh.getWp();

        Component FIFOwr = InitFactory.initFifo(sysModule, libModule, swCh,fifoWrlibAtomType,fwName);
        compFifoL.add(FIFOwr);
        
        //to FIFO write
        Port writeCallPort = InitFactory.getPortFromComponentContainsName(process, "Write", otp.getName(), "call");
        Port fwRecPort = InitFactory.getPortFromComponentContainsName(FIFOwr, "wr_req_rec");
        Connector p2f = InitFactory.CreateDualConnector(process, FIFOwr, writeCallPort,fwRecPort, connActType, process.getName()+"_" + FIFOwr.getName());
        connALL.add(p2f);
        
        ///from FIFO write
        Port writeReturnPort = InitFactory.getPortFromComponentContainsName(process, "Write","return");
        Port fwAckPort = InitFactory.getPortFromComponentContainsName(FIFOwr, "wr_ack_send");
        Connector f2p = InitFactory.CreateDualConnector(FIFOwr,process ,fwAckPort,writeReturnPort, connActType, FIFOwr.getName() + "_" + process.getName());
        connALL.add(f2p);
        
        // A process with no inputs counts as the task begin, as in initSteps.
        if(p.getInputs().isEmpty())
        { 
          assert(taskBeginComponent == null || taskBeginComponent == process) : "only one process is the final one\n";
          taskBeginAtomType = p.getAtomType();
          taskBeginComponent = process;
        }
        
        // init bus interface components
        Component  originCompo  = FIFOwr;//initialization
        Component  destInterBwr= null,destVlBwr = null;
        BUSel      nbel=null,pbel=null;
        int flag = 0;
        
        // Unlike initSteps, a virtual link is always created for a new hop. An entry's acquire and
        // release are therefore the link connectors, and originCompo always moves on to the link.
        for(BUS b: wp.getBusList())
        {
          String bwVlInterName   = "busInterfaceWr_"+wp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
          String bwVlName        = "busVLinkWr_"+wp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
          
          /*
          Search for a BUSVlink corresponding to wp.getName() associated to the same bus
          if not: creates a new Bus Vlink and "Bus Interface" and assign them to BUS b's busSel list;
          else:   uses the existing components. 
           */
          
          destInterBwr    = BipUtil.getComponentInstance(ct,bwVlInterName);
          destVlBwr    = BipUtil.getComponentInstance(ct,bwVlName);
          
          if(null != destVlBwr || null != destInterBwr)
          {
            for(BUSel sel: b.getBwl())
            {
              if(sel.getBl() == destVlBwr)
              { 
                nbel = sel;
                break;
              }
            }
          }
          else
          {
            destInterBwr  = InitFactory.initBusVlinkInterface(sysModule, libModule, busInterWrlibAtomType, bwVlInterName);
            destVlBwr  = InitFactory.initBusVlink(sysModule, libModule, b, busVlinkWrlibAtomType,bwVlName,b.getDelay());
            
            nbel=new BUSel(destVlBwr);
            b.getBwl().add(nbel);
          }
          
          Connector fw2bI = InitFactory.createBinaryConnector(originCompo, destInterBwr, "wr_req_send", "wr_req_rec", connWRType, originCompo.getName() + "_" + destInterBwr.getName());
          
          connALL.add(fw2bI);
          
          Connector bI2bVl = InitFactory.createBinaryConnector(destInterBwr, destVlBwr, "wr_req_send", "wr_req_rec", connWRType, destInterBwr.getName() + "_" + destVlBwr.getName());
          nbel.setConnAcq(bI2bVl);
           
          Connector bI2fw = InitFactory.createBinaryConnector(destInterBwr, originCompo, "wr_ack_send", "wr_ack_rec", connActType, destInterBwr.getName() + "_" + originCompo.getName());
          connALL.add(bI2fw);
          
          Connector bVl2bI = InitFactory.createBinaryConnector(destVlBwr, destInterBwr, "wr_ack_send", "wr_ack_rec", connActType, destVlBwr.getName() + "_" + destInterBwr.getName());
          nbel.setConnRel(bVl2bI);
          
          List<Component> tmpL = p.getCore().busInterfaceList;
          
          if(!tmpL.contains(destInterBwr))
            tmpL.add(destInterBwr);
          
          if(flag > 0)
            pbel.setConnRel(fw2bI);

          pbel = nbel;
          originCompo = destVlBwr;
          flag++;
        }
        
        // No acquire or release is assigned to the last bus entry here, because the virtual link
        // connectors above have already set both.
        Component memInterWr  = BipUtil.getComponentInstance(ct, "memInterWr_"+wp.getName());
        
        if(null == memInterWr)
        {
          memInterWr = InitFactory.initMemInterface(sysModule, libModule, memInterWrlibAtomType, "memInterWr_"+wp.getName());
          
          Connector b2memI = InitFactory.createBinaryConnector(originCompo,memInterWr, "wr_req_send", "wr_req_rec", connWRType, originCompo.getName() + "_" + memInterWr.getName());
          Connector memI2b = InitFactory.createBinaryConnector(memInterWr,originCompo, "wr_ack_send", "wr_ack_rec", connActType, memInterWr.getName() + "_" + originCompo.getName());
          
          connALL.add(b2memI);
          connALL.add(memI2b);
          
          p.getCore().memInterfaceList.add(memInterWr);
        }
        
        //Memory
        Memory  m = wp.getMem();
          Component mem = InitFactory.initMem(sysModule, libModule, m, memorylibAtomType);

        if(false == compoMemList.contains(mem))
          compoMemList.add(mem);

//        to memory
        Connector memI2m = InitFactory.createBinaryConnector(memInterWr, mem, "wr_req_send", "wr_begin", connWRType, memInterWr.getName() + "_" + mem.getName());
        connALL.add(memI2m);
        if(false == connHighPriorList.contains(memI2m))
          connHighPriorList.add(memI2m);
        
//        from memory
        Connector m2memI = InitFactory.createBinaryConnector(mem, memInterWr, "wr_end", "wr_ack_rec", connActType, mem.getName() + "_" + memInterWr.getName());
        connALL.add(m2memI);
      }
      
      for(InPort inp : p.getInputs())
      {
        SW_channel swCh = inp.getSwCh();
        
        // Process can also receive not SW channels 
        if(swCh == null)
          continue;
        
        // init FIFO read components
        String frName = "fr_"+swCh.getSWname();
        ReadPath rp = swCh.getRp();
        Component FIFOrd = InitFactory.initFifo(sysModule, libModule, swCh,fifoRdlibAtomType,frName);
        compFifoL.add(FIFOrd);
        
        //to FIFO read
        Port readCallPort = InitFactory.getPortFromComponentContainsName(process, "Read", inp.getName(), "call");
        Port frRecPort = InitFactory.getPortFromComponentContainsName(FIFOrd, "rd_req_rec");
        Connector p2f = InitFactory.CreateDualConnector(process, FIFOrd, readCallPort,frRecPort, connActType, process.getName() + "_" + FIFOrd.getName());

        connALL.add(p2f);
        
        ///from FIFO read
        Port readReturnPort = InitFactory.getPortFromComponentContainsName(process, "Read","return");
        Port frAckPort = InitFactory.getPortFromComponentContainsName(FIFOrd, "rd_ack_send");
        Connector f2p = InitFactory.CreateDualConnector(FIFOrd,process ,frAckPort,readReturnPort, connActType, FIFOrd.getName() + "_" + process.getName());

        connALL.add(f2p);
        
        // A process with no outputs counts as the task end, as in initSteps.
        if(p.getOutputs().isEmpty())
        {         
          assert(taskEndComponent == null || taskEndComponent == process) : "only one process is the final one\n";
          taskEndAtomType = p.getAtomType();
          taskEndComponent = process;
        }
        
        Component  originCompo  = FIFOrd ;
        Component  destInterBrd= null,destVlBrd = null;
        BUSel      nbel=null,pbel=null;
        int flag = 0;
        
        for(BUS b: rp.getBusList())
        {
          String brVlInterName   = "busInterfaceRd_"+rp.getName()+(flag > 0 ? "_"+b.getBusName() : "");
          String brVlName        = "busVLinkRd_"+rp.getName()+(flag > 0 ? "_"+b.getBusName() : "");

          // As in initSteps, read-path entries are searched for and stored in getBwl.
          destInterBrd    = BipUtil.getComponentInstance(ct,brVlInterName);
          destVlBrd    = BipUtil.getComponentInstance(ct,brVlName);

          if(null != destVlBrd || null != destInterBrd)
          {
            for(BUSel sel: b.getBwl())
            {
              if(sel.getBl() == destVlBrd)
              { 
                nbel = sel;
                break;
              }
            }
          }
          else
          {
            destInterBrd  = InitFactory.initBusVlinkInterface(sysModule, libModule, busInterRdlibAtomType, brVlInterName);
            destVlBrd  = InitFactory.initBusVlink(sysModule, libModule, b, busVlinkRdlibAtomType,brVlName,b.getDelay());
            
            nbel=new BUSel(destVlBrd);
            b.getBwl().add(nbel);
          }
          
          Connector fr2bI = InitFactory.createBinaryConnector(originCompo, destInterBrd, "rd_req_send", "rd_req_rec", connWRType, originCompo.getName() + "_" + destInterBrd.getName());
          
          connALL.add(fr2bI);
          
          Connector bI2bVl = InitFactory.createBinaryConnector(destInterBrd, destVlBrd, "rd_req_send", "rd_req_rec", connWRType, destInterBrd.getName() + "_" + destVlBrd.getName());
          nbel.setConnAcq(bI2bVl);
          
          Connector bI2fr = InitFactory.createBinaryConnector(destInterBrd, originCompo, "rd_ack_send", "rd_ack_rec", connActType, destInterBrd.getName() + "_" + originCompo.getName());
          connALL.add(bI2fr);
          
          Connector bVl2bI = InitFactory.createBinaryConnector(destVlBrd, destInterBrd, "rd_ack_send", "rd_ack_rec", connActType, destVlBrd.getName() + "_" + destInterBrd.getName());
          nbel.setConnRel(bVl2bI);
          

          
          List<Component> tmpL = p.getCore().busInterfaceList;
          
          if(!tmpL.contains(destInterBrd))
            tmpL.add(destInterBrd);
          
          if(flag > 0)
            pbel.setConnRel(fr2bI);
          
          pbel = nbel;

          originCompo = destVlBrd;
          
          flag++;
          
        }
        
        Component memInterRd  = BipUtil.getComponentInstance(ct, "memInterRd_"+rp.getName());
        
        if(null == memInterRd)
        {
          memInterRd = InitFactory.initMemInterface(sysModule, libModule, memInterRdlibAtomType, "memInterRd_"+rp.getName());
          
          Connector b2memI = InitFactory.createBinaryConnector(originCompo,memInterRd, "rd_req_send", "rd_req_rec", connWRType, originCompo.getName() + "_" + memInterRd.getName());
          Connector memI2b = InitFactory.createBinaryConnector(memInterRd,originCompo, "rd_ack_send", "rd_ack_rec", connActType, memInterRd.getName() + "_" + originCompo.getName());
          
          connALL.add(b2memI);
          connALL.add(memI2b);
          
          p.getCore().memInterfaceList.add(memInterRd);
        }
        
        
        Memory  m = rp.getMem();
        Component mem = InitFactory.initMem(sysModule, libModule, m, memorylibAtomType);
        
        if(false == compoMemList.contains(mem))
          compoMemList.add(mem);

//        to memory
        Connector memI2m = InitFactory.createBinaryConnector(memInterRd ,mem, "rd_req_send", "rd_begin", connWRType, memInterRd.getName()+ "_" + mem.getName());
        connALL.add(memI2m);
        if(false == connHighPriorList.contains(memI2m))
          connHighPriorList.add(memI2m);
        
//        from memory
        Connector m2memI = InitFactory.createBinaryConnector(mem, memInterRd, "rd_end", "rd_ack_rec", connActType, mem.getName() + "_" + memInterRd.getName());
        connALL.add(m2memI);
        
      }

        // Every process gets FIFO acquire and release links and prtR_ rules, as initSteps does
        // when hasCoreScheduler is set.
        List<Connector> connProcAcqList = createSchedFifoConnectors(compFifoL, p.getCore().getCompo(), connSType, "acquire", "Sched") ;
        List<Connector> connProcRelList = createSchedFifoConnectors(compFifoL, p.getCore().getCompo(), connSType, "release", "Sched");
        
        connALL.addAll(connProcAcqList);
        connALL.addAll(connProcRelList);
        connHighPriorList.addAll(connProcAcqList);
        connHighPriorList.addAll(connProcRelList);
        
        for (Connector rel_cn: connProcRelList)
        {
          Connector sendD_conn = null;

          for(Connector co: ct.getConnector())
            if(co.getName().equals(process.getName() + "_" + "SendDelay" + "_" + p.getCore().getCoreName()))
            {
              sendD_conn = co;
              break;
            }

          BipCreator.createPriorityRule("prtR_"+process.getName(), sendD_conn, rel_cn, ct);
        }
        
      System.out.println();
    }
    //FIFO write/read control connectors
    List<Connector> connCtrl = createControlConnectors(pL,ct,connSGType,fifoWrlibAtomType,fifoRdlibAtomType);
        
    connALL.addAll(connCtrl);
  

    observerList  = null;
    Component ob = null;
    
      // The global observer is always created here, so observerList is non-null when
      // createTaskSignal is reached.
      observerList  = new LinkedList<Component>();
      
      // Global Observer
      ob = InitFactory.initGlobalObserver(sysModule, libModule, "ob");
      observerList.add(ob);

    // time participants
    Connector  timeCommConn  = null;
    
    for(BUS b  : buslist)
    {
      for(BUSel c : b.getBwl())
        b.getBl().add(c);
      for(BUSel c : b.getBrl())
        b.getBl().add(c);
    }

    Connector tickSubMaster    = null;
    Connector tickMaster    = null;
    
      // Both tick trees are always built. createBusVLinkTimeConnectors still returns null for a
      // single link and needs at least one entry.
      Connector timeMemConn = createMemTimeConnectors(connTickType);
      Connector timeBusConn = null;
      
      timeBusConn = createBusVLinkTimeConnectors(connTickType);

      if(null == timeMemConn && null != timeBusConn)
        timeCommConn  = InitFactory.CreateDualConnector(compoMemList.get(0), timeBusConn, "tick","tick", connTickType, "tickCommConn");
      else if(null == timeMemConn && null == timeBusConn)
        timeCommConn  = null;
      else if(null != timeMemConn && null == timeBusConn)
        timeCommConn  = timeMemConn;
      else
        timeCommConn  = InitFactory.CreateDualConnector(timeBusConn, timeMemConn, connTickType, "tickCommConn");
      
      
      Connector busLatConn   = createBusLatencyModel(    sysModule, libModule, connSType, connTickType, observerList);
      Component glBusLatOb   = InitFactory.initGlobalBusLatencyOb(     sysModule, libModule);
      Connector glBusLatConn   = InitFactory.CreateDualConnector(glBusLatOb, busLatConn, "tick","tick", connSType, "tick_" + tick_id++);
      observerList.add(glBusLatOb);
      
      Connector memLatConn   = createMemLatencyModel(    sysModule, libModule, connSType, connTickType, observerList);
      Component glMemLatOb   = InitFactory.initGlobalMemLatencyOb(    sysModule, libModule);
      Connector glMemLatConn =  InitFactory.CreateDualConnector(glMemLatOb, memLatConn, "tick","tick", connSType, "tick_" + tick_id++);
      observerList.add(glMemLatOb);

          Connector memDelConn   = createMemDelayModel(    sysModule, libModule, connSType, connTickType, observerList);
          Component glMemDelOb     = InitFactory.initGlobalMemDelayOb(      sysModule, libModule);
          Connector glMemDelConn   = InitFactory.CreateDualConnector(glMemDelOb, memDelConn, "tick", "tick", connSType, "tick_" + tick_id++);
          observerList.add(glMemDelOb);
          
          createProcCommObserver(sysModule, libModule, connSType, connTickType, observerList,connLowPriorList, connProcCommObList);
          
          Connector glComm2ob     = InitFactory.CreateDualConnector(glMemLatConn, glBusLatConn,connTickType, "tickSubComm2ob");
          glComm2ob       = InitFactory.CreateDualConnector(glComm2ob, glMemDelConn,connTickType, "tickComm2ob");
          
          Component glCommOb     = InitFactory.initGlobalCommOb(            sysModule, libModule);
      observerList.add(glCommOb);
          Connector glCommConn     = InitFactory.CreateDualConnector(glCommOb, glComm2ob, "tick", "tick", connSType, "tickComm");
          
          if(null != timeCommConn)
            timeCommConn  = InitFactory.CreateDualConnector(timeCommConn, glCommConn,connTickType, "tickGlComm");
          else
            timeCommConn  = InitFactory.CreateDualConnector(compoMemList.get(0), glCommConn, "tick","tick", connTickType, "tickGlComm");

    Connector gCompConn    = null;

      Connector gComp2ObConn   = createCoreComputationalModel(sysModule, libModule, connSType, connTickType, observerList);
      Component gCompOb  = InitFactory.initGlobalCompOb(        sysModule, libModule);
      observerList.add(gCompOb);
      gCompConn = InitFactory.CreateDualConnector(gCompOb, gComp2ObConn,"tick", "tick", connSType, "tickGlComp");

    // core idle model
    Connector timeCompConn    = null;    
    
    // gCompConn is always assigned just above, so timeCompConn is either the computation tree
    // alone or that tree merged with the idle tree.
    if(true == hasIdleTimeModel)
    {
      Connector gIdleConn = createCoreIdleModel(      sysModule, libModule, connSType, connTickType, observerList);
      
      assert (null != gCompConn);
      timeCompConn = InitFactory.CreateDualConnector(gCompConn, gIdleConn, connTickType, "tickGlComp_Idle");
    }
    else
    {
      assert (null != gCompConn);
      timeCompConn = gCompConn;
    }
    
      if(corelist.size() == 1 && null == timeCompConn)
        tickSubMaster = InitFactory.CreateDualConnector(corelist.get(0).getCompo(), timeCommConn,"tick", "tick", connTickType, "tickSubMaster");
      else
        tickSubMaster = InitFactory.CreateDualConnector(timeCompConn, timeCommConn, connTickType, "tickSubMaster");
        
      // tickMaster is built unconditionally in this model, so each priority loop below has it for
      // the lower slot.
      tickMaster = InitFactory.CreateDualConnector(ob, tickSubMaster,"tick", "tick", connSType, "tickMaster");    
      connLowPriorList.add(tickMaster);

    
    if(null != observerList)
      createTaskSignal(observerList,taskBeginAtomType,taskEndAtomType,taskBeginComponent,taskEndComponent,connSType);
    
      // The bus scheduler links are always added, and before createPrioritiesOverTime, so they
      // also get rules over the tick connectors.
      createBusSchedConnector(sysModule, libModule, connSType, connHighPriorList);
    
    if(null!= connHighPriorList && null!= connLowPriorList)
      createPrioritiesOverTime(connHighPriorList, connLowPriorList);
    
      
    if(null!=connProcCommObList)
    {           
      for(Connector hConn : connProcCommObList)
        BipCreator.createPriorityRule("prtOverTick_"+ ++prId, tickMaster, hConn, tickMaster.getCompoundType());
    }
    
    // Every connector gathered in connALL gets a rule with tickMaster in the lower slot, so the
    // global tick fires only when none of them is enabled.
    for(Connector hConn : connALL)
      BipCreator.createPriorityRule("prtAllOverTick"+ ++prId, tickMaster, hConn, tickMaster.getCompoundType());
  

    return;
  }
  
}
