// Stand-in for the outside model library: a variable of an atom type.
package ujf.verimag.bip.Core.Behaviors;

public interface Variable {
	String getName();
	void setName(String value);
	DataType getType();
	void setType(DataType value);
	Expression getInitialValue();
	void setInitialValue(Expression value);
}
