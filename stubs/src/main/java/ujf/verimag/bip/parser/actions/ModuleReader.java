// Stand-in for the outside model library: reads one module file; the grammar is described in Parser.java.
package ujf.verimag.bip.parser.actions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import ujf.verimag.bip.Core.ActionLanguage.Actions.impl.CompositeActionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ExpressionsFactory;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.VariableReferenceImpl;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Behaviors.impl.AtomTypeImpl;
import ujf.verimag.bip.Core.Behaviors.impl.DataParameterImpl;
import ujf.verimag.bip.Core.Behaviors.impl.PetriNetImpl;
import ujf.verimag.bip.Core.Behaviors.impl.PortDefinitionImpl;
import ujf.verimag.bip.Core.Behaviors.impl.PortDefinitionReferenceImpl;
import ujf.verimag.bip.Core.Behaviors.impl.PortImpl;
import ujf.verimag.bip.Core.Behaviors.impl.PortTypeImpl;
import ujf.verimag.bip.Core.Behaviors.impl.StateImpl;
import ujf.verimag.bip.Core.Behaviors.impl.TransitionImpl;
import ujf.verimag.bip.Core.Behaviors.impl.VariableImpl;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.PartElement;
import ujf.verimag.bip.Core.Interactions.impl.ComponentImpl;
import ujf.verimag.bip.Core.Interactions.impl.CompoundTypeImpl;
import ujf.verimag.bip.Core.Interactions.impl.ConnectorImpl;
import ujf.verimag.bip.Core.Interactions.impl.ConnectorTypeImpl;
import ujf.verimag.bip.Core.Interactions.impl.InnerPortReferenceImpl;
import ujf.verimag.bip.Core.Interactions.impl.PartElementReferenceImpl;
import ujf.verimag.bip.Core.Interactions.impl.PortParameterImpl;
import ujf.verimag.bip.Core.Interactions.impl.PriorityRuleImpl;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.Modules.impl.PackageImpl;
import ujf.verimag.bip.Core.Modules.impl.RootImpl;
import ujf.verimag.bip.Core.Modules.impl.SystemImpl;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;
import ujf.verimag.bip.parser.actions.Lexer.Kind;
import ujf.verimag.bip.parser.actions.Lexer.Token;

final class ModuleReader {
	/** Work left until the names it needs are all declared. */
	private interface Fixup {
		void run() throws Parser.ParseError;
	}

	private static final Set<String> PREFIX = Set.of("!", "-", "+", "~", "*", "&", "++", "--");
	private static final Set<String> ASSIGN = Set.of("=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=",
			">>=");
	private static final int LOWEST = Reverse.precedence("||");

	private final Parser session;
	private final String path;
	private List<Token> toks;
	private int p;
	private Module module;
	/** Type references, then references to parts of compound types (which need the types). */
	private final List<Fixup> typeFixups = new ArrayList<>(), partFixups = new ArrayList<>();
	/** Names read in expressions, bound to variables when the enclosing atom type ends. */
	private final Map<VariableReferenceImpl, String> pendingRefs = new LinkedHashMap<>();
	private final Map<String, DataType> undeclaredTypes = new HashMap<>();
	private final Map<String, PortType> undeclaredPortTypes = new HashMap<>();

	ModuleReader(Parser session, String path) {
		this.session = session;
		this.path = path;
	}

	Module read() throws Parser.ParseError {
		try {
			String text;
			try {
				text = new String(Files.readAllBytes(Paths.get(path)));
			} catch (IOException | RuntimeException e) {
				throw new Parser.ParseError(0, "cannot read file: " + e.getMessage());
			}
			toks = Lexer.tokens(text);
			module();
			return module;
		} catch (Parser.ParseError e) {
			if (e.file == null)
				e.file = path;
			throw e;
		}
	}

	// ---- tokens ----

	private Token peek() {
		return toks.get(p);
	}

	private Token peek(int ahead) {
		return toks.get(Math.min(p + ahead, toks.size() - 1));
	}

	private Token next() {
		Token t = toks.get(p);
		if (t.kind != Kind.EOF)
			p++;
		return t;
	}

	private boolean accept(String s) {
		if (!peek().is(s))
			return false;
		p++;
		return true;
	}

	private void expect(String s) throws Parser.ParseError {
		if (!accept(s))
			throw error("'" + s + "' expected");
	}

	private String name() throws Parser.ParseError {
		if (peek().kind != Kind.IDENT)
			throw error("name expected");
		return next().text;
	}

