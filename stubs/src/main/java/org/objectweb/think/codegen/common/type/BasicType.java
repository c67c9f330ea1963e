// Stand-in for the outside C code model library: common base of the C types (specifiers, qualifiers, typedef naming).
package org.objectweb.think.codegen.common.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.think.codegen.lang.c.CGenerator;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.CTypeDefinition;
import org.objectweb.think.codegen.lang.c.type.TypeDef;

public abstract class BasicType<X> implements CType, Cloneable {
	private List<String> specifiers;
	private List<String> qualifiers = new ArrayList<>();
	private TypeDef<?> typeDef;

	protected BasicType(String... specifiers) {
		this.specifiers = new ArrayList<>(Arrays.asList(specifiers));
	}

	/**
	 * Type keywords in reverse written order ("unsigned int" gives [int, unsigned], "long int" gives [long]); empty
	 * for a type named through a typedef. A copy: changing it does not change the type.
	 */
	public List<String> getSpecifiers() {
		return new ArrayList<>(specifiers);
	}

	/** const / volatile, live list. */
	public List<String> getQualifiers() {
		return qualifiers;
	}

	/** The typedef through which this type was named, or null. */
	public TypeDef<?> getTypeDef() {
		return typeDef;
	}

	/** The typedef, else the declaration or built-in name ("int", "long", "struct tag", ...). Never null. */
	public CTypeDefinition getTypeDefinition() {
		if (typeDef != null)
			return typeDef;
		String name = baseName();
		return new CTypeDefinition() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getUserName() {
				return name;
			}
		};
	}

	protected String baseName() {
		return CGenerator.typeName(this);
	}

	@Override
	public CTypeDefinition getDeclaration() {
		return typeDef;
	}

	@Override
	public String getAliasName() {
		return typeDef != null ? typeDef.getName() : CGenerator.typeName(this);
	}

	@Override
	public CExpression<?> defaultValue() {
		return null;
	}

	/** A copy with its own specifier and qualifier lists. */
	@SuppressWarnings("unchecked")
	public BasicType<X> copy() {
		try {
			BasicType<X> t = (BasicType<X>) clone();
			t.specifiers = new ArrayList<>(specifiers);
			t.qualifiers = new ArrayList<>(qualifiers);
			return t;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** The type as named through the given typedef: no specifiers or qualifiers of its own. */
	public BasicType<X> alias(TypeDef<?> def) {
		BasicType<X> t = copy();
		t.specifiers.clear();
		t.qualifiers.clear();
		t.typeDef = def;
		return t;
	}
}
