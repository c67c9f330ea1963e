// Stand-in for the outside C code model library: prints nodes of the C code model back as C text.
package org.objectweb.think.codegen.lang.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.common.expr.Assignment;
import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.control.Break;
import org.objectweb.think.codegen.lang.c.control.Continue;
import org.objectweb.think.codegen.lang.c.control.DoWhile;
import org.objectweb.think.codegen.lang.c.control.For;
import org.objectweb.think.codegen.lang.c.control.Goto;
import org.objectweb.think.codegen.lang.c.control.IfElse;
import org.objectweb.think.codegen.lang.c.control.Label;
import org.objectweb.think.codegen.lang.c.control.Return;
import org.objectweb.think.codegen.lang.c.control.SwitchCase;
import org.objectweb.think.codegen.lang.c.control.WhileDo;
import org.objectweb.think.codegen.lang.c.expr.AddressOf;
import org.objectweb.think.codegen.lang.c.expr.ArrayInitValue;
import org.objectweb.think.codegen.lang.c.expr.CBinaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CConditionalExpression;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.CPrimitiveConst;
import org.objectweb.think.codegen.lang.c.expr.CStatementExpression;
import org.objectweb.think.codegen.lang.c.expr.CString;
import org.objectweb.think.codegen.lang.c.expr.CUnaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CVariableExpression;
import org.objectweb.think.codegen.lang.c.expr.Cast;
import org.objectweb.think.codegen.lang.c.expr.Decrement;
import org.objectweb.think.codegen.lang.c.expr.EnumC;
import org.objectweb.think.codegen.lang.c.expr.FieldAssignment;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.expr.Increment;
import org.objectweb.think.codegen.lang.c.expr.SizeOfType;
import org.objectweb.think.codegen.lang.c.expr.SizeOfVar;
import org.objectweb.think.codegen.lang.c.expr.StructInitValue;
import org.objectweb.think.codegen.lang.c.type.ArrayT;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.EnumT;
import org.objectweb.think.codegen.lang.c.type.EnumTDeclaration;
import org.objectweb.think.codegen.lang.c.type.FunctionT;
import org.objectweb.think.codegen.lang.c.type.PointerT;
import org.objectweb.think.codegen.lang.c.type.StructT;
import org.objectweb.think.codegen.lang.c.type.StructTDeclaration;
import org.objectweb.think.codegen.lang.c.type.StructTPredeclaration;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.CVariable;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;
import org.objectweb.think.codegen.lang.c.var.Pointer;
import org.objectweb.think.codegen.lang.c.var.StructOrUnion;
import org.objectweb.think.codegen.writer.CodeGenWriter;
import org.objectweb.think.codegen.writer.StringBufferCodeGenWriter;

/**
 * A single node prints without a trailing ";" or newline. A block prints its statements one per line, each
 * terminated as C requires, without surrounding braces (an empty block prints nothing). Parentheses are added
 * from operator precedence.
 */
public class CGenerator implements CVisitor {
	/** Binary operator precedences (higher binds tighter); unary is 14, postfix 15, primary 16. */
	static final Map<String, Integer> BINARY = Map.ofEntries(Map.entry(",", 1), Map.entry("||", 4),
			Map.entry("&&", 5), Map.entry("|", 6), Map.entry("^", 7), Map.entry("&", 8), Map.entry("==", 9),
			Map.entry("!=", 9), Map.entry("<", 10), Map.entry("<=", 10), Map.entry(">", 10), Map.entry(">=", 10),
			Map.entry("<<", 11), Map.entry(">>", 11), Map.entry("+", 12), Map.entry("-", 12), Map.entry("*", 13),
			Map.entry("/", 13), Map.entry("%", 13));

	private CodeGenWriter writer;
	private int indent;

	public CGenerator(CodeGenWriter writer) {
		this.writer = writer;
	}

	public CodeGenWriter getWriter() {
		return writer;
	}

	public void setWriter(CodeGenWriter writer) {
		this.writer = writer;
	}

	/** Accepted for compatibility: every node is always printed, whatever file it comes from. */
	public void setForceCgeneration(boolean force) {
	}

	/** Accepted for compatibility: no #line directive is ever printed. */
	public void setOutputSourceLineInfo(boolean output) {
	}