	private List<String> names() throws Parser.ParseError {
		List<String> l = new ArrayList<>();
		do
			l.add(name());
		while (accept(","));
		return l;
	}

	private Parser.ParseError error(String message) {
		return new Parser.ParseError(peek().line, message + ", found " + peek());
	}

	private static Parser.ParseError error(int line, String message) {
		return new Parser.ParseError(line, message);
	}

	// ---- modules ----

	private void module() throws Parser.ParseError {
		if (accept("package"))
			module = new PackageImpl();
		else if (accept("system"))
			module = new SystemImpl();
		else
			throw error("'package' or 'system' expected");
		module.setName(name());
		module.setSrcFileName(path);
		while (!accept("end"))
			item();
		if (peek().kind != Kind.EOF)
			throw error("end of file expected");
		for (Fixup f : typeFixups)
			f.run();
		for (Fixup f : partFixups)
			f.run();
		bindNames(null);
	}

	private void item() throws Parser.ParseError {
		int line = peek().line;
		if (accept("use"))
			module.getUsedPackage().add(session.use(name(), path, line));
		else if (isOpaque())
			module.getDeclaration().add(opaque());
		else if (accept("data")) {
			expect("type");
			String t = typeName();
			if (BipUtil.getDataType(t, module) == null)
				module.getDataType().add(BipCreator.createOpaqueElementFromCCode(t));
		} else if (accept("port")) {
			expect("type");
			PortTypeImpl t = new PortTypeImpl();
			t.setName(name());
			module.getBipType().add(t);
			if (accept("("))
				parameters(t.getDataParameter());
		} else if (accept("connector")) {
			expect("type");
			connectorType();
		} else if (accept("atom")) {
			expect("type");
			atomType();
		} else if (accept("compound")) {
			expect("type");
			compoundType();
		} else if (module instanceof SystemImpl && accept("component")) {
			RootImpl r = new RootImpl();
			String type = name();
			r.setName(name());
			typeRef(ComponentType.class, type, line, r::setType);
			((SystemImpl) module).setRoot(r);
		} else
			throw error("declaration expected");
	}

	private boolean isOpaque() {
		return peek().kind == Kind.OPAQUE || peek().is("header") && peek(1).kind == Kind.OPAQUE;
	}

	private OpaqueElement opaque() {
		boolean header = accept("header");
		return BipCreator.createOpaqueElementFromCCode(next().text, header);
	}

	private String typeName() throws Parser.ParseError {
		return peek().kind == Kind.OPAQUE ? next().text : name();
	}

	/** Reads "type name, ...)" after '('. */
	private void parameters(List<DataParameter> into) throws Parser.ParseError {
		if (accept(")"))
			return;
		do {
			DataParameterImpl dp = new DataParameterImpl();
			String t = typeName();
			dp.setName(name());
			dataTypeRef(t, dp::setType);
			into.add(dp);
		} while (accept(","));
		expect(")");
	}

	// ---- name resolution ----

	/** The type {@code name} of class {@code kind} in this module or in the packages it uses, directly or not. */
	private <T extends BipType> T findType(Class<T> kind, String name) {
		Deque<Module> todo = new ArrayDeque<>(List.of(module));
		Set<Module> seen = new HashSet<>();
		while (!todo.isEmpty()) {
			Module m = todo.poll();
			if (!seen.add(m))
				continue;
			for (BipType t : m.getBipType())
				if (kind.isInstance(t) && name.equals(t.getName()))
					return kind.cast(t);
			todo.addAll(m.getUsedPackage());
		}
		return null;
	}

	/**
	 * Component and connector types must be declared. A port type declared nowhere is made on first use: a
	 * package printed from memory may use port types that another tool moved into a package in memory only.
	 */
	private <T extends BipType> void typeRef(Class<T> kind, String name, int line, Consumer<? super T> set) {
		typeFixups.add(() -> {
			T t = findType(kind, name);
			if (t == null && kind == PortType.class)
				t = kind.cast(undeclaredPortTypes.computeIfAbsent(name, n -> {
					PortTypeImpl x = new PortTypeImpl();
					x.setName(n);
					return x;
				}));
			if (t == null)
				throw error(line, "unknown " + kind.getSimpleName() + " '" + name + "'");
			set.accept(t);
		});
	}

	/** Data types are C types: one not declared anywhere is made on first use. */
	private void dataTypeRef(String name, Consumer<DataType> set) {
		typeFixups.add(() -> {
			Deque<Module> todo = new ArrayDeque<>(List.of(module));
			Set<Module> seen = new HashSet<>();
			while (!todo.isEmpty()) {
				Module m = todo.poll();
				if (!seen.add(m))
					continue;
				DataType t = BipUtil.getDataType(name, m);
				if (t != null) {
					set.accept(t);
					return;
				}
				todo.addAll(m.getUsedPackage());
			}
			set.accept(undeclaredTypes.computeIfAbsent(name, BipCreator::createOpaqueElementFromCCode));
		});
	}

