// Stand-in for the outside model library: turns a model action into C statements.
package ujf.verimag.bip.cxxcodegen;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.cgeneration.CConstruct;
import ujf.verimag.bip.cmodel.CStm;

public class CxxStatementGenerator {
	private final CConstruct construct;
	private final CxxExpressionGenerator expressions;

	public CxxStatementGenerator(CConstruct construct, CxxExpressionGenerator expressions) {
		this.construct = construct;
		this.expressions = expressions;
	}

	/** Opaque C verbatim, assignments "lhs op rhs;", composites in order, expressions "e;"; null gives nothing. */
	public CStm generateStm(Action a) {
		StringBuilder sb = new StringBuilder();
		append(a, sb);
		return construct.statements(sb.toString());
	}

	private void append(Action a, StringBuilder sb) {
		if (a instanceof OpaqueElement) {
			String body = ((OpaqueElement) a).getBody();
			sb.append(body);
			if (!body.isEmpty() && !body.endsWith("\n"))
				sb.append('\n');
		} else if (a instanceof CompositeAction) {
			for (Action c : ((CompositeAction) a).getContent())
				append(c, sb);
		} else if (a instanceof AssignmentAction) {
			AssignmentAction as = (AssignmentAction) a;
			sb.append(text(as.getAssignedTarget())).append(' ').append(as.getOperator()).append(' ')
					.append(text(as.getAssignedValue())).append(";\n");
		} else if (a instanceof Expression) {
			sb.append(text((Expression) a)).append(";\n");
		}
	}

	private String text(Expression e) {
		return e == null ? "" : expressions.generateExpr(e).getText();
	}
}
