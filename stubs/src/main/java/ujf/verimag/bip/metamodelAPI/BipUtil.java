// Stand-in for the outside model library: static lookups by exact name (null on a miss) and small helpers.
package ujf.verimag.bip.metamodelAPI;

import java.util.List;
import java.util.function.Function;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;

public final class BipUtil {
	private BipUtil() {
	}

	/** The first element of {@code list} whose name is {@code name}, or null. */
	static <T> T byName(List<T> list, Function<T, String> nameOf, String name) {
		for (T e : list)
			if (e != null && name != null && name.equals(nameOf.apply(e)))
				return e;
		return null;
	}

	/** The type {@code name} of class {@code kind} declared in {@code m}, or null. */
	static <T extends BipType> T bipType(Module m, Class<T> kind, String name) {
		for (BipType t : m.getBipType())
			if (kind.isInstance(t) && name != null && name.equals(t.getName()))
				return kind.cast(t);
		return null;
	}

	public static AtomType getAtomTypeDefinition(String name, Module m) {
		return bipType(m, AtomType.class, name);
	}

	public static ConnectorType getConnectorType(Module m, String name) {
		return bipType(m, ConnectorType.class, name);
	}

	public static PortType getPortType(Module m, String name) {
		return bipType(m, PortType.class, name);
	}

	public static DataType getDataType(String name, Module m) {
		return byName(m.getDataType(), BipUtil::getStringDataType, name);
	}

	/** The C spelling of a data type (the body of its opaque text). */
	public static String getStringDataType(DataType t) {
		return t instanceof OpaqueElement ? ((OpaqueElement) t).getBody() : null;
	}

	public static Component getComponentInstance(CompoundType ct, String instanceName) {
		return byName(ct.getSubcomponent(), Component::getName, instanceName);
	}

	public static Connector getConnectorInstance(CompoundType ct, String name) {
		return byName(ct.getConnector(), Connector::getName, name);
	}

	public static Variable getVariable(AtomType at, String name) {
		return byName(at.getVariable(), Variable::getName, name);
	}

	public static Port getPort(ComponentType t, String portName) {
		return t == null ? null : byName(t.getPort(), Port::getName, portName);
	}

	public static PortDefinition getPortDefinition(AtomType at, String name) {
		return byName(at.getPortDefinition(), PortDefinition::getName, name);
	}

	public static State getState(PetriNet pn, String name) {
		return byName(pn.getState(), State::getName, name);
	}

	/** True when some exported port of {@code at} exports {@code pd}. */
	public static boolean IsExported(PortDefinition pd, AtomType at) {
		for (Port p : at.getPort())
			if (p.getPortDefinition() == pd)
				return true;
		return false;
	}

	public static void addDeclarationToAtom(AtomType at, OpaqueElement oe) {
		at.getDeclaration().add(oe);
	}

	public static void addDeclarationToModule(Module m, OpaqueElement oe) {
		m.getDeclaration().add(oe);
	}
}