	/** Binds pending names to the variables of {@code at}; other names get a variable of their own. */
	private void bindNames(AtomType at) {
		Map<String, Variable> others = new HashMap<>();
		pendingRefs.forEach((ref, name) -> {
			Variable v = at == null ? null : BipUtil.getVariable(at, name);
			ref.setTargetVariable(v != null ? v : others.computeIfAbsent(name, n -> {
				VariableImpl x = new VariableImpl();
				x.setName(n);
				return x;
			}));
		});
		pendingRefs.clear();
	}

	// ---- connector types ----

	private void connectorType() throws Parser.ParseError {
		ConnectorTypeImpl t = new ConnectorTypeImpl();
		t.setName(name());
		module.getBipType().add(t);
		expect("(");
		if (!accept(")")) {
			do {
				int line = peek().line;
				PortParameterImpl pp = new PortParameterImpl();
				String type = name();
				pp.setName(name());
				typeRef(PortType.class, type, line, pp::setType);
				t.getPortParameter().add(pp);
			} while (accept(","));
			expect(")");
		}
		// In this stub the define part takes only bare end names, unlike the BIP language, where
		// ends can carry a trailing quote to mark a trigger and can be grouped, and a connector
		// type can add on clauses for its interactions with up and down actions; such text makes
		// the read fail here, either in the lexer or at the expected end.
		if (accept("define"))
			while (peek().kind == Kind.IDENT && !peek().is("end") && !peek().is("export")) {
				String n = name();
				if (t.getPortParameter().stream().noneMatch(pp -> n.equals(pp.getName())))
					throw error(toks.get(p - 1).line, "'" + n + "' is not an end of " + t.getName());
			}
		if (accept("export")) {
			expect("port");
			int line = peek().line;
			PortImpl port = new PortImpl();
			String type = name();
			port.setName(name());
			typeRef(PortType.class, type, line, port::setType);
			t.setPort(port);
		}
		expect("end");
	}

	// ---- atom types ----

	private void atomType() throws Parser.ParseError {
		AtomTypeImpl at = new AtomTypeImpl();
		PetriNet pn = new PetriNetImpl();
		at.setName(name());
		at.setBehavior(pn);
		module.getBipType().add(at);
		if (accept("("))
			parameters(at.getDataParameter());
		List<Fixup> local = new ArrayList<>();
		while (!accept("end")) {
			int line = peek().line;
			if (isOpaque())
				at.getDeclaration().add(opaque());
			else if (accept("data")) {
				VariableImpl v = new VariableImpl();
				String t = typeName();
				v.setName(name());
				dataTypeRef(t, v::setType);
				at.getVariable().add(v);
				if (accept("="))
					v.setInitialValue(expression());
			} else if (accept("port")) {
				String type = name();
				portDefinition(at, type, name(), line, local);
			} else if (accept("export")) {
				expect("port");
				PortImpl port = new PortImpl();
				String type = name();
				port.setName(name());
				typeRef(PortType.class, type, line, port::setType);
				if (accept("is")) {
					String pd = name();
					local.add(() -> port.setPortDefinition(portDefinition(at, pd, line)));
				} else
					port.setPortDefinition(portDefinition(at, type, port.getName(), line, local));
				at.getPort().add(port);
			} else if (accept("place")) {
				for (String n : names()) {
					StateImpl s = new StateImpl();
					s.setName(n);
					pn.getState().add(s);
				}
			} else if (accept("initial")) {
				List<String> to = accept("to") ? names() : List.of();
				local.add(() -> {
					for (String n : to)
						pn.getInitialState().add(state(pn, n, line));
				});
				if (accept("do"))
					pn.setInitialization(action());
			} else if (accept("on"))
				transition(at, pn, line, local);
			else
				throw error("atom type item expected");
		}
		for (Fixup f : local)
			f.run();
		bindNames(at);
	}

