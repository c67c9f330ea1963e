// Stand-in for the outside model library: navigated.field, or navigated->field when on a reference.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

public interface FieldNavigationExpression extends DataReference {
	DataReference getNavigated();
	void setNavigated(DataReference value);
	String getFieldName();
	void setFieldName(String value);
	boolean isIsOnRef();
	void setIsOnRef(boolean value);
}