	/** The C text of one node. */
	public static String toC(CStatement node) {
		return print(node, 0);
	}

	/** The C spelling of a type, e.g. "const char *". */
	public static String typeName(CType type) {
		return new CGenerator(null).declarator(type, "", true);
	}

	private static String print(CStatement node, int indent) {
		CGenerator g = new CGenerator(new StringBufferCodeGenWriter());
		g.indent = indent;
		node.accept(g);
		return g.writer.toString();
	}

	private void w(String text) {
		writer.write(text);
	}

	private void tabs() {
		w("\t".repeat(indent));
	}

	// ---- blocks and statements ----

	@Override
	public void visit(StatementBlock block) {
		lines(block);
	}

	@Override
	public void visit(AbstractBlock<?> block) {
		if (block instanceof For.ForInit || block instanceof For.ForIter)
			clause(block);
		else if (block instanceof CBlock)
			body(block);
		else
			lines(block);
	}

	private void lines(AbstractBlock<?> block) {
		for (Statement s : block) {
			CStatement st = (CStatement) s;
			if (st instanceof BasicBlock) {
				st.accept(this);
				continue;
			}
			tabs();
			st.accept(this);
			w(endsWithBrace(st) ? "\n" : ";\n");
		}
	}

	private static boolean endsWithBrace(CStatement s) {
		return s instanceof IfElse || s instanceof SwitchCase || s instanceof CBlock && !(s instanceof DoWhile)
				|| s instanceof FunctionDefinition && ((FunctionDefinition<?>) s).getFuncBlock(false) != null;
	}

	private void body(AbstractBlock<?> block) {
		w("{\n");
		indent++;
		lines(block);
		indent--;
		tabs();
		w("}");
	}

	/** A for clause: comma list; declarations after the first one print their declarator only. */
	private void clause(AbstractBlock<?> block) {
		boolean first = true;
		for (Statement s : block) {
			if (!first)
				w(", ");
			if (s instanceof CVariableDeclaration)
				declaration((CVariableDeclaration<?>) s, first);
			else
				expr((CExpression<?>) s, 2);
			first = false;
		}
	}

	@Override
	public <RetTypeClass extends CType> void visit(FunctionDefinition<RetTypeClass> definition) {
		storage(definition);
		w(declarator(definition.getType(), definition.getName(), true));
		FunctionBlock body = definition.getFuncBlock(false);
		if (body != null) {
			w(" ");
			body(body);
		}
	}

	@Override
	public <TypeClass extends CType> void visit(CVariableDeclaration<TypeClass> declaration) {
		if (declaration instanceof FunctionDefinition)
			visit((FunctionDefinition<?>) declaration);
		else
			declaration(declaration, true);
	}

	private void declaration(CVariableDeclaration<?> d, boolean withBase) {
		if (withBase)
			storage(d);
		w(declarator(d.getType(), d.getName() == null ? "" : d.getName(), withBase));
		if (d instanceof CBasicVariableDeclaration && ((CBasicVariableDeclaration<?>) d).getBitWidth() != null) {
			w(" : ");
			expr(((CBasicVariableDeclaration<?>) d).getBitWidth(), 3);
		}
		CExpression<?> init = d.getVar().getInitValue();
		if (init != null) {
			w(" = ");
			expr(init, 2);
		}
	}

	private void storage(CVariableDeclaration<?> d) {
		for (String s : d.getStorageSpecifiers())
			w(s + " ");
	}

	@Override
	public <TypeClass extends CType> void visit(TypeDef<TypeClass> typeDef) {
		w("typedef " + declarator(typeDef.getVariableDeclaration().getType(), typeDef.getName(), true));
	}

	@Override
	public void visit(StructTDeclaration declaration) {
		w(structText(declaration, true));
	}

	@Override
	public void visit(StructTPredeclaration declaration) {
		w(declaration.getStructDeclaration().getName());
	}

	@Override
	public void visit(EnumTDeclaration declaration) {
		w(enumText(declaration, true));
	}

	@Override
	public void visit(IfElse<?> statement) {
		String prefix = "if (";
		for (IfElse.IfBlock branch : statement.getBlocks()) {
			w(prefix);
			expr(branch.getCondition(), 0);
			w(") ");
			body(branch.block);
			prefix = " else if (";
		}
		CBlock otherwise = statement.getElseBlock();
		if (otherwise == null || otherwise.isEmpty())
			return;
		w(" else ");
		if (otherwise.size() == 1 && otherwise.get(0) instanceof IfElse)
			otherwise.get(0).accept(this);
		else
			body(otherwise);
	}