	/** A port definition with the exposed variables listed next (if any). */
	private PortDefinition portDefinition(AtomType at, String type, String name, int line, List<Fixup> local)
			throws Parser.ParseError {
		PortDefinitionImpl pd = new PortDefinitionImpl();
		pd.setName(name);
		typeRef(PortType.class, type, line, pd::setType);
		at.getPortDefinition().add(pd);
		List<String> vars = accept("(") && !accept(")") ? names() : null;
		if (vars != null) {
			expect(")");
			local.add(() -> {
				for (String v : vars) {
					Variable x = BipUtil.getVariable(at, v);
					if (x == null)
						throw error(line, "unknown variable '" + v + "' in " + at.getName());
					pd.getExposedVariable().add(x);
				}
			});
		}
		return pd;
	}

	private void transition(AtomType at, PetriNet pn, int line, List<Fixup> local) throws Parser.ParseError {
		String port = name();
		TransitionImpl tr = new TransitionImpl();
		PortDefinitionReferenceImpl trigger = new PortDefinitionReferenceImpl();
		tr.setTrigger(trigger);
		pn.getTransition().add(tr);
		List<String> from = accept("from") ? names() : List.of();
		List<String> to = accept("to") ? names() : List.of();
		if (accept("provided"))
			tr.setGuard(expression());
		if (accept("do"))
			tr.setAction(action());
		local.add(() -> {
			trigger.setTarget(portDefinition(at, port, line));
			for (String n : from) {
				State s = state(pn, n, line);
				tr.getOrigin().add(s);
				s.getOutgoing().add(tr);
			}
			for (String n : to) {
				State s = state(pn, n, line);
				tr.getDestination().add(s);
				s.getIncoming().add(tr);
			}
		});
	}

	private static PortDefinition portDefinition(AtomType at, String name, int line) throws Parser.ParseError {
		PortDefinition pd = BipUtil.getPortDefinition(at, name);
		if (pd == null)
			throw error(line, "unknown port '" + name + "' in " + at.getName());
		return pd;
	}

	private static State state(PetriNet pn, String name, int line) throws Parser.ParseError {
		State s = BipUtil.getState(pn, name);
		if (s == null)
			throw error(line, "unknown place '" + name + "'");
		return s;
	}

	// ---- compound types ----

	private void compoundType() throws Parser.ParseError {
		CompoundTypeImpl ct = new CompoundTypeImpl();
		ct.setName(name());
		module.getBipType().add(ct);
		while (!accept("end")) {
			int line = peek().line;
			if (accept("component")) {
				ComponentImpl c = new ComponentImpl();
				String type = name();
				c.setName(name());
				typeRef(ComponentType.class, type, line, c::setType);
				ct.getSubcomponent().add(c);
				if (accept("(") && !accept(")")) {
					do
						c.getActualData().add(expression());
					while (accept(","));
					expect(")");
				}
			} else if (accept("connector")) {
				ConnectorImpl c = new ConnectorImpl();
				String type = name();
				c.setName(name());
				typeRef(ConnectorType.class, type, line, c::setType);
				ct.getConnector().add(c);
				expect("(");
				do {
					String part = name();
					expect(".");
					String port = name();
					PartElementReferenceImpl target = new PartElementReferenceImpl();
					InnerPortReferenceImpl end = new InnerPortReferenceImpl();
					end.setTargetInstance(target);
					c.getActualPort().add(end);
					partFixups.add(() -> {
						PartElement pe = part(ct, part, line);
						target.setTargetPart(pe);
						end.setTargetPort(port(pe, port, line));
					});
				} while (accept(","));
				expect(")");
			} else if (accept("priority")) {
				PriorityRuleImpl r = new PriorityRuleImpl();
				r.setName(name());
				String low = name();
				expect("<");
				String high = name();
				ct.getPriorityRule().add(r);
				partFixups.add(() -> {
					r.setLow(connector(ct, low, line));
					r.setHigh(connector(ct, high, line));
				});
			} else
				throw error("compound type item expected");
		}
	}

	private static PartElement part(CompoundType ct, String name, int line) throws Parser.ParseError {
		PartElement pe = BipUtil.getComponentInstance(ct, name);
		return pe != null ? pe : connector(ct, name, line);
	}

	private static Connector connector(CompoundType ct, String name, int line) throws Parser.ParseError {
		Connector c = BipUtil.getConnectorInstance(ct, name);
		if (c == null)
			throw error(line, "unknown part '" + name + "' in " + ct.getName());
		return c;
	}

	/** An exported port of a component's type, or the port a connector's type exports. */
	private static Port port(PartElement pe, String name, int line) throws Parser.ParseError {
		Port port = pe instanceof Component ? BipUtil.getPort(((Component) pe).getType(), name)
				: ((Connector) pe).getType().getPort();
		if (port == null || !name.equals(port.getName()))
			throw error(line, "'" + pe.getName() + "' has no port '" + name + "'");
		return port;
	}

