// Stand-in for the outside C code model library: a variable, or an access path inside a container (field, element, *p, cast value).
package org.objectweb.think.codegen.lang.c.var;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.think.codegen.common.var.Variable;
import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.expr.Cast;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CVariable implements Variable {
	private final String name;
	private final CType type;
	private CVariableDeclaration<?> declaration;
	private CExpression<?> initValue;
	private VariableContainer<?> container;
	private CExpression<?> index;
	private CExpression<?> expression;

	public CVariable(String name, CType type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String getLocalName() {
		return name;
	}

	public CType getType() {
		return type;
	}

	/** The declaration of a named variable or struct member; null for other access paths. */
	public CVariableDeclaration<?> getDeclaration() {
		return declaration;
	}

	public void setDeclaration(CVariableDeclaration<?> declaration) {
		this.declaration = declaration;
	}

	public CExpression<?> getInitValue() {
		return initValue;
	}

	public void setInitValue(CExpression<?> initValue) {
		this.initValue = initValue;
	}

	/** What this access path lives in: Struct (s.f), Pointer (*p, p[i], p->f), Array (a[i]) or Cast; null for a named variable. */
	public VariableContainer<?> getVariableContainer() {
		return container;
	}

	/** The subscript for a[i] and p[i], else null. */
	public CExpression<?> getIndex() {
		return index;
	}

	public void setContainer(VariableContainer<?> container, CExpression<?> index) {
		this.container = container;
		this.index = index;
	}

	/** For an unnamed value computed by an expression (e.g. the pointer in (p + 1)->f), that expression. */
	public CExpression<?> getExpression() {
		return expression;
	}

	public void setExpression(CExpression<?> expression) {
		this.expression = expression;
	}

	/** The expressions embedded in the access path (castee, subscripts, computed bases), outermost first. */
	public List<CExpression<?>> subExpressions() {
		List<CExpression<?>> found = new ArrayList<>();
		for (CVariable v = this; v != null;) {
			if (v.index != null)
				found.add(0, v.index);
			if (v.expression != null)
				found.add(0, v.expression);
			if (v.container instanceof Cast)
				found.add(0, ((Cast<?>) v.container).getExpression());
			v = v.container instanceof CVariable ? (CVariable) v.container : null;
		}
		return found;
	}
}
