/*
 * Writes two C map files, process.map and channel.map, into the working directory from the parsed
 * BIP root and a mapping XML file. genProcessMap counts the "_type" subcomponents and writes
 * NUM_PROCESS and thread forward declarations. It then writes a process_map table whose rows come
 * from the XML's computation bindings. genChannelMap gathers SWChannel instances into SW_channel
 * objects and writes NUM_CHANNEL, buffers, queue handles and the channel_map table. Each generator
 * opens its stream, writes, and closes it; the counters are fields that only grow, so a second
 * call on the same instance adds to the earlier count.
 */
package telleVan;

import cyvaVel.SW_channel;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;

import xmlParsing.XmlModelParser;

public class MapGenerator{

	private CompoundType root;
	private String mapXMLFile;
	/**
	 * Raw file streams that the PrintStreams below wrap; the close methods release both.
	 */
	private FileOutputStream pMapStr;
	private FileOutputStream cMapStr;
	private PrintStream processMapFile;
	private PrintStream channelMapFile;
	
	//Initialize no. of process and channel to 0 
	private int NUM_PROCESS = 0;
	/**
	 * NUM_PROCESS is set in genProcessMap and then read by createProcessBindingFromXML to decide
	 * on row separators; NUM_CHANNEL is set only in genChannelMap.
	 */
	private int NUM_CHANNEL = 0;
	
	MapGenerator(CompoundType compType,String mapFileName){
		this.root = compType;
		this.mapXMLFile = mapFileName;
	}
	
	void genProcessMap(){
		
		openProcessMapFile();
		// Generate number of process
		processMapFile.println("\n/*** Definition of no of processes ***/");
		for (int i=0;i<root.getSubcomponent().size();i++) {
			Component instance = root.getSubcomponent().get(i);
			String insTypeName = instance.getType().getName();
			if (insTypeName.contains("_type"))
				NUM_PROCESS++;
		}
		// For example, if two of three subcomponents have type names containing "_type", this
		// prints "#define NUM_PROCESS 2".
		processMapFile.println("#define NUM_PROCESS "+NUM_PROCESS);
		
	
		
		processMapFile.println("\n/*** Forward declaration of process (slave) threads ***/");
		for (int i=0;i<root.getSubcomponent().size();i++) {
			Component instance = root.getSubcomponent().get(i);
			String insTypeName = instance.getType().getName();
			// Each process gets a declaration named after its instance name plus "_execute".
			if (insTypeName.contains("_type"))
				processMapFile.println("void* "+instance.getName()+"_execute(void*);");
		}
		
		processMapFile.println("\n/*** Process map table (global) ***/");
		processMapFile.println("process_map_t process_map [NUM_PROCESS] = {");
		processMapFile.println("  /*---------------------------------------------------*/");
		processMapFile.println("  /*   LABEL         CLUSTER   CORE    Start-routine   */");
		processMapFile.println("  /*---------------------------------------------------*/");

		// The rows come from the mapping XML rather than from the BIP model, so their number can
		// differ from NUM_PROCESS.
		createProcessBindingFromXML();
		processMapFile.println("};");
		
		closeProcessMapFile();
		
		System.out.println("finished generation of process.map");
		}
	
