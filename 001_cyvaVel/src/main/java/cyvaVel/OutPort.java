/*
 * Port with a name and, when one is given, the software channel it is bound to.
 */
package cyvaVel;

public class OutPort extends Port {
	
	public OutPort(String name, SW_channel swCh){
		super.setName(name);
		super.setSwCh(swCh);
	}
	
	public OutPort(String name){
		super.setName(name);
	
	}
	
	
}
