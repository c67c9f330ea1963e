/*
 * Reads an application network, a process-to-processor mapping and an architecture description
 * from XML, and prints three text results to standard output. The constructor does all the work.
 * It first fills the process, channel and connection lists through ScanToInterModel, then groups
 * process instances by processor from the mapping bindings. Next it prints the CPU table and the
 * channel port table, where a channel's memory type is looked up through its mapping writepath and
 * the architecture's chbuf and memory elements. Last it prints one C thread launcher per
 * processor.
 */
package belvoNor;

import cyvaVel.Connection;
import cyvaVel.SW_channel;
import cyvaVel.ScanToInterModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xmlParsing.XmlModelParser;

/**
 * Input:
 * 		XMl files of application, architecture, and mapping
 * 
 * Output (printed to standard output):
 * 		process to CPU mapping
 * 		sw_channel port mapping
 * 		thread launcher wrapper code per CPU
 */

public class GenMappingCode {
	// initial parameters
	private Document processNetwork; 
	/**
	 * Both documents are read again on each lookup through getDom, by ScanMappingFromXML,
	 * getWritePath and getMemoryTypeFromWritePath.
	 */
	private XmlModelParser xmlMapping;
	private XmlModelParser xmlArch;
	
	private List<cyvaVel.Process> processList = new ArrayList<cyvaVel.Process>();
	private List<SW_channel> channelList = new ArrayList<SW_channel>();
	/**
	 * Connections are treated as edges process to channel and channel to process;
	 * genPortMappingFile follows one of each to pair a writer with a reader.
	 */
	private List<Connection> connectionList = new ArrayList<Connection>();

	// output information
	private HashMap<String, List<String>> mappingByCpu = new HashMap<String, List<String>>();

	private HashMap<String, String[]> sw_channel_ports = new HashMap<String, String[]>();
	String output_dir;
	
	
	/*  public constructor */
	public GenMappingCode(String appXMLFile, String mapXMLFile, String archXMLFile, String outputdir){
		this.output_dir = outputdir;
		
		XmlModelParser appXmlParser = new XmlModelParser(appXMLFile);
		this.processNetwork = appXmlParser.getDom();
		// These lists must be filled before printChannelMapping runs, because it reads processList
		// and connectionList.
		ScanToInterModel.scanProcNet(this.processNetwork, this.processList, this.channelList, this.connectionList);
	 
		this.xmlMapping = new XmlModelParser(mapXMLFile);
		this.xmlArch = new XmlModelParser(archXMLFile);

		// The mapping must be scanned first, since both printouts and the launcher loop read
		// mappingByCpu. The launchers that follow are printed in sorted key order through a
		// TreeSet.
		ScanMappingFromXML();
		printProcessMapping();
		printChannelMapping();
		
		// generate wrapper file
		for (String core : new TreeSet<String>(mappingByCpu.keySet()))
			System.out.println(makeThreadLauncher(String.valueOf(core.charAt(3)), mappingByCpu.get(core)));
	}
	
	
	/**
	 * Creates one directory per mapped processor under output_dir, named from the key's fourth
	 * character, so a key of "CPU1" gives ".../CPU1".
	 */
	private void createStructure(){
		for (String core : mappingByCpu.keySet()){
			char cpu_number = core.charAt(3);
			File dir = new File (output_dir+"/CPU"+cpu_number);
			dir.mkdir();
		}
	}
	
	
	/**
	 * Builds C source text. It declares thread_create, thread_main and each component as extern,
	 * then defines thread_main to call thread_create(component,0) for each component in list
	 * order. For example, ["A_ins"] yields "extern void A_ins( );" followed by "
	 * thread_create(A_ins,0);".
	 */
	private String makeThreadLauncher(String cpu_number, List<String> components_name){
		String result = new String();
		result += "extern void thread_create(fcall_t function, void *args);\n";
		result += "extern void thread_main( );\n";

		for (String component : components_name){
			result += "extern void "+component+"( );\n";
		}
		result += "\n\nvoid thread_main( ) {\n";
		for (String component : components_name){
			result += "   thread_create("+component+",0);\n";
		}
		result += "   return;\n}\n";
		
		
		return result;
	}
	
	/**
	 * Uses a linear scan by name to tell process origins apart from channel origins in the
	 * connection list.
	 */
	private boolean isProcess(String name){
		for (cyvaVel.Process p : processList)
			if (name.equals(p.getName()))
				return true;
		
		return false;
	}
	
	private void printProcessMapping(){
		 System.out.println (processMappingFile());
	}

	/* generate mapping of Process instances to CPU as space-separated text in the format:
	 *  CPU1 <PROCESS>_ins <PROCESS>_ins <PROCESS>_ins
	 *  CPU2 <PROCESS>_ins <PROCESS>_ins
	 *  .
	 *  .
	 */
	private String processMappingFile() {
		String result = new String();

		// HashMap order is unspecified, so rows may come out in any order, unlike the sorted
		// launchers. A key "CPU1" holding [p_ins, q_ins] gives "CPU1 p_ins q_ins " plus a newline.
		for (String CPU : mappingByCpu.keySet()) {
			result = result.concat("CPU" + CPU.charAt(3) + " ");

			for (String process : mappingByCpu.get(CPU)) {
				result = result.concat(process + " ");
			}
			result = result.concat("\n");
		}
		return result;

	}

