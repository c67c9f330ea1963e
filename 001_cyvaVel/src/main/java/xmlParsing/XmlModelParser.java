package xmlParsing;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an XML file into a DOM once. The parse is plain: not validating, not namespace aware, and
 * whitespace text nodes are kept, since callers count child nodes by index.
 */
public class XmlModelParser {

	private Document dom;

	public XmlModelParser(String path) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			this.dom = factory.newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			throw new RuntimeException("Error parsing XML file " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The same Document every time, so edits made through it are seen by later readers.
	 */
	public Document getDom() {
		return dom;
	}

}