	@Override
	public void visit(For<?> loop) {
		w("for (");
		clause(loop.getInit());
		w(";");
		if (loop.getCondition() != null) {
			w(" ");
			expr(loop.getCondition(), 0);
		}
		w(";");
		if (!loop.getIter().isEmpty()) {
			w(" ");
			clause(loop.getIter());
		}
		w(") ");
		body(loop);
	}

	@Override
	public void visit(WhileDo<?> loop) {
		w("while (");
		expr(loop.getCondition(), 0);
		w(") ");
		body(loop);
	}

	@Override
	public void visit(DoWhile loop) {
		w("do ");
		body(loop);
		w(" while (");
		expr(loop.getCondition(), 0);
		w(")");
	}

	@Override
	public void visit(SwitchCase statement) {
		w("switch (");
		expr(statement.getSwitchValue(), 0);
		w(") {\n");
		for (SwitchCase.CaseBlock c : statement.getBlocks()) {
			tabs();
			if (c.value == null)
				w("default:\n");
			else {
				w("case ");
				expr(c.value, 3);
				w(":\n");
			}
			indent++;
			lines(c);
			indent--;
		}
		if (!statement.getBlocks().isEmpty() && statement.getBlocks().lastElement().isEmpty()) {
			tabs();
			w("\t;\n");
		}
		tabs();
		w("}");
	}

	@Override
	public void visit(Return<?> ret) {
		w("return");
		if (ret.getReturnExpr() != null) {
			w(" ");
			expr(ret.getReturnExpr(), 0);
		}
	}

	@Override
	public void visit(Break statement) {
		w("break");
	}

	@Override
	public void visit(Continue statement) {
		w("continue");
	}

	@Override
	public void visit(Goto statement) {
		w("goto " + statement.getLabel());
	}

	@Override
	public void visit(Label statement) {
		w(statement.getLabel() + ":");
	}

	// ---- types ----

	/** The declaration of name d with type t (an abstract declarator when d is empty), without the base type if !base. */
	private String declarator(CType t, String d, boolean base) {
		BasicType<?> type = (BasicType<?>) t;
		if (type.getTypeDef() != null)
			return base ? join(words(type.getQualifiers(), type.getTypeDef().getName()), d) : d;
		if (t instanceof PointerT) {
			CType target = ((PointerT<?>) t).getReferencedType();
			String q = String.join(" ", type.getQualifiers());
			String inner = "*" + (q.isEmpty() ? "" : d.isEmpty() ? q : q + " ") + d;
			if (((BasicType<?>) target).getTypeDef() == null && (target instanceof ArrayT || target instanceof FunctionT))
				inner = "(" + inner + ")";
			return declarator(target, inner, base);
		}
		if (t instanceof ArrayT) {
			ArrayT<?> array = (ArrayT<?>) t;
			String size = array.getSizeExpr() == null ? "" : print(array.getSizeExpr(), indent);
			return declarator(array.getElementType(), d + "[" + size + "]", base);
		}
		if (t instanceof FunctionT) {
			FunctionT<?> function = (FunctionT<?>) t;
			List<String> params = new ArrayList<>();
			for (CBasicVariableDeclaration<?> p : function.getParameters())
				params.add(print(p, indent));
			if (function.isVariadic())
				params.add("...");
			if (params.isEmpty() && function.hasVoidParameters())
				params.add("void");
			return declarator(function.getReturnType(), d + "(" + String.join(", ", params) + ")", base);
		}
		if (!base)
			return d;
		String name;
		if (t instanceof StructT)
			name = structText(((StructT) t).getDeclaration(), ((StructT) t).isDefinition());
		else if (t instanceof EnumT)
			name = enumText(((EnumT) t).getEnumDeclaration(), ((EnumT) t).isDefinition());
		else {
			List<String> specifiers = new ArrayList<>(type.getSpecifiers());
			Collections.reverse(specifiers);
			name = String.join(" ", specifiers);
		}
		return join(words(type.getQualifiers(), name), d);
	}

