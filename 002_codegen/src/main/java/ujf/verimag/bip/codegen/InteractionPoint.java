package ujf.verimag.bip.codegen;

import java.util.ArrayList;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

/**
 * A C function whose calls are interactions of the atom with its environment: a call becomes a
 * transition on the call port, which carries the arguments, followed by one on the return port,
 * which carries the returned value. The BIP elements are created in the given model and atom the
 * first time they are asked for, and found by name afterwards.
 */
public class InteractionPoint {

	private final String returnType;
	private final String name;
	private final String[] paramTypes;

	public InteractionPoint(String returnType, String name, String[] paramTypes) {
		this.returnType = returnType;
		this.name = name;
		this.paramTypes = paramTypes;
	}

	public String getName() {
		return name;
	}

	/**
	 * One atom variable per parameter, in the order of the parameters.
	 */
	public Variable[] getCallVariables(Module model, AtomType atom, String prefix) {
		Variable[] variables = new Variable[paramTypes.length];
		for (int i = 0; i < paramTypes.length; i++)
			variables[i] = getVariable(model, atom, name + "_param" + i, paramTypes[i]);
		return variables;
	}

	/**
	 * The variable that receives the returned value; null for a void function.
	 */
	public Variable getReturnVariable(Module model, AtomType atom, String prefix) {
		if (returnType.equals("void"))
			return null;
		return getVariable(model, atom, name + "_return_data", returnType);
	}

	/**
	 * The exported port "<name>_call", whose type "<prefix>_<name>_call_t" carries the parameters.
	 */
	public PortDefinition getCallPortDefinition(Module model, AtomType atom, String prefix) {
		PortDefinition port = BipUtil.getPortDefinition(atom, name + "_call");
		if (port == null) {
			List<Variable> exposed = new ArrayList<Variable>();
			for (Variable v : getCallVariables(model, atom, prefix))
				exposed.add(v);
			port = BipCreator.createPortDefinitionAndExport(
					getPortType(model, prefix + "_" + name + "_call_t", paramTypes), name + "_call", exposed, atom);
		}
		return port;
	}

	/**
	 * The port "<name>_return", whose type "<prefix>_<name>_return_t" carries the returned value,
	 * or nothing for a void function.
	 */
	public PortDefinition getReturnPortDefinition(Module model, AtomType atom, String prefix) {
		PortDefinition port = BipUtil.getPortDefinition(atom, name + "_return");
		if (port == null) {
			List<Variable> exposed = new ArrayList<Variable>();
			String[] types = new String[0];
			Variable returned = getReturnVariable(model, atom, prefix);
			if (returned != null) {
				exposed.add(returned);
				types = new String[] { returnType };
			}
			port = BipCreator.createPortDefinition(getPortType(model, prefix + "_" + name + "_return_t", types),
					name + "_return", exposed, atom);
		}
		return port;
	}

	private Variable getVariable(Module model, AtomType atom, String varName, String typeName) {
		Variable var = BipUtil.getVariable(atom, varName);
		if (var == null)
			var = BipCreator.createVariable(BipCreator.createDataType(typeName, model), varName, atom, false, false);
		return var;
	}

	private PortType getPortType(Module model, String typeName, String[] dataTypes) {
		PortType type = BipUtil.getPortType(model, typeName);
		if (type == null) {
			List<DataParameter> params = new ArrayList<DataParameter>();
			for (int i = 0; i < dataTypes.length; i++)
				params.add(BipCreator.createDataParameter("d" + i, BipCreator.createDataType(dataTypes[i], model)));
			type = BipCreator.createPortType(typeName, model, params);
		}
		return type;
	}

}
