// Stand-in for the outside C code model library: a struct or union tag with its members; as a statement, "struct tag {...}".
package org.objectweb.think.codegen.lang.c.type;

import java.util.List;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;

public class StructTDeclaration extends AbstractCStatement implements CTypeDefinition {
	private final String tag;
	private final boolean union;
	private List<CBasicVariableDeclaration<?>> fields;
	private String typedefName;

	public StructTDeclaration(String tag, boolean union) {
		this.tag = tag;
		this.union = union;
	}

	/** "struct tag" or "union tag" ("struct" or "union" when anonymous). */
	@Override
	public String getName() {
		return (union ? "union" : "struct") + (tag == null ? "" : " " + tag);
	}

	/** The tag, null for an anonymous struct. */
	@Override
	public String getUserName() {
		return tag;
	}

	public boolean isUnion() {
		return union;
	}

	/** The members (name null for an anonymous member), null while the type is incomplete. */
	public List<CBasicVariableDeclaration<?>> getFields() {
		return fields;
	}

	public void setFields(List<CBasicVariableDeclaration<?>> fields) {
		this.fields = fields;
	}

	/** For an anonymous struct, the first typedef naming it (used to refer to it). */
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