	// ---- actions and expressions ----

	private Action action() throws Parser.ParseError {
		if (isOpaque())
			return opaque();
		if (accept("{")) {
			CompositeActionImpl c = new CompositeActionImpl();
			while (!accept("}"))
				c.getContent().add(action());
			return c;
		}
		Expression e = expression();
		Token op = peek();
		if (op.kind == Kind.SYMBOL && ASSIGN.contains(op.text)) {
			next();
			if (!(e instanceof DataReference))
				throw error(op.line, "cannot assign to this expression");
			Expression value = expression();
			expect(";");
			return BipCreator.createAssignmentAction((DataReference) e, value, op.text);
		}
		expect(";");
		return e;
	}

	private Expression expression() throws Parser.ParseError {
		return binary(LOWEST);
	}

	/** Precedence climbing over the C binary operators binding at least {@code min}. */
	private Expression binary(int min) throws Parser.ParseError {
		Expression left = unary();
		for (Token t = peek(); t.kind == Kind.SYMBOL; t = peek()) {
			int level = Reverse.precedence(t.text);
			if (level < min || level < LOWEST)
				break;
			next();
			left = BipCreator.createBinaryExpression(left, binary(level + 1), t.text);
		}
		return left;
	}

	private Expression unary() throws Parser.ParseError {
		Token t = peek();
		if (t.kind != Kind.SYMBOL || !PREFIX.contains(t.text))
			return postfix();
		next();
		if (t.text.equals("-") && peek().kind == Kind.NUMBER && peek().text.matches("0|[1-9][0-9]*")
				&& !peek(1).is(".") && !peek(1).is("->") && !peek(1).is("[") && !peek(1).is("++") && !peek(1).is("--")) {
			long v = -Long.parseLong(next().text);
			if (v >= Integer.MIN_VALUE)
				return BipCreator.createIntegerLiteral((int) v);
			return BipCreator.createUnaryExpression(BipCreator.createRealLiteral(Long.toString(-v)), "-");
		}
		return BipCreator.createUnaryExpression(unary(), t.text);
	}

	private Expression postfix() throws Parser.ParseError {
		Expression e = primary();
		while (true) {
			Token t = peek();
			if (t.is(".") || t.is("->")) {
				next();
				FieldNavigationExpression f = BipCreator.createFieldNavigationExpression(reference(e, t), name());
				f.setIsOnRef(t.is("->"));
				e = f;
			} else if (t.is("[")) {
				next();
				ArrayNavigationExpression a = ExpressionsFactory.eINSTANCE.createArrayNavigationExpression();
				a.setNavigated(reference(e, t));
				a.setIndex(expression());
				expect("]");
				e = a;
			} else if (t.is("++") || t.is("--")) {
				next();
				UnaryExpression u = BipCreator.createUnaryExpression(e, t.text);
				u.setPostfix(true);
				e = u;
			} else
				return e;
		}
	}

	private static DataReference reference(Expression e, Token t) throws Parser.ParseError {
		if (!(e instanceof DataReference))
			throw error(t.line, "cannot apply " + t + " to this expression");
		return (DataReference) e;
	}

	private Expression primary() throws Parser.ParseError {
		Token t = peek();
		switch (t.kind) {
		case IDENT:
			next();
			if (accept("(")) {
				List<Expression> args = new ArrayList<>();
				if (!accept(")")) {
					do
						args.add(expression());
					while (accept(","));
					expect(")");
				}
				return BipCreator.createFunctionCallExpression(t.text, args.toArray(new Expression[0]));
			}
			VariableReferenceImpl ref = new VariableReferenceImpl();
			pendingRefs.put(ref, t.text);
			return ref;
		case NUMBER:
			next();
			return number(t.text);
		case STRING:
		case OPAQUE:
			next();
			return BipCreator.createStringLiteral(t.text);
		default:
			if (accept("(")) {
				Expression e = expression();
				expect(")");
				return e;
			}
			throw error("expression expected");
		}
	}

	/** Decimal or hexadecimal int constants are integer literals; other numbers keep their text. */
	private static Expression number(String s) {
		try {
			if (s.matches("0|[1-9][0-9]*"))
				return BipCreator.createIntegerLiteral(Integer.parseInt(s));
			if (s.matches("0[xX][0-9a-fA-F]+"))
				return BipCreator.createIntegerLiteral(Integer.parseInt(s.substring(2), 16));
		} catch (NumberFormatException e) {
			// too large for an int: kept as text
		}
		return BipCreator.createRealLiteral(s);
	}
}
