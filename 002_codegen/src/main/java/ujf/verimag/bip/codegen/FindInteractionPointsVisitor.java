package ujf.verimag.bip.codegen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;

/**
 * Finds the calls of interaction points in a C model. Each statement holding such a call, every
 * statement around it (up to its function definition) and the call itself are mapped to the
 * interaction points called inside them.
 */
public class FindInteractionPointsVisitor extends CBipVisitor {

	protected Logger logger = Logger.getLogger(this.getClass().getName());
	private final Map<Statement, Set<InteractionPoint>> statementWithInnerInteraction = new IdentityHashMap<Statement, Set<InteractionPoint>>();
	/** The statements being visited, innermost on top. */
	private final Deque<Statement> enclosing = new ArrayDeque<Statement>();

	public Map<Statement, Set<InteractionPoint>> getStatementWithInnerInteraction() {
		return statementWithInnerInteraction;
	}

	public void disableLogging() {
		logger.setLevel(Level.OFF);
	}

	@Override
	public void visit(AbstractBlock<?> block) {
		for (Statement statement : block) {
			if (!(statement instanceof CStatement))
				continue;
			enclosing.push(statement);
			((CStatement) statement).accept(this);
			enclosing.pop();
		}
	}

	@Override
	public void visit(FunctionCall<?> call) {
		if (call.getRelatedVariable() != null && matchAnyFunctionCall(call)) {
			InteractionPoint point = getMatchForFunctionCall(call);
			logger.log(Level.INFO, "Interaction " + point.getName() + " found");
			mark(call, point);
			for (Statement statement : enclosing)
				mark(statement, point);
		}
		super.visit(call);
	}

	private void mark(Statement statement, InteractionPoint point) {
		Set<InteractionPoint> points = statementWithInnerInteraction.get(statement);
		if (points == null) {
			points = new HashSet<InteractionPoint>();
			statementWithInnerInteraction.put(statement, points);
		}
		points.add(point);
	}

}
