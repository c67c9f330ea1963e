// Stand-in for the outside C code model library: an enumeration with its constants; as a statement, "enum tag {...}".
package org.objectweb.think.codegen.lang.c.type;

import java.util.LinkedHashMap;
import java.util.Map;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.EnumC;

public class EnumTDeclaration extends AbstractCStatement implements CTypeDefinition {
	private final String tag;
	private final Map<String, EnumC> constants = new LinkedHashMap<>();
	private String typedefName;

	public EnumTDeclaration(String tag) {
		this.tag = tag;
	}

	/** "enum tag" ("enum" when anonymous). */
	@Override
	public String getName() {
		return tag == null ? "enum" : "enum " + tag;
	}

	/** The tag, null for an anonymous enum. */
	@Override
	public String getUserName() {
		return tag;
	}

	/** The type as defined here (printing the constant list). */
	public EnumT getType() {
		return new EnumT(this, true);
	}

	public Map<String, EnumC> getConstants() {
		return constants;
	}

	/** For an anonymous enum, the first typedef naming it (used to refer to it). */
	public String getTypedefName() {
		return typedefName;
	}

	public void setTypedefName(String typedefName) {
		this.typedefName = typedefName;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
