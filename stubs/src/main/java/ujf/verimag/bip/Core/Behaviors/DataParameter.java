// Stand-in for the outside model library: a typed parameter of a port type or of an atom type.
package ujf.verimag.bip.Core.Behaviors;

public interface DataParameter {
	String getName();
	void setName(String value);
	DataType getType();
	void setType(DataType value);
}