	private static String words(List<String> qualifiers, String name) {
		return qualifiers.isEmpty() ? name : String.join(" ", qualifiers) + " " + name;
	}

	private static String join(String base, String declarator) {
		return declarator.isEmpty() ? base : base + " " + declarator;
	}

	private String structText(StructTDeclaration d, boolean definition) {
		String keyword = d.isUnion() ? "union" : "struct";
		if (!definition && d.getUserName() != null)
			return keyword + " " + d.getUserName();
		if (!definition && d.getTypedefName() != null)
			return d.getTypedefName();
		StringBuilder text = new StringBuilder(keyword);
		if (d.getUserName() != null)
			text.append(' ').append(d.getUserName());
		if (d.getFields() == null)
			return text.toString();
		text.append(" {\n");
		for (CBasicVariableDeclaration<?> field : d.getFields())
			text.append("\t".repeat(indent + 1)).append(print(field, indent + 1)).append(";\n");
		return text.append("\t".repeat(indent)).append('}').toString();
	}

	private String enumText(EnumTDeclaration d, boolean definition) {
		if (!definition && d.getUserName() != null)
			return "enum " + d.getUserName();
		if (!definition && d.getTypedefName() != null)
			return d.getTypedefName();
		StringBuilder text = new StringBuilder("enum");
		if (d.getUserName() != null)
			text.append(' ').append(d.getUserName());
		text.append(" {\n");
		String separator = "";
		for (EnumC c : d.getConstants().values()) {
			text.append(separator).append("\t".repeat(indent + 1)).append(c.getName());
			if (c.getValue() != null)
				text.append(" = ").append(print(c.getValue(), indent + 1));
			separator = ",\n";
		}
		return text.append("\n").append("\t".repeat(indent)).append('}').toString();
	}

	// ---- expressions ----

	private void expr(CExpression<?> e, int min) {
		boolean parenthesize = precedence(e) < min;
		if (parenthesize)
			w("(");
		e.accept(this);
		if (parenthesize)
			w(")");
	}

	private String text(CExpression<?> e, int min) {
		CGenerator g = new CGenerator(new StringBufferCodeGenWriter());
		g.indent = indent;
		g.expr(e, min);
		return g.writer.toString();
	}

	private static int precedence(CExpression<?> e) {
		if (e instanceof CVariableExpression)
			return precedence(((CVariableExpression<?>) e).getVar());
		if (e instanceof Cast)
			return ((Cast<?>) e).isImplicit() ? precedence(((Cast<?>) e).getExpression()) : 14;
		if (e instanceof AddressOf || e instanceof SizeOfVar || e instanceof SizeOfType || e instanceof CUnaryExpression)
			return 14;
		if (e instanceof Increment)
			return ((Increment<?>) e).isPostfixed ? 15 : 14;
		if (e instanceof Decrement)
			return ((Decrement<?>) e).isPostfixed ? 15 : 14;
		if (e instanceof FunctionCall)
			return 15;
		if (e instanceof CBinaryExpression)
			return BINARY.get(((CBinaryExpression<?>) e).getOperatorType());
		if (e instanceof CConditionalExpression)
			return 3;
		if (e instanceof Assignment)
			return 2;
		return 16;
	}

	private static int precedence(CVariable v) {
		if (v.getExpression() != null)
			return precedence(v.getExpression());
		Object container = v.getVariableContainer();
		if (container == null)
			return 16;
		if (container instanceof Cast)
			return precedence((Cast<?>) container);
		return v.getIndex() == null && container instanceof Pointer ? 14 : 15;
	}

	private void path(CVariable v, int min) {
		boolean parenthesize = precedence(v) < min;
		if (parenthesize)
			w("(");
		path(v);
		if (parenthesize)
			w(")");
	}