	/**
	 * Visits every child of the mapping root. Children with no "process" element, such as text
	 * nodes or channel bindings, are skipped. A process binding is expected to also hold the
	 * "processor" element that names its core.
	 */
	private void ScanMappingFromXML() {
		String p_name;
		String core_name;
		Element e_tmp;

		Document domMap = xmlMapping.getDom();
		NodeList bindList = domMap.getDocumentElement().getChildNodes();
		for (int i = 0; i < bindList.getLength(); i++) {
			NodeList bindChildList = bindList.item(i).getChildNodes();

			e_tmp = ScanToInterModel.getElementHasNodeName(bindChildList, "process");
			if (e_tmp != null) {
				p_name = e_tmp.getAttribute("name") + "_ins";
				e_tmp = ScanToInterModel.getElementHasNodeName(bindChildList, "processor");
				core_name = e_tmp.getAttribute("name");
			} else {
				continue;
			}
			// add to map of mapping: Core--> Process
			if (!mappingByCpu.containsKey(core_name))
				mappingByCpu.put(core_name, new ArrayList<String>());
			mappingByCpu.get(core_name).add(p_name);
		}
	}// end ScanMappingFromXML
	
	/**
	 * Returns the first connection leaving the given node, or null when there is none.
	 */
	private Connection getConnectionFromOrigin(String origin_name){
		for (Connection conn : connectionList)
			if (conn.getOrigin().equals(origin_name))
				return conn;
		return null;
	}
	
	/**
	 * Any type other than "send" produces a read name. For example, ("send","3") gives
	 * "DOL_write_3_call".
	 */
	private String genPortName(String port_type, String port_number) {
		if (port_type.equals("send"))
			return "DOL_write_" + port_number + "_call";
		else
			return "DOL_read_" + port_number + "_call";
	}

	// one line per channel: channel, writer instance, write port, reader instance, read port, memory type
	private String genPortMappingFile() {
		String result = new String();
		// Connections P→C (origin port 1) and C→Q (target port 2) give the line "C P_ins
		// DOL_write_1_call Q_ins DOL_read_2_call <memtype>". Only the first connection leaving the
		// channel is used as its reader.
		for (Connection conn : connectionList) {
			if (isProcess(conn.getOrigin())) {
				result = result.concat(conn.getTarget() + " ");
				result = result.concat(conn.getOrigin() + "_ins ");
				result = result.concat(genPortName("send", conn.getOriginPort()) + " ");
				Connection conn2 = getConnectionFromOrigin(conn.getTarget());
				result = result.concat(conn2.getTarget() + "_ins ");
				result = result.concat(genPortName("recv", conn2.getTargetPort()) + " ");
				result = result.concat(getMemoryType(conn.getTarget())+"\n");
			}
		}
		return result;
	}

	public void printChannelMapping() {
		System.out.println(genPortMappingFile());
	}

	/**
	 * Finds the binding whose sw_channel is named "fifo" plus the channel name, so channel "C1"
	 * matches "fifoC1". It returns that binding's writepath name, or null when nothing matches.
	 */
	private String getWritePath(String sw_chan_name){
		Element e;
		
		Document domMap = xmlMapping.getDom();
		NodeList bindList = domMap.getDocumentElement().getChildNodes();
		for (int i = 0; i < bindList.getLength(); i++) {
			NodeList bindChildList = bindList.item(i).getChildNodes();

			e = ScanToInterModel.getElementHasNodeName(bindChildList, "sw_channel");
			if (e != null  && e.getAttribute("name").equals("fifo"+sw_chan_name) ) {
				 e =  ScanToInterModel.getElementHasNodeName(bindChildList, "writepath");
				 return  e.getAttribute("name");
			}
		}// end for
		return null;
	}
	
	/**
	 * Makes two passes over the architecture root's children. The first finds the writepath with
	 * the given name and takes the name of its chbuf child. The second returns the type attribute
	 * of the memory element with that name, or null.
	 */
	private String getMemoryTypeFromWritePath(String writepath){
		Document domArch = xmlArch.getDom();
		NodeList archList = domArch.getDocumentElement().getChildNodes();
		
		List<Element> wpList = ScanToInterModel.getElementsHaveNodeName(archList, "writepath");
		Element mem;
		String mem_name = null;
		for (Element e : wpList){
			if (e.getAttribute("name").equals(writepath)){
				mem = ScanToInterModel.getElementHasNodeName(e.getChildNodes(), "chbuf");
				mem_name = mem.getAttribute("name");
				break;
			}
		}
		
		List<Element> memList = ScanToInterModel.getElementsHaveNodeName(archList, "memory");
		for (Element e : memList)
			if (e.getAttribute("name").equals(mem_name))
				return e.getAttribute("type");
		return null;
	}
	
	
	private String getMemoryType(String sw_chan_name){
		return getMemoryTypeFromWritePath(getWritePath(sw_chan_name));
	}
	
}
