package belvoNor;

public class Main {

	/**
	 *  args[0] = application_XML_File
	 *  args[1] = mapping_XML_File 
	 *  args[2] = architecture_XML_File
	 *  args[3] = output folder
	 */
	public static void main(String[] args) {
		// Exactly four arguments are expected in this order. Fewer throw
		// ArrayIndexOutOfBoundsException.
		String appXMLFile = args[0];
		String mapXMLFile = args[1];
		String archXMLFile = args[2];
		String outputDir = args[3];

		new GenMappingCode(appXMLFile, mapXMLFile, archXMLFile, outputDir);

	}

}
