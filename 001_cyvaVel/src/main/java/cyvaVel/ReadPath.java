/*
 * DataPath subtype with nothing added; SW_channel holds one as its read path.
 */
package cyvaVel;

public class ReadPath extends DataPath {

	public ReadPath() {
		
		super();
		
		
	}
}