	/**
	 * Walks the child nodes of each binding in document order: a process child opens a row with
	 * its name and cluster 0, and a processor child finishes it with the processor name as core
	 * and processName + "_ins_execute" as start routine. For example, process "p1" followed by
	 * processor "2" gives {"p1", 0, 2, p1_ins_execute}. The process child must come before its
	 * processor child.
	 */
	void createProcessBindingFromXML(){
		XmlModelParser mapXmlParser = new XmlModelParser(mapXMLFile);
		Document mapping = mapXmlParser.getDom();
		NodeList bindingList = mapping.getElementsByTagName("binding"); // get list of bindings
		for(int i=0; i<bindingList.getLength(); i++){
			Element binding = (Element) bindingList.item(i);
			// A DOM getAttribute call returns an empty string when the attribute is absent, so
			// such bindings are skipped.
			String bindingType = binding.getAttribute("xsi:type"); // get the type of the binding
			if(bindingType.equals("computation")){ // ONLY takes computation
				NodeList processBindList = binding.getChildNodes();
				String processName = null;
				String processorNum = null;
				int processCounter = 0;
				for(int k=0; k<processBindList.getLength(); k++){
					if(processBindList.item(k).getNodeName().equals("process")){ //get the process name from the process bind elements
						Element elem = (Element) processBindList.item(k);
						processName = elem.getAttribute("name");
						processMapFile.print("{\""+processName+"\", 0, ");
					}else if(processBindList.item(k).getNodeName().equals("processor")){ // get the processor no from the processor bind elements
						Element elem = (Element) processBindList.item(k);
						processorNum = elem.getAttribute("name");
						processMapFile.print(processorNum);
						processMapFile.print(", "+processName+"_ins_execute}");
						// processCounter restarts at 0 for each binding, and a comma follows a row
						// unless the counter equals NUM_PROCESS. With NUM_PROCESS 2, rows at
						// counter 0 and 1 both get a comma.
						if (processCounter != NUM_PROCESS)
							processMapFile.println(",");
						processCounter++;
					}
				}
			}
		}
	}
	
	
	/**
	 * Only instances whose type is exactly "SWChannel" become channels, and they are kept in model
	 * order so that the buffers, handles and table rows line up.
	 */
	void genChannelMap(){
		
		openChannelMapFile();
		List<SW_channel> channelList = new LinkedList<SW_channel>();
		for (int i=0;i<root.getSubcomponent().size();i++) {
			Component instance = root.getSubcomponent().get(i);
			String insTypeName = instance.getType().getName();
			if (insTypeName.equals("SWChannel")){
				NUM_CHANNEL++;
				//Get the name of the component
				String insName = instance.getName();
				// Drops the last four characters of the instance name, for example "fifo1_ins"
				// becomes "fifo1". A name shorter than four characters throws
				// StringIndexOutOfBoundsException.
				String channelName = insName.substring(0, insName.length()-4);
				
				//Get the size of the component
				Expression sizeExpr = instance.getActualData().get(0);
				// The first actual parameter is the channel size. It must be an integer literal or
				// the cast throws, and an instance with no parameters throws an index exception.
				int size = ((IntegerLiteral)sizeExpr).getIValue();

				SW_channel sw_channel = new SW_channel(channelName, size);
				channelList.add(sw_channel);
			}
		}
		
		// Generate definition of No. of Channels
		channelMapFile.println("\n/*** Definition of no of channels ***/");
		channelMapFile.println("#define NUM_CHANNEL "+NUM_CHANNEL);
		
		//Generate definition of Channel Buffer
		channelMapFile.println("\n/**** Definition of the channel buffers ***/");
		for (int i=0;i<channelList.size();i++){
			SW_channel channel = channelList.get(i);
			// A channel "fifo1" of size 8 gives "TYPE fifo1_buffer[8] NPL_SHARED_ATTR;".
			channelMapFile.print("TYPE "+channel.getSWname()+"_buffer");
			channelMapFile.println("["+channel.getSize()+"] NPL_SHARED_ATTR;");
		}

		//Generate channel Handles
		channelMapFile.println("\n/**** Definition of the channel handles ***/");
		for(int i=0;i<channelList.size();i++){
			SW_channel channel = channelList.get(i);
			channelMapFile.println("q_handle_t q_handle_"+channel.getSWname()+" NPL_SHARED_ATTR;");
		}
		
		// Generate channel map table (global)
		channelMapFile.println("\n/*** Channel map table (global) ***/");
		channelMapFile.println("channel_map_t channel_map [NUM_CHANNEL] = {");
		channelMapFile.println("  /*-----------------------------------------------------------------*/");
		channelMapFile.println("  /*  LABEL     BASE_ADDR     CH_SIZE     ITEM_SIZE     HANDLE Ptr   */");
		channelMapFile.println("  /*-----------------------------------------------------------------*/");
		for (int i=0;i<channelList.size();i++){
			SW_channel channel = channelList.get(i);
			// The separator is printed before every row except the first, so the last row has no
			// trailing comma.
			if(i != 0){
				channelMapFile.println(",");
			}
			channelMapFile.print("  { \""+channel.getSWname()+"\", "+"(void*)"+channel.getSWname()+
					"_buffer, "+channel.getSize()+", "+"sizeof(TYPE), "+"&q_handle_"+channel.getSWname()+" }");
		}
		
		// The leading newline ends the last row's line before the closing brace.
		channelMapFile.println("\n};");
		

		closeChannelMapFile();
		
		System.out.println("finished generation of channel.map");

	}
	
	
	void openProcessMapFile(){
		try {
			// Creates or truncates the file in the working directory. A failure is reported and
			// rethrown unchecked, which stops generation.
			pMapStr = new FileOutputStream("process.map");
		} catch (FileNotFoundException e) {
			System.out.println("[Error] in generating file process.map");
			throw new RuntimeException(e);
		}
		processMapFile = new PrintStream(pMapStr);
	}
	
	void openChannelMapFile(){
		try {
			cMapStr = new FileOutputStream("channel.map");
		} catch (FileNotFoundException e) {
			System.out.println("[Error] in generating file channel.map");
			throw new RuntimeException(e);
		}
		channelMapFile = new PrintStream(cMapStr);
	}
	
	/**
	 * Closing the PrintStream also closes the wrapped stream; the explicit second close is
	 * harmless for FileOutputStream.
	 */
	void closeProcessMapFile(){
		processMapFile.close();
		try {
			pMapStr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	void closeChannelMapFile(){
		channelMapFile.close();
		try {
			cMapStr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
