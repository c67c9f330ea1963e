// Stand-in for the outside model library: prints a module as text (the form Parser reads) and expressions as C.
package ujf.verimag.bip.bip2src;

import java.io.PrintStream;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FunctionCallExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.PortParameter;
import ujf.verimag.bip.Core.Interactions.PriorityRule;
import ujf.verimag.bip.Core.Modules.Declaration;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.Modules.Package;
import ujf.verimag.bip.Core.Modules.Root;
import ujf.verimag.bip.Core.Modules.System;

/** The text form is described at the top of Parser.java. */
public class Reverse {
	private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	/** Texts a StringLiteral or RealLiteral can print as in module text and be read back as one token. */
	private static final Pattern TOKEN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_]*|\\.?[0-9]([A-Za-z0-9_.]|(?<=[eE])[+-])*|\"([^\"\\\\\\n]|\\\\.)*\"|'([^'\\\\\\n]|\\\\.)*'");

	private final PrintStream out;
	private final StringBuilder sb = new StringBuilder();

	public Reverse(PrintStream out) {
		this.out = out;
	}

	/** Reverse writes no log of its own; kept for callers. */
	public void disableLogging() {
	}

	/** Prints the whole module and flushes the stream. */
	public void decompile(Module m) {
		sb.setLength(0);
		module(m);
		out.print(sb);
		out.flush();
	}

	/** Prints {@code e} as C text, without ';' or newline. */
	public void decompile(Expression e, boolean unused) {
		out.print(cText(e));
		out.flush();
	}

	/** {@code e} as C text, without ';'. */
	public static String cText(Expression e) {
		return expr(e, 0, false);
	}

	// ---- modules ----

	private void line(int depth, String text) {
		for (int i = 0; i < depth; i++)
			sb.append('\t');
		sb.append(text).append('\n');
	}

	private void module(Module m) {
		line(0, (m instanceof System ? "system " : "package ") + m.getName());
		for (Package p : m.getUsedPackage())
			line(1, "use " + p.getName());
		for (Declaration d : m.getDeclaration())
			line(1, opaque((OpaqueElement) d));
		for (DataType t : m.getDataType())
			line(1, "data type " + typeName(t));
		for (BipType t : m.getBipType()) {
			if (t instanceof PortType)
				line(1, "port type " + t.getName() + "(" + params(((PortType) t).getDataParameter()) + ")");
			else if (t instanceof ConnectorType)
				connectorType((ConnectorType) t);
			else if (t instanceof AtomType)
				atomType((AtomType) t);
			else if (t instanceof CompoundType)
				compoundType((CompoundType) t);
		}
		if (m instanceof System && ((System) m).getRoot() != null) {
			Root r = ((System) m).getRoot();
			line(1, "component " + name(r.getType(), BipType::getName) + " " + r.getName());
		}
		line(0, "end");
	}

	private void connectorType(ConnectorType t) {
		StringBuilder ends = new StringBuilder(), define = new StringBuilder("define");
		for (PortParameter p : t.getPortParameter()) {
			if (ends.length() > 0)
				ends.append(", ");
			ends.append(name(p.getType(), BipType::getName)).append(' ').append(p.getName());
			define.append(' ').append(p.getName());
		}
		line(1, "connector type " + t.getName() + "(" + ends + ")");
		line(2, define.toString());
		if (t.getPort() != null)
			line(2, "export port " + name(t.getPort().getType(), BipType::getName) + " " + t.getPort().getName());
		line(1, "end");
	}

	private void atomType(AtomType t) {
		line(1, "atom type " + t.getName() + "(" + params(t.getDataParameter()) + ")");
		for (Declaration d : t.getDeclaration())
			line(2, opaque((OpaqueElement) d));
		for (Variable v : t.getVariable())
			line(2, "data " + typeName(v.getType()) + " " + v.getName()
					+ (v.getInitialValue() == null ? "" : " = " + expr(v.getInitialValue(), 0, true)));
		for (PortDefinition pd : t.getPortDefinition()) {
			String vars = join(pd.getExposedVariable(), Variable::getName);
			line(2, "port " + name(pd.getType(), BipType::getName) + " " + pd.getName()
					+ (vars.isEmpty() ? "" : "(" + vars + ")"));
		}
		for (Port p : t.getPort())
			line(2, "export port " + name(p.getType(), BipType::getName) + " " + p.getName() + " is "
					+ name(p.getPortDefinition(), PortDefinition::getName));
		if (t.getBehavior() instanceof PetriNet) {
			PetriNet pn = (PetriNet) t.getBehavior();
			if (!pn.getState().isEmpty())
				line(2, "place " + join(pn.getState(), State::getName));
			if (!pn.getInitialState().isEmpty() || pn.getInitialization() != null)
				line(2, "initial" + states(" to ", pn.getInitialState()) + action(" do ", pn.getInitialization(), 2));
			for (Transition tr : pn.getTransition()) {
				String guard = tr.getGuard() == null ? "" : " provided (" + expr(tr.getGuard(), 0, true) + ")";
				String trigger = tr.getTrigger() == null ? null : name(tr.getTrigger().getTarget(), PortDefinition::getName);
				line(2, "on " + trigger + states(" from ", tr.getOrigin()) + states(" to ", tr.getDestination()) + guard
						+ action(" do ", tr.getAction(), 2));
			}
		}
		line(1, "end");
	}

	private void compoundType(CompoundType t) {
		line(1, "compound type " + t.getName());
		for (Component c : t.getSubcomponent()) {
			String args = join(c.getActualData(), e -> expr(e, 0, true));
			line(2, "component " + name(c.getType(), BipType::getName) + " " + c.getName()
					+ (args.isEmpty() ? "" : "(" + args + ")"));
		}
		for (Connector c : t.getConnector())
			line(2, "connector " + name(c.getType(), BipType::getName) + " " + c.getName() + "("
					+ join(c.getActualPort(), Reverse::end) + ")");
		for (PriorityRule r : t.getPriorityRule()) {
			if (r.getLow() == null || r.getHigh() == null)
				line(2, "// priority " + r.getName() + " dropped: a connector is missing");
			else
				line(2, "priority " + r.getName() + " " + r.getLow().getName() + " < " + r.getHigh().getName());
		}
		line(1, "end");
	}

	private static String end(ActualPortParameter a) {
		InnerPortReference r = (InnerPortReference) a;
		String part = r.getTargetInstance() == null ? null : name(r.getTargetInstance().getTargetPart(), p -> p.getName());
		return part + "." + name(r.getTargetPort(), Port::getName);
	}

	private static String params(List<DataParameter> ps) {
		return join(ps, p -> typeName(p.getType()) + " " + p.getName());
	}

	private static String states(String keyword, List<State> states) {
		return states.isEmpty() ? "" : keyword + join(states, State::getName);
	}

	private static <T> String name(T e, Function<T, String> nameOf) {
		return e == null ? "null" : nameOf.apply(e);
	}

	private static <T> String join(List<T> list, Function<T, String> text) {
		StringBuilder s = new StringBuilder();
		for (T e : list)
			s.append(s.length() > 0 ? ", " : "").append(e == null ? "null" : text.apply(e));
		return s.toString();
	}

	/** A data type: its C text, as an opaque block when it is not a plain name. */
	private static String typeName(DataType t) {
		String s = t instanceof OpaqueElement ? ((OpaqueElement) t).getBody() : null;
		return s != null && IDENT.matcher(s).matches() ? s : "{#" + s + "#}";
	}

	private static String opaque(OpaqueElement o) {
		return (o.isIsHeader() ? "header " : "") + "{#" + o.getBody() + "#}";
	}

	// ---- actions ----

	private static String action(String prefix, Action a, int depth) {
		return a == null ? "" : prefix + action(a, depth);
	}

	private static String action(Action a, int depth) {
		if (a instanceof OpaqueElement)
			return opaque((OpaqueElement) a);
		if (a instanceof CompositeAction) {
			StringBuilder s = new StringBuilder("{\n");
			for (Action c : ((CompositeAction) a).getContent())
				s.append("\t".repeat(depth + 1)).append(action(c, depth + 1)).append('\n');
			return s.append("\t".repeat(depth)).append('}').toString();
		}
		if (a instanceof AssignmentAction) {
			AssignmentAction as = (AssignmentAction) a;
			return expr(as.getAssignedTarget(), 0, true) + " " + as.getOperator() + " "
					+ expr(as.getAssignedValue(), 0, true) + ";";
		}
		return expr((Expression) a, 0, true) + ";";
	}

	// ---- expressions ----

	private static final int PRIMARY = 15, PREFIX = 14, UNKNOWN = 1;

	/** Binding strength of a C binary operator (higher binds tighter). */
	public static int precedence(String op) {
		switch (op) {
		case "*": case "/": case "%": return 13;
		case "+": case "-": return 12;
		case "<<": case ">>": return 11;
		case "<": case "<=": case ">": case ">=": return 10;
		case "==": case "!=": return 9;
		case "&": return 8;
		case "^": return 7;
		case "|": return 6;
		case "&&": return 5;
		case "||": return 4;
		default: return UNKNOWN;
		}
	}

	/** {@code e} in parentheses when it binds less than {@code min}; {@code bip} marks module text. */
	private static String expr(Expression e, int min, boolean bip) {
		int level = PRIMARY;
		String s;
		if (e == null)
			s = "null";
		else if (e instanceof VariableReference) {
			Variable v = ((VariableReference) e).getTargetVariable();
			s = v == null ? "null" : v.getName();
		} else if (e instanceof IntegerLiteral) {
			int v = ((IntegerLiteral) e).getIValue();
			s = Integer.toString(v);
			if (v < 0)
				level = PREFIX;
		} else if (e instanceof StringLiteral)
			s = verbatim(((StringLiteral) e).getSValue(), bip);
		else if (e instanceof RealLiteral)
			s = verbatim(((RealLiteral) e).getRValue(), bip);
		else if (e instanceof FunctionCallExpression) {
			FunctionCallExpression f = (FunctionCallExpression) e;
			s = f.getFunctionName() + "(" + join(f.getActualData(), a -> expr(a, 0, bip)) + ")";
		} else if (e instanceof FieldNavigationExpression) {
			FieldNavigationExpression f = (FieldNavigationExpression) e;
			s = expr(f.getNavigated(), PRIMARY, bip) + (f.isIsOnRef() ? "->" : ".") + f.getFieldName();
		} else if (e instanceof ArrayNavigationExpression) {
			ArrayNavigationExpression a = (ArrayNavigationExpression) e;
			s = expr(a.getNavigated(), PRIMARY, bip) + "[" + expr(a.getIndex(), 0, bip) + "]";
		} else if (e instanceof UnaryExpression) {
			UnaryExpression u = (UnaryExpression) e;
			String op = u.getOperator();
			if (u.isPostfix())
				s = expr(u.getOperand(), PRIMARY, bip) + op;
			else {
				level = PREFIX;
				// "-(5)": keeps a minus applied to a literal apart from a negative literal
				String x = u.getOperand() instanceof IntegerLiteral && op.equals("-")
						? "(" + expr(u.getOperand(), 0, bip) + ")" : expr(u.getOperand(), PREFIX, bip);
				boolean glue = !x.isEmpty() && !op.isEmpty() && (op.charAt(op.length() - 1) == x.charAt(0)
						|| Character.isLetterOrDigit(op.charAt(op.length() - 1)) && Character.isLetterOrDigit(x.charAt(0)));
				s = op + (glue ? " " : "") + x;
			}
		} else if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			level = precedence(b.getOperator());
			s = expr(b.getLeftOperand(), level == UNKNOWN ? PRIMARY : level, bip) + " " + b.getOperator() + " "
					+ expr(b.getRightOperand(), level == UNKNOWN ? PRIMARY : level + 1, bip);
		} else
			s = String.valueOf(e);
		return level < min ? "(" + s + ")" : s;
	}

	/** Literal text as is; in module text an opaque block when it would not read back as one token. */
	private static String verbatim(String s, boolean bip) {
		if (s == null)
			s = "null";
		return !bip || TOKEN.matcher(s).matches() ? s : "{#" + s + "#}";
	}
}