	/** The access path of a variable: x, (T)e, a[i], p[i], *p, s.f, p->f, or the computing expression. */
	private void path(CVariable v) {
		Object container = v.getVariableContainer();
		if (v.getExpression() != null)
			v.getExpression().accept(this);
		else if (container == null)
			w(v.getLocalName());
		else if (container instanceof Cast)
			((Cast<?>) container).accept(this);
		else if (v.getIndex() != null) {
			path((CVariable) container, 15);
			w("[");
			expr(v.getIndex(), 0);
			w("]");
		} else if (container instanceof Pointer) {
			w("*");
			path((CVariable) container, 14);
		} else {
			CVariable s = (CVariable) container;
			while (s.getLocalName() == null && s.getDeclaration() != null && s.getVariableContainer() instanceof StructOrUnion)
				s = (CVariable) s.getVariableContainer(); // an anonymous member is invisible in the path
			if (s.getExpression() == null && s.getIndex() == null && s.getVariableContainer() instanceof Pointer) {
				path((CVariable) s.getVariableContainer(), 15);
				w("->");
			} else {
				path(s, 15);
				w(".");
			}
			if (v.getLocalName() != null)
				w(v.getLocalName());
		}
	}

	@Override
	public void visit(CPrimitiveConst<?> constant) {
		w(constant.getVal());
	}

	@Override
	public void visit(CString string) {
		w("\"" + string.getString() + "\"");
	}

	@Override
	public void visit(CVariableExpression<?> expression) {
		path(expression.getVar());
	}

	@Override
	public void visit(AddressOf expression) {
		w("&");
		path(expression.getVar(), 14);
	}

	@Override
	public void visit(SizeOfVar expression) {
		w("sizeof(");
		path(expression.getVariable());
		w(")");
	}

	@Override
	public void visit(SizeOfType expression) {
		w("sizeof(" + typeName(expression.getRelatedType()) + ")");
	}

	@Override
	public void visit(CUnaryExpression<?> expression) {
		String operator = expression.getOperator();
		String operand = text(expression.getOperand(), 14);
		boolean clash = (operator.equals("-") || operator.equals("+")) && operand.startsWith(operator);
		w(operator + (clash ? " " : "") + operand);
	}

	@Override
	public void visit(CBinaryExpression<?> expression) {
		String operator = expression.getOperatorType();
		int p = BINARY.get(operator);
		expr(expression.getLeftOperand(), p);
		w(operator.equals(",") ? ", " : " " + operator + " ");
		expr(expression.getRightOperand(), p + 1);
	}

	@Override
	public void visit(CConditionalExpression expression) {
		expr(expression.getCondition(), 4);
		w(" ? ");
		expr(expression.getTrueExpression(), 1);
		w(" : ");
		expr(expression.getFalseExpression(), 3);
	}

	@Override
	public void visit(CStatementExpression expression) {
		w("(");
		body(expression.getBlock());
		w(")");
	}

	@Override
	public void visit(Cast<?> cast) {
		if (!cast.isImplicit())
			w("(" + typeName(cast.getType()) + ")");
		expr(cast.getExpression(), cast.isImplicit() ? 0 : 14);
	}

	@Override
	public <TypeClass extends CType> void visit(Assignment<TypeClass> assignment) {
		expr(assignment.getLvalue(), 14);
		w(" " + assignment.getAssigType() + " ");
		expr(assignment.getRvalue(), 2);
	}

	@Override
	public <TypeClass extends CType> void visit(Increment<TypeClass> increment) {
		step(increment.getVarExpr(), increment.isPostfixed, "++");
	}

	@Override
	public <TypeClass extends CType> void visit(Decrement<TypeClass> decrement) {
		step(decrement.getVarExpr(), decrement.isPostfixed, "--");
	}

	private void step(CExpression<?> operand, boolean postfix, String operator) {
		if (!postfix)
			w(operator);
		expr(operand, postfix ? 15 : 14);
		if (postfix)
			w(operator);
	}

	@Override
	public void visit(FunctionCall<?> call) {
		expr(call.getFunction(), 15);
		w("(");
		String separator = "";
		for (CExpression<?> argument : call.getArguments()) {
			w(separator);
			expr(argument, 2);
			separator = ", ";
		}
		w(")");
	}

	@Override
	public void visit(ArrayInitValue init) {
		w("{");
		for (int i = 0; i < init.size(); i++) {
			w(i == 0 ? "" : ", ");
			expr(init.get(i), 2);
		}
		w("}");
	}

	@Override
	public void visit(StructInitValue init) {
		w("{");
		String separator = "";
		for (FieldAssignment field : init) {
			w(separator + "." + field.getFieldName() + " = ");
			expr(field.getValue(), 2);
			separator = ", ";
		}
		w("}");
	}
}
