// Stand-in for the outside model library: static creators; each attaches what it creates to the container it is given.
package ujf.verimag.bip.metamodelAPI;

import java.util.List;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.impl.AssignmentActionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Actions.impl.CompositeActionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.BinaryExpressionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.FieldNavigationExpressionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.FunctionCallExpressionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.IntegerLiteralImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.RealLiteralImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.StringLiteralImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.UnaryExpressionImpl;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.VariableReferenceImpl;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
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
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.PartElement;
import ujf.verimag.bip.Core.Interactions.impl.ComponentImpl;
import ujf.verimag.bip.Core.Interactions.impl.CompoundTypeImpl;
import ujf.verimag.bip.Core.Interactions.impl.ConnectorImpl;
import ujf.verimag.bip.Core.Interactions.impl.InnerPortReferenceImpl;
import ujf.verimag.bip.Core.Interactions.impl.PartElementReferenceImpl;
import ujf.verimag.bip.Core.Interactions.impl.PriorityRuleImpl;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.Core.Modules.Package;
import ujf.verimag.bip.Core.Modules.Root;
import ujf.verimag.bip.Core.Modules.System;
import ujf.verimag.bip.Core.Modules.impl.OpaqueElementImpl;
import ujf.verimag.bip.Core.Modules.impl.PackageImpl;
import ujf.verimag.bip.Core.Modules.impl.RootImpl;
import ujf.verimag.bip.Core.Modules.impl.SystemImpl;

public final class BipCreator {
	private BipCreator() {
	}

	// ---- modules and types ----

	public static Package createPackage(String name) {
		Package p = new PackageImpl();
		p.setName(name);
		return p;
	}

	public static System createSystem(String name) {
		System s = new SystemImpl();
		s.setName(name);
		return s;
	}

	/** Sets the root instance of {@code sys}. */
	public static Root createRoot(ComponentType type, String instanceName, System sys) {
		Root r = new RootImpl();
		r.setName(instanceName);
		r.setType(type);
		sys.setRoot(r);
		return r;
	}

	/** The data type named {@code cTypeName} in {@code m}, created (as opaque C text) if missing. */
	public static DataType createDataType(String cTypeName, Module m) {
		DataType t = BipUtil.getDataType(cTypeName, m);
		if (t == null) {
			t = createOpaqueElementFromCCode(cTypeName);
			m.getDataType().add(t);
		}
		return t;
	}

	/** The port type named {@code name} in {@code m}, created without data if missing. */
	public static PortType createPortType(String name, Module m) {
		PortType t = BipUtil.getPortType(m, name);
		if (t == null) {
			t = new PortTypeImpl();
			t.setName(name);
			m.getBipType().add(t);
		}
		return t;
	}

	/** As {@link #createPortType(String, Module)}; a new type gets the given data parameters. */
	public static PortType createPortType(String name, Module m, List<DataParameter> params) {
		PortType t = BipUtil.getPortType(m, name);
		if (t == null) {
			t = createPortType(name, m);
			t.getDataParameter().addAll(params);
		}
		return t;
	}

	public static DataParameter createDataParameter(String name, DataType t) {
		DataParameter p = new DataParameterImpl();
		p.setName(name);
		p.setType(t);
		return p;
	}

	public static PetriNet createPetriNet() {
		return new PetriNetImpl();
	}

	public static AtomType createAtomType(PetriNet behaviour, String name, Module m) {
		AtomType at = new AtomTypeImpl();
		at.setName(name);
		at.setBehavior(behaviour);
		m.getBipType().add(at);
		return at;
	}

	public static CompoundType createCompoundType(String name, Module m) {
		CompoundType ct = new CompoundTypeImpl();
		ct.setName(name);
		m.getBipType().add(ct);
		return ct;
	}

	// ---- atom type contents ----

	public static Variable createVariable(DataType t, String name, AtomType at, boolean b1, boolean b2) {
		Variable v = new VariableImpl();
		v.setName(name);
		v.setType(t);
		at.getVariable().add(v);
		return v;
	}

	public static PortDefinition createPortDefinition(PortType t, String name, AtomType at) {
		PortDefinition pd = new PortDefinitionImpl();
		pd.setName(name);
		pd.setType(t);
		at.getPortDefinition().add(pd);
		return pd;
	}

	public static PortDefinition createPortDefinition(PortType t, String name, List<Variable> exposed, AtomType at) {
		PortDefinition pd = createPortDefinition(t, name, at);
		pd.getExposedVariable().addAll(exposed);
		return pd;
	}

	/** A port definition plus an exported port of the same name. */
	public static PortDefinition createPortDefinitionAndExport(PortType t, String name, List<Variable> exposed,
			AtomType at) {
		PortDefinition pd = createPortDefinition(t, name, exposed, at);
		exportPortDefinition(pd, name);
		return pd;
	}

	/** Adds to the owning atom type an exported port {@code portName} for {@code pd}. */
	public static Port exportPortDefinition(PortDefinition pd, String portName) {
		Port p = new PortImpl();
		p.setName(portName);
		p.setType(pd.getType());
		p.setPortDefinition(pd);
		pd.getAtomType().getPort().add(p);
		return p;
	}

	public static Port exportPortDefinition(PortDefinition pd) {
		return exportPortDefinition(pd, pd.getName());
	}

	public static State createState(PetriNet pn, String name, boolean initial) {
		State s = new StateImpl();
		s.setName(name);
		pn.getState().add(s);
		if (initial)
			pn.getInitialState().add(s);
		return s;
	}

	public static State createState(PetriNet pn, String name) {
		return createState(pn, name, false);
	}

	public static State createState(AtomType at, String name) {
		return createState((PetriNet) at.getBehavior(), name, false);
	}

