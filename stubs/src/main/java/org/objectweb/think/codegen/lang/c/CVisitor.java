// Stand-in for the outside C code model library: visitor over the C code model; the default bodies walk every child.
package org.objectweb.think.codegen.lang.c;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.common.expr.Assignment;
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
import org.objectweb.think.codegen.lang.c.expr.FieldAssignment;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.expr.Increment;
import org.objectweb.think.codegen.lang.c.expr.SizeOfType;
import org.objectweb.think.codegen.lang.c.expr.SizeOfVar;
import org.objectweb.think.codegen.lang.c.expr.StructInitValue;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.EnumTDeclaration;
import org.objectweb.think.codegen.lang.c.type.StructTDeclaration;
import org.objectweb.think.codegen.lang.c.type.StructTPredeclaration;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.var.CVariable;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;

/**
 * Each node's accept calls the overload for its kind. Every statement list (function bodies, braces, if and else
 * branches, case blocks, for init/iter clauses, and the body of a loop, which is the loop itself) is walked
 * through visit(AbstractBlock), so overriding that one method controls how nested statements are reached.
 */
public interface CVisitor {
	default void visit(StatementBlock block) {
		visit((AbstractBlock<?>) block);
	}

	default void visit(AbstractBlock<?> block) {
		for (Statement s : block)
			walk(s);
	}

	default <RetTypeClass extends CType> void visit(FunctionDefinition<RetTypeClass> definition) {
		FunctionBlock body = definition.getFuncBlock(false);
		if (body != null)
			body.accept(this);
	}

	default <TypeClass extends CType> void visit(CVariableDeclaration<TypeClass> declaration) {
		walk(declaration.getVar().getInitValue());
	}

	default <TypeClass extends CType> void visit(TypeDef<TypeClass> typeDef) {
	}

	default void visit(StructTDeclaration declaration) {
	}

	default void visit(StructTPredeclaration declaration) {
	}

	default void visit(EnumTDeclaration declaration) {
	}

	default <TypeClass extends CType> void visit(Assignment<TypeClass> assignment) {
		walk(assignment.getLvalue());
		walk(assignment.getRvalue());
	}

	default <TypeClass extends CType> void visit(Increment<TypeClass> increment) {
		walk(increment.getVarExpr());
	}

	default <TypeClass extends CType> void visit(Decrement<TypeClass> decrement) {
		walk(decrement.getVarExpr());
	}

	default void visit(FunctionCall<?> call) {
		walk(call.getFunction());
		for (CExpression<?> argument : call.getArguments())
			walk(argument);
	}

	default void visit(Return<?> ret) {
		walk(ret.getReturnExpr());
	}

	default void visit(Break statement) {
	}

	default void visit(Continue statement) {
	}

	default void visit(Goto statement) {
	}

	default void visit(Label statement) {
	}

	default void visit(For<?> loop) {
		loop.getInit().accept(this);
		walk(loop.getCondition());
		visit((AbstractBlock<?>) loop);
		loop.getIter().accept(this);
	}

	default void visit(WhileDo<?> loop) {
		walk(loop.getCondition());
		visit((AbstractBlock<?>) loop);
	}

	default void visit(DoWhile loop) {
		visit((AbstractBlock<?>) loop);
		walk(loop.getCondition());
	}

	default void visit(IfElse<?> statement) {
		for (IfElse.IfBlock branch : statement.getBlocks()) {
			walk(branch.getCondition());
			branch.block.accept(this);
		}
		statement.getElseBlock().accept(this);
	}

	default void visit(SwitchCase statement) {
		walk(statement.getSwitchValue());
		for (SwitchCase.CaseBlock c : statement.getBlocks()) {
			walk(c.value);
			c.accept(this);
		}
	}

	default void visit(CPrimitiveConst<?> constant) {
	}

	default void visit(CString string) {
	}

	default void visit(CVariableExpression<?> expression) {
		walkPath(expression.getVar());
	}

	default void visit(AddressOf expression) {
		walkPath(expression.getVar());
	}

	default void visit(SizeOfVar expression) {
		walkPath(expression.getVariable());
	}

	default void visit(SizeOfType expression) {
	}

	default void visit(CUnaryExpression<?> expression) {
		walk(expression.getOperand());
	}

	default void visit(CBinaryExpression<?> expression) {
		walk(expression.getLeftOperand());
		walk(expression.getRightOperand());
	}

	default void visit(CConditionalExpression expression) {
		walk(expression.getCondition());
		walk(expression.getTrueExpression());
		walk(expression.getFalseExpression());
	}

	default void visit(CStatementExpression expression) {
		expression.getBlock().accept(this);
	}

	default void visit(Cast<?> cast) {
		walk(cast.getExpression());
	}

	default void visit(ArrayInitValue init) {
		for (int i = 0; i < init.size(); i++)
			walk(init.get(i));
	}

	default void visit(StructInitValue init) {
		for (FieldAssignment field : init)
			walk(field.getValue());
	}

	private void walk(Statement node) {
		if (node instanceof CStatement)
			((CStatement) node).accept(this);
	}

	private void walkPath(CVariable var) {
		for (CExpression<?> e : var.subExpressions())
			walk(e);
	}
}
