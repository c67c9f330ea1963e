// Stand-in for the outside model library: raw C code, used as a declaration, an action or a data type.
package ujf.verimag.bip.Core.Modules;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.DataType;

public interface OpaqueElement extends Declaration, Action, DataType {
	String getBody();
	void setBody(String value);
	boolean isIsHeader();
	void setIsHeader(boolean value);
}