	/** A transition from {@code from} with no destination yet, appended to the atom's net. */
	public static Transition createUnclosedTransition(PortDefinition trigger, Expression guard, State from,
			AtomType at) {
		Transition t = new TransitionImpl();
		PortDefinitionReferenceImpl ref = new PortDefinitionReferenceImpl();
		ref.setTarget(trigger);
		t.setTrigger(ref);
		t.setGuard(guard);
		if (from != null) {
			t.getOrigin().add(from);
			from.getOutgoing().add(t);
		}
		((PetriNet) at.getBehavior()).getTransition().add(t);
		return t;
	}

	public static Transition createTransition(PortDefinition trigger, Expression guard, State from, State to,
			AtomType at) {
		Transition t = createUnclosedTransition(trigger, guard, from, at);
		closeUnclosedTransition(t, to);
		return t;
	}

	/** Makes {@code to} the only destination of {@code t}. */
	public static void closeUnclosedTransition(Transition t, State to) {
		for (State old : t.getDestination())
			old.getIncoming().remove(t);
		t.getDestination().clear();
		t.getDestination().add(to);
		to.getIncoming().add(t);
	}

	// ---- actions ----

	public static OpaqueElement createOpaqueElementFromCCode(String cCode, boolean isHeader) {
		OpaqueElement oe = new OpaqueElementImpl();
		oe.setBody(cCode);
		oe.setIsHeader(isHeader);
		return oe;
	}

	public static OpaqueElement createOpaqueElementFromCCode(String cCode) {
		return createOpaqueElementFromCCode(cCode, false);
	}

	public static CompositeAction createCompositeAction() {
		return new CompositeActionImpl();
	}

	public static CompositeAction createCompositeAction(Action first) {
		CompositeAction ca = createCompositeAction();
		ca.getContent().add(first);
		return ca;
	}

	public static AssignmentAction createAssignmentAction(DataReference lhs, Expression rhs, String op) {
		AssignmentAction a = new AssignmentActionImpl();
		a.setAssignedTarget(lhs);
		a.setAssignedValue(rhs);
		a.setOperator(op);
		return a;
	}

	public static AssignmentAction createAssignmentAction(DataReference lhs, Expression rhs) {
		return createAssignmentAction(lhs, rhs, "=");
	}

	// ---- expressions ----

	public static VariableReference createVariableReference(Variable v) {
		VariableReference r = new VariableReferenceImpl();
		r.setTargetVariable(v);
		return r;
	}

	public static IntegerLiteral createIntegerLiteral(int v) {
		IntegerLiteral l = new IntegerLiteralImpl();
		l.setIValue(v);
		return l;
	}

	/** A literal printed verbatim: callers include quotes themselves. */
	public static StringLiteral createStringLiteral(String text) {
		StringLiteral l = new StringLiteralImpl();
		l.setSValue(text);
		return l;
	}

	public static Expression createRealLiteral(String text) {
		RealLiteralImpl l = new RealLiteralImpl();
		l.setRValue(text);
		return l;
	}

	public static Expression createFunctionCallExpression(String fn, Expression[] args) {
		FunctionCallExpressionImpl f = new FunctionCallExpressionImpl();
		f.setFunctionName(fn);
		if (args != null)
			for (Expression a : args)
				f.getActualData().add(a);
		return f;
	}

	public static UnaryExpression createUnaryExpression(Expression e, String op) {
		UnaryExpression u = new UnaryExpressionImpl();
		u.setOperand(e);
		u.setOperator(op);
		return u;
	}

	public static UnaryExpression createUnaryExpression(Expression e, UnaryOperator op) {
		return createUnaryExpression(e, op.getLiteral());
	}

	public static BinaryExpression createBinaryExpression(Expression l, Expression r, String op) {
		BinaryExpression b = new BinaryExpressionImpl();
		b.setLeftOperand(l);
		b.setRightOperand(r);
		b.setOperator(op);
		return b;
	}

	public static FieldNavigationExpression createFieldNavigationExpression(DataReference base, String field) {
		FieldNavigationExpression f = new FieldNavigationExpressionImpl();
		f.setNavigated(base);
		f.setFieldName(field);
		return f;
	}

	// ---- compound type contents ----

	public static Component createComponentInstance(String name, CompoundType parent, AtomType type) {
		Component c = new ComponentImpl();
		c.setName(name);
		c.setType(type);
		parent.getSubcomponent().add(c);
		return c;
	}

	/** The connector end "port {@code port} of {@code part}". */
	public static InnerPortReference createInnerPortReferenceUnbounded(Port port, PartElement part) {
		PartElementReferenceImpl ref = new PartElementReferenceImpl();
		ref.setTargetPart(part);
		InnerPortReferenceImpl ipr = new InnerPortReferenceImpl();
		ipr.setTargetInstance(ref);
		ipr.setTargetPort(port);
		return ipr;
	}

	/** A connector {@code name} of {@code type} in {@code parent}, with its ends in the order given. */
	public static Connector createConnector(ConnectorType type, CompoundType parent, String name,
			ActualPortParameter[] ends) {
		Connector c = new ConnectorImpl();
		c.setName(name);
		c.setType(type);
		for (ActualPortParameter end : ends)
			c.getActualPort().add(end);
		parent.getConnector().add(c);
		return c;
	}

	/** A priority rule {@code name} in {@code parent}: {@code low} yields to {@code high}. */
	public static void createPriorityRule(String name, Connector low, Connector high, CompoundType parent) {
		PriorityRuleImpl r = new PriorityRuleImpl();
		r.setName(name);
		r.setLow(low);
		r.setHigh(high);
		parent.getPriorityRule().add(r);
	}
}
