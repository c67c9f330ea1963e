// Stand-in for the outside model library: a package or a system: used packages, declarations, data types and types.
package ujf.verimag.bip.Core.Modules;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.DataType;

public interface Module {
	String getName();
	void setName(String value);
	EList<Package> getUsedPackage();
	EList<Declaration> getDeclaration();
	EList<DataType> getDataType();
	EList<BipType> getBipType();
	String getSrcFileName();
	void setSrcFileName(String value);
}
