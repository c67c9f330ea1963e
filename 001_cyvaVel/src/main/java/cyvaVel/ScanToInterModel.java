/*
 * Builds an in-memory model of processes, software channels, cores, buses, memories and read and
 * write paths from three parsed XML documents (a process network, a mapping and an architecture)
 * and from a BIP module. There are two routes through it. In the first, scanProcNet(List,
 * Document), then scanMapping, then scanArch create channels, cores, paths, buses and memories as
 * they go. They find them again only by walking the channels attached to process ports, so each
 * step depends on what the previous step attached. In the second, scanProcNet/scanProcNet2 fill
 * flat process, channel and connection lists, scanArch2 fills flat core, memory and bus lists and
 * builds paths over them, and scanMapping2 then binds processes and channels to cores and paths.
 * scanMapping2 reads cores from Initializer.corelist. The lookup helpers serve both routes by
 * checking the runtime type of the first element of the list they are given.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Modules.Module;

import xmlParsing.XmlModelParser;

public class ScanToInterModel {
	
	
	/**
	 * Creates a Process for each "process" child of the root and attaches channels to its ports by
	 * searching "connection" siblings. It then reads the source location and the profiling values.
	 * Processes are appended to procList, which is also returned.
	 */
	public static List<Process> scanProcNet(List<Process> procList,Document dom)
	{
		NodeList childList = dom.getDocumentElement().getChildNodes();
		
		// Only direct children of the root are visited; text and comment nodes fail the name check
		// and are skipped.
		for(int i=0;i<childList.getLength();i++)
		{			
			if(childList.item(i).getNodeName().equals("process"))
			{
				Process p=new Process();
				Element el1=(Element) childList.item(i);
				p.setName(el1.getAttribute("name"));
				// The process is added before its ports are scanned, so getSW_channel can already
				// see channels on this process's earlier ports as well as on processes added
				// before it.
				procList.add(p);	
				
				NodeList ndl=el1.getElementsByTagName("port");
				
				for(int k=0;k<ndl.getLength();k++)
				{
					Element port=(Element) ndl.item(k);
					
					String portType=port.getAttribute("type");
					
					if(portType.equals("input"))
					{
						// Only connections that appear after this process element in the file are
						// searched, so a connection placed before the process is never linked to
						// it.
						for(int j=i+1;j<childList.getLength();j++)
						{
							if(childList.item(j).getNodeName().equals("connection"))
							{
								Element el=(Element) childList.item(j);
								//this loop for inputs, it depends on the outputs and also the depth of the connections in the file, for the first connection it depends on j=i+1 as well !!!
								NodeList orL=el.getElementsByTagName("origin");
								NodeList trL=el.getElementsByTagName("target");				
								Element origin=(Element) orL.item(0);
								Element target=(Element) trL.item(0);	
								if(target.getAttribute("name").equals(p.getName()))
								{
									// The channel is named after the connection's origin and sized
									// from the origin element's attributes: for origin "P1" and
									// target "P2", P2's input ports get channel "fifoP1".
									String sw_channel_name=new String("fifo"+origin.getAttribute("name"));
									String channelTokenSize = origin.getAttribute("tokensize");
									String channelSize = origin.getAttribute("size");
									// Looking the name up first makes every port that resolves to
									// the same channel name share one SW_channel object; a new one
									// is made only when no registered port has it yet.
									SW_channel swCh=getSW_channel(procList, sw_channel_name);
									
									if(null==swCh) 
										swCh = new SW_channel(sw_channel_name, channelSize, channelTokenSize);
									
									// This runs once per matching connection, so an input port
									// with two matching connections is added twice under the same
									// port name.
									p.addInputPort(port.getAttribute("name"), swCh);
								}
							}
						}
					}
					else if(portType.equals("output"))
					{
						for(int j=i+1;j<childList.getLength();j++)
						{
							if(childList.item(j).getNodeName().equals("connection"))
							{
								Element el=(Element) childList.item(j);
								//this loop for outputs, it depends on the inputs, for the last connections it depends on j=i+1 as well !!!
								NodeList orL=el.getElementsByTagName("origin");
								NodeList trL=el.getElementsByTagName("target");				
								Element origin=(Element) orL.item(0);
								Element target=(Element) trL.item(0);	
								
								if(origin.getAttribute("name").equals(p.getName()))
								{	
									// For output ports the channel is named and sized from the
									// target: for origin "P1" and target "P2", P1's output ports
									// get channel "fifoP2".
									String sw_channel_name=new String("fifo"+target.getAttribute("name"));
									String channelTokenSize = target.getAttribute("tokensize");
									String channelSize = target.getAttribute("size");
									SW_channel swCh=getSW_channel(procList, sw_channel_name);
									
									if(null==swCh) 
										swCh = new SW_channel(sw_channel_name, channelSize, channelTokenSize);
									
									p.addOutputPort(port.getAttribute("name"), swCh);
								}
							}
						}
					}
				}
				
				// The first "source" descendant is used and must exist, otherwise src is null and
				// the next line throws.
				NodeList srcList = el1.getElementsByTagName("source"); 
				Element src = (Element) srcList.item(0);
				p.setLocation(src.getAttribute("location"));
				
				NodeList ndlP=el1.getElementsByTagName("profiling");
				
				for(int k=0;k<ndlP.getLength();k++)
				{
					Element profile=(Element) ndlP.item(k);
					
					String avTName=profile.getAttribute("name");
					String avTValue=profile.getAttribute("value");
					
					if(avTName.equals("ACET_COMP")) 
					{
						// The value must be a plain integer; anything else makes Integer.parseInt
						// throw NumberFormatException.
						int compDelay = Integer.parseInt(avTValue);
						p.setAvExTime(compDelay);
					}
					else if(avTName.equals("ACET_COMM")) 
					{
						int commDelay = Integer.parseInt(avTValue);
						// Integer division over all attached ports: 100 over 3 ports gives 33 per
						// port. A process with no attached ports keeps the whole value.
						if(p.getInputs().size()+p.getOutputs().size() > 0)
							commDelay = commDelay / (p.getInputs().size()+p.getOutputs().size());
						p.setCommunicationDelayFrag(commDelay);
					}
				}
			}
		}
		return procList;
	}
	
	
	/**
	 * Fills three flat lists in a single pass over the root's children: processes with named but
	 * unbound ports, declared software channels, and connections. Elements may appear in any order
	 * because nothing is linked here; linking ports to channels is left to connProc2SWC.
	 */
	public static void scanProcNet(Document procNet, List<Process> procList, List<SW_channel> channList, List<Connection> connList) 
	{
		NodeList childList = procNet.getDocumentElement().getChildNodes();
		
		for(int i=0;i<childList.getLength();i++)
		{			
			if(childList.item(i).getNodeName().equals("process"))
			{
				Element process=(Element) childList.item(i);
				String processName = process.getAttribute("name");
				
				Process proc = new Process();
				proc.setName(processName);
				
				NodeList srcList = process.getElementsByTagName("source"); 
				Element src = (Element) srcList.item(0);
				proc.setLocation(src.getAttribute("location"));
				
				NodeList portList = process.getElementsByTagName("port");	
				
				for(int k=0;k<portList.getLength();k++)
				{
					Element port = (Element) portList.item(k);					
					String portType = port.getAttribute("type");
					String portName = port.getAttribute("name");
					
					if(portType.equals("input"))
						proc.addInputPort(portName);
					
					else if(portType.equals("output"))
						proc.addOutputPort(portName);					
				}				
				// Ports added here carry only a name; connProc2SWC later adds ports bound to
				// channels using the names stored in the connections.
				procList.add(proc);
			}
			else if(childList.item(i).getNodeName().equals("sw_channel"))
			{
				Element channel=(Element) childList.item(i);
				String channelName = channel.getAttribute("name");
				String channelTokenSize = channel.getAttribute("tokensize");
				String channelSize = channel.getAttribute("size");	
				
				SW_channel sw_channel = new SW_channel(channelName, channelSize, channelTokenSize);
				channList.add(sw_channel);
			}
			else  if(childList.item(i).getNodeName().equals("connection"))
			{
				Element connection = (Element) childList.item(i);
				String connectionName = connection.getAttribute("name");
				
				NodeList orgList = connection.getElementsByTagName("origin");
				NodeList tarList = connection.getElementsByTagName("target");	
				Element origin = (Element) orgList.item(0);
				Element target = (Element) tarList.item(0);	
				
				// Each connection endpoint must hold a nested "port" element; its name becomes the
				// origin or target port name of the Connection.
				NodeList orgPortList = origin.getElementsByTagName("port");
				Element orgPort = (Element) orgPortList.item(0);
				NodeList tarPortList = target.getElementsByTagName("port");
				Element tarPort = (Element) tarPortList.item(0);				
				
				Connection conn = new Connection(connectionName, origin.getAttribute("name"), orgPort.getAttribute("name"), target.getAttribute("name"), tarPort.getAttribute("name"));				
				connList.add(conn);
			}
		}
	}
	
	/**
	 * Does the same as the three-list scanProcNet, but also logs each element it reads, reports
	 * any child it does not handle (including whitespace text nodes, shown as "#text"), and then
	 * binds ports to channels.
	 */
	public static void scanProcNet2(Document procNet, List<Process> procList, List<SW_channel> channList, List<Connection> connList) 
	{
		NodeList childList = procNet.getDocumentElement().getChildNodes();
		
		for (int i = 0; i < childList.getLength(); i++) {
			if (childList.item(i).getNodeName().equals("process")) {
				Element process = (Element) childList.item(i);
				String processName = process.getAttribute("name");
				
				Process proc = new Process();
				proc.setName(processName);
				
				NodeList srcList = process.getElementsByTagName("source");
				Element src = (Element) srcList.item(0);
				proc.setLocation(src.getAttribute("location"));
				
				NodeList portList = process.getElementsByTagName("port");
				for (int k = 0; k < portList.getLength(); k++) {
					Element port = (Element) portList.item(k);
					String portType = port.getAttribute("type");
					String portName = port.getAttribute("name");
					
					if (portType.equals("input"))
						proc.addInputPort(portName);
					else if (portType.equals("output"))
						proc.addOutputPort(portName);
				}
				procList.add(proc);
				
				System.out.println("Process: " + processName);
			} else if (childList.item(i).getNodeName().equals("sw_channel")) {
				Element channel = (Element) childList.item(i);
				String channelName = channel.getAttribute("name");
				String channelTokenSize = channel.getAttribute("tokensize");
				String channelSize = channel.getAttribute("size");
				
				SW_channel sw_channel = new SW_channel(channelName, channelSize, channelTokenSize);
				channList.add(sw_channel);
				
				System.out.println("Channel: " + channelName + " Size: " + channelSize);
			} else if (childList.item(i).getNodeName().equals("connection")) {
				Element connection = (Element) childList.item(i);
				String connectionName = connection.getAttribute("name");
				
				NodeList orgList = connection.getElementsByTagName("origin");
				NodeList tarList = connection.getElementsByTagName("target");
				Element origin = (Element) orgList.item(0);
				Element target = (Element) tarList.item(0);
				
				NodeList orgPortList = origin.getElementsByTagName("port");
				Element orgPort = (Element) orgPortList.item(0);
				NodeList tarPortList = target.getElementsByTagName("port");
				Element tarPort = (Element) tarPortList.item(0);
				
				Connection conn = new Connection(connectionName, origin.getAttribute("name"),
						orgPort.getAttribute("name"), target.getAttribute("name"), tarPort.getAttribute("name"));
				connList.add(conn);
				
				System.out.println("Connection: " + connectionName);
			}else
			{
				System.out.println("Unhandled node: " + childList.item(i).getNodeName());
			}
		}
		
		// Binding runs only after the loop, because a connection may appear before the process or
		// channel it names.
		connProc2SWC(procList, channList, connList);
	}
	
	/**
	 * Walks each binding element of the mapping document and, in this order, looks up its process,
	 * assigns a core, finds its channel and attaches a write path and a read path to that channel.
	 * Cores, write paths and read paths are found through the processes' ports and created only
	 * when no match exists.
	 */
	public static List<Process> scanMapping(List<Process> pL,XmlModelParser xmlPMap )
	{
		Document domMap=xmlPMap.getDom();
		NodeList bindList=domMap.getDocumentElement().getChildNodes(); 
		
		for(int i=0;i<bindList.getLength();i++)
		{
			// Whitespace text nodes between bindings have no children, so every lookup below
			// returns null and such an entry changes nothing.
			NodeList bindChildList=bindList.item(i).getChildNodes();
			Process p = null;
			Element e_tmp = getElementHasNodeName(bindChildList, "process");
			if(e_tmp!=null)
			{
				p=getProcess(pL, e_tmp.getAttribute("name"));
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "processor");
			if(e_tmp!=null)
			{
				String coreName = e_tmp.getAttribute("name");
				// Reusing a core that is already assigned to some process makes every process
				// mapped to the same processor name share one Core object.
				Core c =getCore(pL, coreName);
				if(c == null) c = new Core(coreName);
	
				p.setCore(c);
			}
			
			SW_channel swCh = null;
			e_tmp = getElementHasNodeName(bindChildList, "sw_channel");
			if(e_tmp!=null)
			{
				String fifoName = e_tmp.getAttribute("name");
				// The first four characters are removed only when the name contains "fifo" and no
				// underscore: "fifoP1" is searched as "P1", while "fifo_P1" is searched unchanged.
				if(fifoName.contains("fifo")&&!fifoName.contains("_"))
				fifoName = fifoName.substring(4);
				swCh = getSW_channel(pL, fifoName);
				// This check only runs when the JVM has assertions enabled; otherwise a missing
				// channel reaches the path steps below as null.
				assert swCh != null :"\nERROR_M : "+e_tmp.getAttribute("name")+"\n";
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "writepath");
			if(e_tmp!=null)
			{
				String wpName = e_tmp.getAttribute("name");
				// A write path already attached to any input port's channel under this name is
				// reused, so channels that name the same write path share one WritePath object.
				WritePath wp = getWritePath(pL, wpName);
				if(wp == null)
				{
					wp=new WritePath();
					wp.setName(wpName);
				}
				// The channel comes from the "sw_channel" element of this same binding, so a
				// binding that has a write or read path must also name a channel.
				swCh.setWp(wp);
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "readpath");
			if(e_tmp!=null)
			{
				String rdName = e_tmp.getAttribute("name");
				ReadPath rp=getReadPath(pL, rdName);
				if(rp == null)
				{
					rp=new ReadPath();
					rp.setName(rdName);
				}
				swCh.setRp(rp);
			}
		}
		return pL;
	}
	
	/**
	 * Binds processes to cores and channels to paths as scanMapping does, but it takes cores,
	 * write paths and read paths from Initializer.corelist and never creates them. The cores and
	 * the paths registered on them must already be present in that list.
	 */
	public static void scanMapping2(List<Process> pL,XmlModelParser xmlPMap )
	{
		Document domMap=xmlPMap.getDom();
		NodeList bindList=domMap.getDocumentElement().getChildNodes(); 
		
		for(int i=0;i<bindList.getLength();i++)
		{
			NodeList bindChildList=bindList.item(i).getChildNodes();
			Process p = null;
			Element e_tmp = getElementHasNodeName(bindChildList, "process");
			if(e_tmp!=null)
			{
				p=getProcess(pL, e_tmp.getAttribute("name"));
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "processor");
			if(e_tmp!=null)
			{
				String coreName = e_tmp.getAttribute("name");
				// getCore dispatches on the first list element, so Initializer.corelist must hold
				// Core objects and must not be empty.
				Core c =getCore(Initializer.corelist, coreName);
				assert c != null ;

				p.setCore(c);
			}
			
			SW_channel swCh = null;
			e_tmp = getElementHasNodeName(bindChildList, "sw_channel");
			if(e_tmp!=null)
			{
				String fifoName = e_tmp.getAttribute("name");
				// Unlike scanMapping, any name containing "fifo" loses its first four characters,
				// so "fifo_P1" becomes "_P1".
				if(fifoName.contains("fifo"))
				fifoName = fifoName.substring(4);
				swCh = getSW_channel(pL, fifoName);
				assert swCh != null;
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "writepath");
			if(e_tmp!=null)
			{
				String wpName = e_tmp.getAttribute("name");
				WritePath wp = getWritePath(Initializer.corelist, wpName);
				assert wp!=null;
				swCh.setWp(wp);
			}
			
			e_tmp = getElementHasNodeName(bindChildList, "readpath");
			if(e_tmp!=null)
			{
				String rdName = e_tmp.getAttribute("name");
				ReadPath rp=getReadPath(Initializer.corelist, rdName);
				assert rp!=null;
				
				swCh.setRp(rp);
			}
		}
	}
	
	/**
	 * Configures the architecture objects that scanMapping already attached to processes and
	 * channels. It collects used cores, configures each used write and read path with its core,
	 * buses, buffer memory, delay and cycles, and then sets cycle counts on the memories those
	 * paths reach. Processors, paths and memories that nothing refers to are skipped. A missing
	 * required element prints an error code and ends the JVM.
	 */
	public static List<Process> scanArch(List<Process> pL, XmlModelParser xmlPArch, List<Core> corelist, List<BUS> buslist, List<Memory> memList)
	{
		Document domArch = xmlPArch.getDom();
		NodeList archList = domArch.getDocumentElement().getChildNodes();
		String memName=null;
		
		// Only processors that scanMapping assigned to some process are found by getCore and added
		// to corelist; the printed line reports how many were declared and how many are used.
		List<Element> elc=getElementsHaveNodeName(archList, "processor");
		if(elc.size()==0)
		{
			System.out.println("\nERROR_ScanCores\n");
			// System.exit(0) ends the whole program with status 0, so callers never see a return
			// value for a malformed architecture.
			System.exit(0);
		}
		for(Element e: elc)
		{
			Core cpp = getCore(pL, e.getAttribute("name"));
			if(cpp ==null ) 
				continue;
			corelist.add(cpp);
		}
		System.out.println("\nNumber of cores: "+elc.size()+"\tNumber of used cores: "+corelist.size()+"\n");
		
		List<Element> el=getElementsHaveNodeName(archList, "writepath");
		if(el.size()==0)
		{
			System.out.println("\nERROR_Arch1\n");
			System.exit(0);
		}
		for(Element e: el)
		{
			// A write path that no mapped channel uses returns null and is skipped without any
			// checks.
			WritePath wp = getWritePath(pL, e.getAttribute("name"));
			if(wp==null) 
				continue;
			Element ec = getElementHasNodeName(e.getChildNodes(), "processor");
			if(ec==null) 
			{
				System.out.println("\nERROR_Arch2\n");
				System.exit(0);
			}
			// The core is looked up among cores already assigned to processes, so a processor used
			// only by a path, and by no process, yields null here.
			wp.setCore(getCore(pL, ec.getAttribute("name")));
			
			List<Element> ebl = getElementsHaveNodeName(e.getChildNodes(), "hw_channel");
			List<BUS> bl = new LinkedList<BUS>();
			// setBUSlist reuses buses already attached to paths and appends newly created ones to
			// the shared buslist.
			bl=setBUSlist(pL, bl, ebl, archList, buslist);
			wp.setBusList(bl);
			
			Element em=getElementHasNodeName(e.getChildNodes(), "chbuf");
			if(em==null) 
			{
				System.out.println("\nERROR_Arch3\n");
				System.exit(0);
			}
			// A memory already attached to an earlier path is reused; once wp.setMem below runs, a
			// later path naming the same chbuf can find this one through getMemory.
			Memory m = getMemory(pL, em.getAttribute("name"));
			if(m==null)
			{
				m =new Memory(em.getAttribute("name"), em.getAttribute("type"));
				memList.add(m);
				// The ID is the position in memList after appending, so the third distinct memory
				// created gets ID 2.
				m.setMemID(memList.indexOf(m));
			}
			wp.setMem(m);
			
			// This looks for a "configuration" child whose name attribute is "delay" (and "cycles"
			// below); its value attribute must parse as a double.
			Element ecf1 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "delay");
			if(ecf1==null) 
			{
				System.out.println("\nERROR_Arch4\n");
				System.exit(0);
			}
			double delay = Double.parseDouble(ecf1.getAttribute("value"));
			wp.setDelay(delay);
			
			Element ecf2 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "cycles");
			if(ecf2==null) 
			{
				System.out.println("\nERROR_Arch5\n");
				System.exit(0);
			}
			double cycles = Double.parseDouble(ecf2.getAttribute("value"));
			wp.setCycles(cycles);
		}
		
		
		el=getElementsHaveNodeName(archList, "readpath");
		if(el.size()==0) 
		{
			System.out.println("\nERROR_Arch6\n");
			System.exit(0);
		}
		for(Element e: el)
		{
			// Read paths follow the same steps as write paths, but each failure has its own error
			// code.
			ReadPath rp = getReadPath(pL, e.getAttribute("name"));
			if(rp==null) 
				continue;
			
			Element ec = getElementHasNodeName(e.getChildNodes(), "processor");
			if(ec==null) 
			{
				System.out.println("\nERROR_Arch7\n");
				System.exit(0);
			}
			rp.setCore(getCore(pL, ec.getAttribute("name")));
			
			List<Element> ebl = getElementsHaveNodeName(e.getChildNodes(), "hw_channel");
			List<BUS> bl = new LinkedList<BUS>();
			bl=setBUSlist(pL, bl, ebl, archList, buslist);
			rp.setBusList(bl);
			
			Element em=getElementHasNodeName(e.getChildNodes(), "chbuf");
			if(em==null) 
			{
				System.out.println("\nERROR_Arch8\n");
				System.exit(0);
			}
			Memory m = getMemory(pL, em.getAttribute("name"));
			if(m==null)
			{
				m=new Memory(em.getAttribute("name"), em.getAttribute("type"));
				memList.add(m);
				m.setMemID(memList.indexOf(m));
			}
			rp.setMem(m);
			
			Element ecf1 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "delay");
			if(ecf1==null) 
			{
				System.out.println("\nERROR_Arch9\n");
				System.exit(0);
			}
			double delay = Double.parseDouble(ecf1.getAttribute("value"));
			rp.setDelay(delay);
			
			Element ecf2 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "cycles");
			if(ecf2==null) 
			{
				System.out.println("\nERROR_Arch10\n");
				System.exit(0);
			}
			double cycles = Double.parseDouble(ecf2.getAttribute("value"));
			rp.setCycles(cycles);
		}
		
		// Only memories already reachable from some path get a cycle count; others are skipped.
		// The first "configuration" child is read as an int.
		List<Element>elementList=getElementsHaveNodeName(archList, "memory");if(elementList.size()==0)
		{
			System.out.println("\nERROR_Arch11\n");
			System.exit(0);
		}
		for(Element e: elementList)
		{
			memName=e.getAttribute("name");
			Memory mem = getMemory(pL, memName);
			if(mem==null) 
				continue;
			
			Element elConfig=getElementHasNodeName(e.getChildNodes(),"configuration");
			// Enforced only when assertions are enabled; otherwise a memory without a
			// configuration child causes a NullPointerException on the next line.
			assert(elConfig!=null) : "\nArch Error 12\n";
			
			int cycles=Integer.parseInt(elConfig.getAttribute("value"));
			mem.setCycles(cycles);
		}
		
		return pL;
	}
	
	/**
	 * Builds the architecture lists from scratch: a Core for each processor, a Memory for each
	 * memory, a BUS for each top-level hw_channel, and then every write and read path. Paths find
	 * their core, buses and memory by name in those lists. The order matters because path
	 * construction looks up cores, buses and memories in the lists filled just before it.
	 */
	public static void scanArch2(List<Process> pL, XmlModelParser xmlPArch, List<Core> corelist, List<BUS> buslist, List<Memory> memList)
	{
		Document domArch = xmlPArch.getDom();
		NodeList archList = domArch.getDocumentElement().getChildNodes();
		List<Element>elementList = null;
		String memName=null;
		
		elementList = getElementsHaveNodeName(archList, "processor");
		if(elementList.size()==0)
		{
			System.out.println("\nERROR_ScanCores\n");
			System.exit(0);
		}
		for(Element e: elementList)
		{								
			// Every declared processor becomes a new Core here, whether or not any process is
			// later mapped to it.
			Core cpp = new Core(e.getAttribute("name"));
			corelist.add(cpp);
		}
		System.out.println("\nNumber of cores: "+elementList.size()+"\n");
		
		elementList= getElementsHaveNodeName(archList, "memory");
		if(elementList.size()==0)
		{
			System.out.println("\nERROR_ScanMemories\n");
			System.exit(0);
		}
		
		for(Element e: elementList)
		{
			memName=e.getAttribute("name");
			Memory mem = new Memory(memName, e.getAttribute("type"));
			memList.add(mem);
			
			// The first "configuration" child supplies the cycle count; unlike scanArch, a missing
			// one ends the program rather than relying on an assertion.
			Element elConfig=getElementHasNodeName(e.getChildNodes(),"configuration");
			if(elConfig==null) 
			{
				System.out.println("\nERROR_ScanMemories_Config\n");
				System.exit(0);
			}
			
			int cycles=Integer.parseInt(elConfig.getAttribute("value"));
			mem.setCycles(cycles);
		}
		System.out.println("\nNumber of memories: "+elementList.size()+"\n");
		
		elementList= getElementsHaveNodeName(archList, "hw_channel");
		// The count printed is the number of top-level hw_channel elements, which is also the
		// number of buses appended to buslist.
		setBUSlist2(elementList, archList, buslist);
		System.out.println("\nNumber of Buses: "+elementList.size()+"\n");

		List<Element> el=getElementsHaveNodeName(archList, "writepath");
		if(el.size()==0)
		{
			System.out.println("\nERROR_Arch1\n");
			System.exit(0);
		}
		
		for(Element e: el)
		{
			WritePath wp = new WritePath();
			wp.setName(e.getAttribute("name"));
			
			Element ec = getElementHasNodeName(e.getChildNodes(), "processor");
			if(ec==null)
			{
				System.out.println("\nERROR_Arch2\n");
				System.exit(0);
			}
			Core core = getCore(corelist, ec.getAttribute("name"));
			assert core !=null;
			wp.setCore(core);
			// Registering the path on its core is what lets scanMapping2 later find it through
			// getWritePath over a core list.
			core.addWritePath(wp);
			
			List<Element> ebl = getElementsHaveNodeName(e.getChildNodes(), "hw_channel");
			if(ebl.size()==0)
			{
				System.out.println("\nERROR_Arch3\n");
				System.exit(0);
			}
			
			List<BUS> bl = new LinkedList<BUS>();
			for(Element elem: ebl)
			{
				String busName=elem.getAttribute("name");
				// getBus returns null for an unknown name, and that null is stored in the list; an
				// empty buslist makes getBus throw IndexOutOfBoundsException.
				bl.add(getBus(buslist, busName));
			}
			wp.setBusList(bl);
			
			Element em = getElementHasNodeName(e.getChildNodes(), "chbuf");
			if(em==null)
			{
				System.out.println("\nERROR_Arch4\n");
				System.exit(0);
			}
			
			// The chbuf name is looked up in memList; an unknown name leaves the path's memory
			// null.
			Memory mem = getMemory(memList, em.getAttribute("name"));
			wp.setMem(mem);
			
			Element ecf1 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "delay");
			if(ecf1==null) 
			{
				System.out.println("\nERROR_Arch5\n");
				System.exit(0);
			}
			double delay = Double.parseDouble(ecf1.getAttribute("value"));
			wp.setDelay(delay);
			
			Element ecf2 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "cycles");
			if(ecf2==null)
			{
				System.out.println("\nERROR_Arch6\n");
				System.exit(0);
			}
			double cycles = Double.parseDouble(ecf2.getAttribute("value"));
			wp.setCycles(cycles);
		}
		
		el=getElementsHaveNodeName(archList, "readpath");
		if(el.size()==0)
		{
			System.out.println("\nERROR_Arch7\n");
			System.exit(0);
		}
		
		for(Element e: el)
		{
			ReadPath rp = new ReadPath();
			rp.setName(e.getAttribute("name"));
			
			Element ec = getElementHasNodeName(e.getChildNodes(), "processor");
			if(ec==null)
			{
				System.out.println("\nERROR_Arch8\n");
				System.exit(0);
			}
			
			Core core = getCore(corelist, ec.getAttribute("name"));
			assert core !=null;
			rp.setCore(core);
			// Registering the path on its core is what lets scanMapping2 later find it through
			// getReadPath over a core list.
			core.addReadPath(rp);
			
			List<Element> ebl = getElementsHaveNodeName(e.getChildNodes(), "hw_channel");
			if(ebl.size()==0)
			{
				System.out.println("\nERROR_Arch9\n");
				System.exit(0);
			}
			List<BUS> bl = new LinkedList<BUS>();
			for(Element elem: ebl)
			{
				String busName=elem.getAttribute("name");
				bl.add(getBus(buslist, busName));
			}
			rp.setBusList(bl);
			
			Element em = getElementHasNodeName(e.getChildNodes(), "chbuf");
			if(em==null)
			{
				System.out.println("\nERROR_Arch10\n");
				System.exit(0);
			}
			
			Memory mem = getMemory(memList, em.getAttribute("name"));
			rp.setMem(mem);
			
			Element ecf1 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "delay");
			if(ecf1==null) 
			{
				System.out.println("\nERROR_Arch11\n");
				System.exit(0);
			}
			double delay = Double.parseDouble(ecf1.getAttribute("value"));
			rp.setDelay(delay);
	
			Element ecf2 = getElementHasNodeAttributeName(e.getChildNodes(), "configuration", "cycles");
			if(ecf2==null)
			{
				System.out.println("\nERROR_Arch12\n");
				System.exit(0);
			}
			double cycles = Double.parseDouble(ecf2.getAttribute("value"));
			rp.setCycles(cycles);
		}
	}
	

	/**
	 * Attaches an atom type from the BIP module to each process whose name matches the type's name
	 * with its suffix removed. Atom types whose names contain "SWChannel" are ignored, and any
	 * other type name without a known suffix ends the program.
	 */
	public static List<Process> scanBipModel(List<Process> processList, Module swModel)
	{	
		AtomType at = null;
		
		int listSize=swModel.getBipType().size();
		for(int i=0;i<listSize;i++)
		{
			BipType bt=swModel.getBipType().get(i);
			if(bt instanceof AtomType&&(!bt.getName().contains("SWChannel")))
			{
				String aS[]=null;
				// "_type" is checked first, so "P1_type" gives "P1" and "FilterProcessClass" gives
				// "Filter"; the process name is the part before the first occurrence.
				if(bt.getName().contains("_type"))
					aS=bt.getName().split("_type");
				else if(bt.getName().contains("ProcessClass"))
					aS=bt.getName().split("ProcessClass");
				else {
					System.out.println("Unhandled process type name...");
					System.exit(0);
				}
				
				// Every process with that name receives the same AtomType; a type name that
				// matches no process changes nothing.
				for(Process p:processList)
				{
					if(aS[0].equals(p.getName()))
					{
						at=(AtomType)bt;
						p.setAtomType(at);
					}
				}
			}
		}
		
		return processList;
	}
	
	/**
	 * Finds a channel by name by checking the channels attached to each process's input ports and
	 * then its output ports, in list order. It returns the first match or null. Ports with no
	 * channel print a warning and are skipped.
	 */
	private static SW_channel getSW_channel(List<Process> pL,String name)
	{
		for(Process p:pL)
		{
			for(InPort inp:p.getInputs())
			{
				SW_channel sw=inp.getSwCh();
				if(sw==null)
					System.out.println("Warning: Dangling Port: "+p.getName()+"."+inp.getName());
				else if(sw.getSWname().equals(name))
					return sw;
			}
			for(OutPort otp:p.getOutputs())
			{
				SW_channel sw=otp.getSwCh();
				if(sw==null)
					System.out.println("Warning: Dangling Port: "+p.getName()+"."+otp.getName());
				else if(sw.getSWname().equals(name))
					return sw;	
			}
		}
		return null;
	}
	
	/**
	 * Returns the first node in the list (not its descendants) whose node name matches, cast to
	 * Element, or null if none matches.
	 */
	public static Element getElementHasNodeName(NodeList nlist, String str)
	{
		for(int i=0;i<nlist.getLength();i++)
		{
			if(nlist.item(i).getNodeName().equals(str))
				return (Element)nlist.item(i);
		}
		return null;
	}
	
	/**
	 * Collects all nodes in the list whose node name matches, in document order; the result is
	 * empty, never null, when none match.
	 */
	public static List<Element>getElementsHaveNodeName(NodeList nlist, String nodeName)
	{
		List<Element> el=new LinkedList<Element>();
		for(int i=0;i<nlist.getLength();i++)
		{
			Node n=nlist.item(i);
			if(n.getNodeName().equals(nodeName))
			{
				Element e =(Element)n;
				el.add(e);
			}
		}
		return el;
	}
	
	
	/**
	 * attrName is compared with the element's "name" attribute value, so ("configuration",
	 * "delay") returns the first <configuration name="delay"> child in the list.
	 */
	public static Element getElementHasNodeAttributeName(NodeList nlist, String nodeName, String attrName)
	{
		for(int i=0;i<nlist.getLength();i++)
		{
			Node n=nlist.item(i);
			if(n.getNodeName().equals(nodeName))
			{
				Element e=(Element)n;
				if(e.getAttribute("name").equals(attrName))
					return e;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first process with exactly this name, or null.
	 */
	public static Process getProcess(List<Process> pL, String name)
	{
		for(Process p: pL)
		{
			if(p.getName().equals(name))
				return p;
		}
		return null;
	}

	/**
	 * With a process list, it returns the core assigned to the first process whose core has this
	 * name; with a core list, it matches core names directly. Any other element type gives null.
	 * An empty list throws IndexOutOfBoundsException from get(0) even when assertions are
	 * disabled.
	 */
	public static Core getCore(List<?> elemList, String name)
	{
		assert elemList.get(0) != null;
		
		if(elemList.get(0) instanceof Process)
		{			
			List<Process> pL = (List<Process>) elemList;
			for(Process p:pL)
			{
				if(p.getCore()==null) continue;
				if(p.getCore().getCoreName().equals(name))
					return p.getCore();
			}
		}
		else if(elemList.get(0) instanceof Core)
		{
			List<Core> coreList = (List<Core>)elemList; 
			
			for(Core core: coreList)
			{
				if(core.getCoreName().equals(name))
					return core;
			}
		}
		return null;
	}

	/**
	 * With a process list, it searches the buses of the write path and then the read path of each
	 * input port's channel. A process whose input list is null ends the search with null, and a
	 * port whose channel lacks a write path or bus list is skipped before its read path is
	 * checked. With a bus list, it matches bus names directly.
	 */
	public static BUS getBus(List<?> elemList, String name)
	{
		assert elemList.get(0) != null;
		
		if(elemList.get(0) instanceof Process)
		{
			List<Process> pL = (List<Process>) elemList;
			for(Process p: pL)
			{
				if(p.getInputs()==null)
					return null;
				for(InPort inp: p.getInputs())
				{
					if(inp.getSwCh()==null) continue;
					WritePath wp=inp.getSwCh().getWp();
					if(wp==null) continue;
					List<BUS> lb=wp.getBusList();
					if(lb==null) continue;
					for(BUS b:lb)
					{
						if(b.getBusName().equals(name))
							return b;
					}
					ReadPath rp=inp.getSwCh().getRp();
					if(rp==null) continue;
					List<BUS> lb1=rp.getBusList();
					if(lb1==null) continue;
					for(BUS b:lb1)
					{
						if(b.getBusName().equals(name))
							return b;
					}
					
				}
			}
		}
		else if(elemList.get(0) instanceof BUS)
		{
			List<BUS> bL = (List<BUS>) elemList;
			for(BUS b: bL)
			{
				if(b.getBusName().equals(name))
					return b;
			}
		}
		return null;
	}
	
	/**
	 * With a process list, it compares each input port's write-path memory and then its read-path
	 * memory. A port whose channel has no write path, or whose write path has no memory, is
	 * skipped entirely. With a memory list, it matches memory names directly; an empty list throws
	 * from get(0).
	 */
	public static Memory getMemory(List<?> elemList, String name)
	{
		assert elemList.get(0) != null;
		
		if(elemList.get(0) instanceof Process)
		{			
			List<Process> pL = (List<Process>) elemList;
			for(Process p: pL)
			{
				if(p.getInputs()==null)
					return null;
				for(InPort inp: p.getInputs())
				{
					if(inp.getSwCh()==null) continue;
					WritePath wp=inp.getSwCh().getWp();
					if(wp==null) continue;
					Memory m=wp.getMem();
					if(m==null) continue;
					if(m.getMemName().equals(name))
						return m;
					ReadPath rp=inp.getSwCh().getRp();
					if(rp==null) continue;
					Memory m1 = rp.getMem();
					if(m1==null) continue;
					if(rp.getMem().getMemName().equals(name))
						return m1;
				}
			}
		}
		else if(elemList.get(0) instanceof Memory)
		{
			List<Memory> mL = (List<Memory>) elemList;
			for(Memory mem: mL)
			{
				if(mem.getMemName().equals(name))
					return mem;
			}
		}
		return null;
	}
	
	/**
	 * With a process list, only write paths on input-port channels are searched, and a process
	 * with a null input list ends the search. With a core list, each core's registered write paths
	 * are searched in order.
	 */
	private static WritePath getWritePath(List<?> elemList,String name)
	{
		assert elemList.get(0) != null;
		
		if(elemList.get(0) instanceof Process)
		{
			List<Process> pL = (List<Process>) elemList;
			for(Process p: pL)
			{
				if(p.getInputs()==null)
					return null;
				for(InPort inp: p.getInputs())
				{
					if(inp.getSwCh()==null) continue;
					WritePath wp = inp.getSwCh().getWp();
					if(wp==null) continue;
					if(wp.getName().equals(name))
						return wp;	
				}
			}
		}
		else if(elemList.get(0) instanceof Core)
		{
			List<Core> cL = (List<Core>) elemList;
			
			for(Core core: cL) 
			{
				for(WritePath wp: core.getWritePathList())
				{
					if(wp.getName().equals(name))
						return wp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Mirrors getWritePath for read paths: input-port channels for a process list, and each core's
	 * registered read paths for a core list.
	 */
	private static ReadPath getReadPath(List<?> elemList,String name)
	{
		assert elemList.get(0) != null;
		
		if(elemList.get(0) instanceof Process)
		{
			List<Process> pL = (List<Process>) elemList;
			for(Process p: pL)
			{
				if(p.getInputs()==null)
					return null;
				for(InPort inp: p.getInputs())
				{
					if(inp.getSwCh()==null) continue;
					ReadPath rp=inp.getSwCh().getRp();
					if(rp==null) continue;
					if(rp.getName().equals(name))
						return rp;	
				}
			}
		}
		else if(elemList.get(0) instanceof Core)
		{
			List<Core> cL = (List<Core>) elemList;

			for(Core core: cL) 
			{
				for(ReadPath rp: core.getReadPathList())
				{
					if(rp.getName().equals(name))
						return rp;
				}
			}
		}
		return null;
	}
	
	/**
	 * For each hw_channel reference inside a path, reuses a bus already attached to some path or
	 * creates one, appending new buses to buslist. A new bus's settings come from the top-level
	 * hw_channel of the same name, which must exist and have at least two configuration children.
	 * The filled bl is returned.
	 */
	private static List<BUS> setBUSlist(List<Process> pL, List<BUS> bl, List<Element> ebl, NodeList archList, List<BUS> buslist )
	{
		for(Element b1 : ebl)
		{
			String bname=b1.getAttribute("name");
			BUS b=getBus(pL, bname);
			if(b==null) 
			{
				b=new BUS();
				b.setBusName(bname);
				buslist.add(b);
				
				// Reassigning the loop variable only switches from the path's reference element to
				// the top-level definition; iteration over ebl is unaffected.
				b1=getElementHasNodeAttributeName(archList,"hw_channel",bname);
				// first configuration is the frequency, second the bytes per cycle
				List<Element> ecl=getElementsHaveNodeName(b1.getChildNodes(), "configuration");
				Element ecf1 = ecl.get(0);
				double frequency= Double.parseDouble(ecf1.getAttribute("value"));
				b.setFrequency(frequency);
				
				Element ecf2 = ecl.get(1);
				double bytespercycle= Double.parseDouble(ecf2.getAttribute("value"));
				b.setBytespercycle(bytespercycle);
			}
			bl.add(b);
		}
		
		return bl;
	}
	
	/**
	 * Creates one BUS per given hw_channel element, with its name, type, frequency and bytes per
	 * cycle, and appends each to buslist. It does no reuse, so duplicate names produce separate
	 * buses.
	 */
	private static void setBUSlist2(List<Element> ebl, NodeList archList, List<BUS> buslist)
	{
		for(Element b1 : ebl) 
		{
			String bname=b1.getAttribute("name");
			String btype=b1.getAttribute("type");
			
			BUS b=new BUS();
			b.setBusName(bname);
			b.setBusType(btype);
			buslist.add(b);
			
			b1=getElementHasNodeAttributeName(archList,"hw_channel",bname);
			// first configuration is the frequency, second the bytes per cycle
			List<Element> ecl=getElementsHaveNodeName(b1.getChildNodes(), "configuration");
			Element ecf1 = ecl.get(0);
			double frequency= Double.parseDouble(ecf1.getAttribute("value"));
			b.setFrequency(frequency);
			
			Element ecf2 = ecl.get(1);
			double bytespercycle= Double.parseDouble(ecf2.getAttribute("value"));
			b.setBytespercycle(bytespercycle);
		}
	}
	
	/**
	 * For each connection, finds the process and the channel it joins and adds a port bound to
	 * that channel. If the process is the origin, an output port is added under the origin port
	 * name; if it is the target, an input port is added under the target port name. A connection
	 * with no matching process or channel adds nothing.
	 */
	public static void connProc2SWC(List<Process> processList, List<SW_channel> channList, List<Connection> connList) 
	{
		for (Connection conn : connList) 
		{
			Process p = null;
			SW_channel swC = null;
			int outPort = 0;								
			
			// The first process in list order that matches either end wins, so for a connection
			// between two processes the one listed earlier is chosen, and origin is tested before
			// target for each process.
			for (Process o: processList)
			{
				if (o.getName().equals(conn.getOrigin()))
				{
					p = o;
					outPort = 1;
					break;
				}
				else if (o.getName().equals(conn.getTarget())) 
				{
					p = o;
					outPort = 2;
					break;
				}
			}
			
			// Channels are matched the same way, by comparing the channel name with either
			// endpoint name.
			for (SW_channel o: channList)
			{
				if (o.getSWname().equals(conn.getOrigin()))
				{
					swC = o;
					break;
				}
				else if (o.getSWname().equals(conn.getTarget()))
				{
					swC = o;
					break;
				}
			}
			
			// outPort 1 means the process is the origin (e.g. P1.out to channel c adds output port
			// "out" on P1); outPort 2 means it is the target.
			if (p != null && swC != null && outPort == 1) 
				p.addOutputPort(conn.getOriginPort(), swC);
			
			else if (p != null && swC != null && outPort == 2)
				p.addInputPort(conn.getTargetPort(), swC);
		}
	}
}
