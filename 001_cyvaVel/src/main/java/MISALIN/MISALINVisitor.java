/*
 * Translates the C code of a DOL process, already parsed into the think codegen C model, into a
 * BIP atom. The entry function becomes a Petri-net behaviour of states and transitions. Ordinary
 * statements are folded into transition actions, while declarations, typedefs, enums and helper
 * functions are gathered as C text into header and source strings that createOpaqueHeaders
 * attaches to the atom. DOL_read and DOL_write calls become call and return port transitions, and
 * calls to functions that contain such interactions are inlined under a scope prefix. The address
 * and size variables and the call/return ports must exist (createDOLReadWritePortDefFromProcXml)
 * before the visit reaches a DOL call, and createOpaqueHeaders only sees the text that visiting
 * has already accumulated.
 */
package MISALIN;

import cyvaVel.InPort;
import cyvaVel.OutPort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.common.expr.Assignment;
import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.BasicBlock;
import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CGenerator;
import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.SourceInfo;
import org.objectweb.think.codegen.lang.c.StatementBlock;
import org.objectweb.think.codegen.lang.c.control.Break;
import org.objectweb.think.codegen.lang.c.control.Continue;
import org.objectweb.think.codegen.lang.c.control.DoWhile;
import org.objectweb.think.codegen.lang.c.control.For;
import org.objectweb.think.codegen.lang.c.control.IfElse;
import org.objectweb.think.codegen.lang.c.control.Return;
import org.objectweb.think.codegen.lang.c.control.SwitchCase;
import org.objectweb.think.codegen.lang.c.control.WhileDo;
import org.objectweb.think.codegen.lang.c.expr.ArgumentBlock;
import org.objectweb.think.codegen.lang.c.expr.ArrayInitValue;
import org.objectweb.think.codegen.lang.c.expr.ArrayValue;
import org.objectweb.think.codegen.lang.c.expr.CBinaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.CString;
import org.objectweb.think.codegen.lang.c.expr.CUnaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CVariableExpression;
import org.objectweb.think.codegen.lang.c.expr.Cast;
import org.objectweb.think.codegen.lang.c.expr.CharC;
import org.objectweb.think.codegen.lang.c.expr.Decrement;
import org.objectweb.think.codegen.lang.c.expr.EnumC;
import org.objectweb.think.codegen.lang.c.expr.FieldAssignment;
import org.objectweb.think.codegen.lang.c.expr.FloatC;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.expr.Increment;
import org.objectweb.think.codegen.lang.c.expr.IntC;
import org.objectweb.think.codegen.lang.c.expr.PointerValue;
import org.objectweb.think.codegen.lang.c.expr.ShortC;
import org.objectweb.think.codegen.lang.c.expr.StructInitValue;
import org.objectweb.think.codegen.lang.c.type.ArrayT;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.CTypeDefinition;
import org.objectweb.think.codegen.lang.c.type.CharT;
import org.objectweb.think.codegen.lang.c.type.DoubleT;
import org.objectweb.think.codegen.lang.c.type.EnumT;
import org.objectweb.think.codegen.lang.c.type.EnumTDeclaration;
import org.objectweb.think.codegen.lang.c.type.FloatT;
import org.objectweb.think.codegen.lang.c.type.IntT;
import org.objectweb.think.codegen.lang.c.type.LongT;
import org.objectweb.think.codegen.lang.c.type.PointerT;
import org.objectweb.think.codegen.lang.c.type.ShortT;
import org.objectweb.think.codegen.lang.c.type.StructT;
import org.objectweb.think.codegen.lang.c.type.StructTDeclaration;
import org.objectweb.think.codegen.lang.c.type.StructTPredeclaration;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.type.VoidT;
import org.objectweb.think.codegen.lang.c.var.Array;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.CVariable;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;
import org.objectweb.think.codegen.lang.c.var.Pointer;
import org.objectweb.think.codegen.writer.StringBufferCodeGenWriter;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.codegen.C2BIPUtil;
import ujf.verimag.bip.codegen.C2BIPVisitor;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

/**
 * Builds on C2BIPVisitor. The fields used here but not declared here (model, ct, behav,
 * current_state, current_transition, current_block, scope, contains_interaction, fold_code_block,
 * internal_stepp, returnp, return_data, logger) are inherited from it, so the base class and these
 * overrides share one set of construction state.
 */
public class MISALINVisitor extends C2BIPVisitor
{

	CGenerator tempCGen = new CGenerator(new StringBufferCodeGenWriter());
	
	/**
	 * Library module searched for the port types ProcessInPort, ProcessOutPort and returnPort, and
	 * used as the second place to look for data types; it must be set before any port definitions
	 * are created.
	 */
	protected Module libModel;
	/**
	 * C text of the typedef for the struct named _local_states, captured by visit(TypeDef) and
	 * copied into the header code.
	 */
	private String processLocalStateStructDef;
	/**
	 * Typedef name of the local-state struct. createPredefinedAtomicVariables uses it as a data
	 * type name, so that method must run after the typedef has been visited.
	 */
	private String processLocalStateStructTypeDefName;
	/**
	 * Initialisation code for declarations visited while no transition exists yet. Each new piece
	 * is put in front of the older ones, so for globals a then b the text reads b's initialisation
	 * first and a's second.
	 */
	protected String processInitialBlockCode = "";
	protected String processLocalStateInstanceName = "_state_";
	protected String processInstanceName = "_process_";
	/**
	 * The three strings below collect C text. Type definitions, struct definitions and enum
	 * #defines go into the header text; prototypes and struct variable typedefs go into the
	 * function header text; helper function bodies go into the source text. Each starts as a
	 * newline so that appends never join onto an empty start.
	 */
	protected String opaqueHeaderCCode = "\n";
	protected String opaqueFuncHeaderDeclaration = "\n";
	protected String opaqueSourceCCode = "\n";
	/**
	 * Set to true in visit(FunctionCall) whenever a createPort call is seen.
	 */
	protected boolean createPortMacroInvoked = false;
	
	/**
	 * Process description whose input and output port lists decide which call ports are created
	 * and which ports a DOL call with a variable port can reach.
	 */
	protected cyvaVel.Process dolProcess;
	/**
	 * Second arguments of the visited createPort calls. The list is created on the first ordinary
	 * function call that visit(FunctionCall) handles, and existsIn walks it when matching port
	 * names.
	 */
	protected List<String> createPortMacroBaseName = null;
	/**
	 * Maps a parameter of an inlined function to the Cast of the pointer argument passed to it, so
	 * DOL calls in the body can resolve their port.
	 */
	protected Map<CVariable, CExpression> varConstValueMap = new HashMap<>();

	
	public void setLibModel(Module libModel) {
		this.libModel = libModel;
	}
	
	public void setDolProcess(cyvaVel.Process proc){
		dolProcess = proc;
	}
	
	/**
	 * Starts a new BIP system module named systemName and creates in it an atom type named
	 * topCompName, built on the inherited behaviour field.
	 */
	public MISALINVisitor(String entryFunctionName, String topCompName,
			String systemName) {
		super(entryFunctionName, topCompName, systemName);
		model = BipCreator.createSystem(systemName);
		ct = BipCreator.createAtomType(behav, topCompName, model);
	}

	/**
	 * Reuses an existing module; creating the atom and behaviour is left to the superclass
	 * constructor, which is called with false.
	 */
	public MISALINVisitor(String entryFunctionName, String topCompName,
			Module bipModule) {
		super(entryFunctionName, topCompName, bipModule, false);
	}

	/**
	 * Attaches the visitor to a module, atom and behaviour that already exist, so several
	 * processes can be translated into prepared atoms; fold selects the base class's code-folding
	 * mode.
	 */
	public MISALINVisitor(String entryFunctionName, Module bipModule, AtomType atom,
			PetriNet behavior, boolean fold) {
		super(fold);
		this.entryFunction = entryFunctionName;
		model = bipModule;
		ct = atom;
		behav = behavior;
	}
	
	public AtomType getAtom() {
		return this.ct;
	}
	
	public String getProcessLocalStateInstanceName() {
		return processLocalStateInstanceName;
	}
	
	public String getProcessInstanceName() {
		return processInstanceName;
	}

	/**
	 * Turns the accumulated strings into two opaque elements on the atom. The header element joins
	 * the header text and the prototypes, and is created with flag true; the source element holds
	 * the helper function bodies and uses false. Call this after visiting, since later appends are
	 * not picked up.
	 */
	protected void createOpaqueHeaders() {
		OpaqueElement header_oe = BipCreator.createOpaqueElementFromCCode(
				(opaqueHeaderCCode + "\n" + opaqueFuncHeaderDeclaration),true);
		BipUtil.addDeclarationToAtom(ct, header_oe);
		OpaqueElement source_oe = BipCreator.createOpaqueElementFromCCode(
				opaqueSourceCCode,false);
		BipUtil.addDeclarationToAtom(ct, source_oe);
	}

	/**
	 * Declares the two atom variables through which the generated code reaches the process: one of
	 * type DOLProcess and one of the local-state typedef type. The second name is null until
	 * visit(TypeDef) has seen the _local_states struct.
	 */
	protected void createPredefinedAtomicVariables()
	{
		DataType dt = BipCreator.createDataType("DOLProcess", model);
		BipCreator.createVariable(dt, processInstanceName, ct, false, false);
		
		dt = BipCreator.createDataType(processLocalStateStructTypeDefName, model);
		BipCreator.createVariable(dt, processLocalStateInstanceName, ct, false, false);
	}

	/**
	 * Adds a prototype for a helper function to the function header text. Functions ending in
	 * _init or _fire are skipped. The static and extern specifiers are removed from the definition
	 * for good, not just for the printout.
	 */
	protected void createFunctionDefinitionOpaqueFuncHeaderDeclaration(FunctionDefinition<?> s)
	{
		if (s.getName().endsWith("_init") || s.getName().endsWith("_fire")) return;
		s.getStorageSpecifiers().remove("static");
		s.getStorageSpecifiers().remove("extern");
		
		// The body is detached while the code is generated, so only the signature is printed, and
		// it is reattached afterwards; the definition therefore ends up unchanged apart from its
		// specifiers.
		FunctionBlock fb = s.getFuncBlock(false);
		s.setFuncBlock(null);
		
		String fnDefStr = generateCodeFromCodegen(s);
		// Duplicates are avoided by a substring check against the whole prototype text, so a
		// signature already present, even inside a longer entry, is not added again.
		if (!opaqueFuncHeaderDeclaration.contains(fnDefStr))
			opaqueFuncHeaderDeclaration += fnDefStr + ";\n";
		
		s.setFuncBlock(fb);
	}
	
	/**
	 * Adds the full definition of a helper function to the source text, qualified with the atom
	 * name. For an atom P and a function f, the code is generated for the name P::f; if the return
	 * type is a typedef, the text also gets a P:: prefix. The name is restored afterwards, but the
	 * removal of static is permanent.
	 */
	protected void createFunctionDefinitionOpaqueSourceCode(FunctionDefinition<?> s)
	{
		if (s.getName().endsWith("_init") || s.getName().endsWith("_fire")) return;
		s.getStorageSpecifiers().remove("static");
		String funcName = s.getName();
		s.setName(this.ct.getName()+"::"+s.getName());
		CTypeDefinition ctypeDef = s.getType().getReturnType().getDeclaration();
		String returnTypePrefix = "";
		if(ctypeDef instanceof TypeDef) {
			returnTypePrefix += this.ct.getName()+"::";
		}
		String fnDefStr = generateCodeFromCodegen(s);
		// The duplicate check compares the text without the return-type prefix, while the stored
		// entry carries that prefix followed by ";\n".
		if (!opaqueSourceCCode.contains(fnDefStr))
			opaqueSourceCCode += returnTypePrefix 
			+ fnDefStr + ";\n";
		
		s.setName(funcName);
		
	}
	
	/**
	 * True only for a statement with source information whose file name ends in .h; a statement
	 * without source information counts as not from a header.
	 */
	protected static boolean isStmtInHeaderFile(Statement s)
	{
		SourceInfo srcInfo = s.getSourceInfo();
		if(srcInfo == null)
			return false;
		String fileName = srcInfo.fileName;
		if(fileName.endsWith(".h"))
			return true;
		else
			return false;
	}
	
	/**
	 * True only when the recorded file name starts with the relative prefix src/.
	 * visit(AbstractBlock) uses it to skip everything else, and statements with no source
	 * information are skipped too.
	 */
	protected static boolean isStmtInSrc(Statement s)
	{
		SourceInfo srcInfo = s.getSourceInfo();
		if(srcInfo == null)
			return false;
		String fileName = srcInfo.fileName;
		if (fileName.startsWith("src/"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the atom variable with this name, creating it only if it is missing. The type is
	 * looked up in the system module first, then in the library module, and is created in the
	 * system module if neither has it. An existing variable is returned whatever its type.
	 */
	public Variable generateDOLReadWriteCallParameterVariableDeclaration(String varName, String typeName) {
		Variable var = BipUtil.getVariable(ct, varName);
		if (var == null) {				
			DataType dataT = BipUtil.getDataType(typeName, this.model);
			if (dataT == null)
				dataT = BipUtil.getDataType(typeName, this.libModel);
			if (dataT == null)
				dataT = BipCreator.createDataType(typeName, this.model);
			
			var = BipCreator.createVariable(dataT, varName, ct, false, false);			
		}
		return var;
	}
	
	/**
	 * Creates and exports a call port named portName followed by _call, bound to the size and
	 * address variables in that order. The port type is ProcessOutPort for DOL_write and
	 * ProcessInPort for DOL_read; any other call name leaves the type null. Both variables must
	 * have been created beforehand.
	 */
	public void generateDOLReadWriteCallPortDefinition(String fCallName, String portName) {
		PortType callPortType = null;
		
		if (fCallName.equals("DOL_write"))
			callPortType = BipUtil.getPortType(this.libModel, "ProcessOutPort");
		else if (fCallName.equals("DOL_read")) {
			callPortType = BipUtil.getPortType(this.libModel, "ProcessInPort");
		}
		
		List<Variable> portParams = new ArrayList<Variable>();
		
		Variable sizeVar = BipUtil.getVariable(ct, "size");
		portParams.add(sizeVar);
		Variable addressVar = BipUtil.getVariable(ct, "address");
		portParams.add(addressVar);
		
		BipCreator.createPortDefinitionAndExport(callPortType, portName+"_call", portParams, ct);
	}
	
	/**
	 * One return port per call kind, such as DOL_read_return, is shared by all ports of that
	 * direction; unlike the call ports it is not exported.
	 */
	public void generateDOLReadWriteReturnPortDefinition(String fCallName) {
		PortType returnPortType = BipUtil.getPortType(this.libModel, "returnPort");
		BipCreator.createPortDefinition(returnPortType, fCallName+"_return", ct);
	}

	/**
	 * Recognises the process local state: true only when the typedef's declared type is a struct
	 * whose user name is _local_states.
	 */
	private boolean IsLocalStateTypeDef(TypeDef<?> typeDef)
	{
		CVariableDeclaration<?> varDecl = typeDef.getVariableDeclaration();
		CType varType = varDecl.getType();
		if (varType instanceof StructT) {
			String structName = ((StructT)varType).getDeclaration().getUserName();
			if (structName.equals("_local_states"))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Creates address (voidPtr) and size (int) first, because every call port binds them. Then
	 * each input port in1 gives DOL_read_in1_call and each output port out1 gives
	 * DOL_write_out1_call. A return port is added only for a direction that has at least one port.
	 */
	public void createDOLReadWritePortDefFromProcXml() 
	{
		//create variable for read/write parameters
		generateDOLReadWriteCallParameterVariableDeclaration("address", "voidPtr");
		generateDOLReadWriteCallParameterVariableDeclaration("size", "int");
		
		//create call port definitions for the input ports of the process
		List<InPort> inputs = dolProcess.getInputs();
		for(InPort in : inputs) {
			String portName = "DOL_read_"+in.getName();
			generateDOLReadWriteCallPortDefinition("DOL_read", portName);
		}
		//create a return port definition
		if (inputs.size() != 0) 
			generateDOLReadWriteReturnPortDefinition("DOL_read");
		
		//create port definitions for outports
		List<OutPort> outputs = dolProcess.getOutputs();
		for(OutPort out : outputs) {
			String portName = "DOL_write_"+out.getName();
			generateDOLReadWriteCallPortDefinition("DOL_write", portName);
		}
		//create a return port definition for DOL_write
		if (outputs.size() != 0)
			generateDOLReadWriteReturnPortDefinition("DOL_write");
	}
	
	/**
	 * Serves a DOL call whose port is chosen at run time. Every process port whose name contains
	 * one of the createPort base names adds its call port to pdList and the guard
	 * !strcmp(stringVar, "name") to guardList, at the same index. The guard holds when the runtime
	 * string equals that port name. Inputs in_0 and in_1 with the base name in give two entries;
	 * any type other than DOL_read or DOL_write adds nothing.
	 */
	protected void getPortDefinitionsAndGuardsFromCreatePortMacro(String type, Variable stringVar, 
			List<PortDefinition> pdList, List<Expression> guardList) {
		if (type.equals("DOL_read")) {
			for(InPort in : dolProcess.getInputs()) {
				String inPortName = in.getName();
				if (existsIn(inPortName, createPortMacroBaseName) != null) {
					PortDefinition pd = BipUtil.getPortDefinition(ct, type+"_"+inPortName+"_call");
					assert pd != null : "ERROR :: unforseen case";
					pdList.add(pd);
					Expression var = BipCreator.createVariableReference(stringVar);
					Expression strLiteral = BipCreator.createStringLiteral("\""+inPortName+"\"");
					Expression data[] = new Expression[2];
					data[0] = var; data[1] = strLiteral;
					Expression strcmpFn = BipCreator.createFunctionCallExpression("strcmp", data);
					Expression guard = BipCreator.createUnaryExpression(strcmpFn, "!");
					guardList.add(guard);
				}
			}
		} else if (type.equals("DOL_write")) {
			for(OutPort out : dolProcess.getOutputs()) {
				String outPortName = out.getName();
				if (existsIn(outPortName, createPortMacroBaseName) != null) {
					PortDefinition pd = BipUtil.getPortDefinition(ct, type+"_"+outPortName+"_call");
					assert pd != null : "ERROR :: unforseen case";
					pdList.add(pd);
					Expression var = BipCreator.createVariableReference(stringVar);
					Expression strLiteral = BipCreator.createStringLiteral("\""+outPortName+"\"");
					Expression data[] = new Expression[2];
					data[0] = var; data[1] = strLiteral;
					Expression strcmpFn = BipCreator.createFunctionCallExpression("strcmp", data);
					Expression guard = BipCreator.createUnaryExpression(strcmpFn, "!");
					guardList.add(guard);
				}
			}
		}
	}
	
	/**
	 * Returns the first list entry that occurs as a substring of str, or null if none does. For
	 * example, str in_1 with the list [out, in] returns in.
	 */
	private String existsIn(String str, List<String> strList) {
		for(String s : strList) 
			if(str.contains(s))
				return s;
		return null;
	}
	
	/**
	 * Decides whether a DOL call's port argument is a runtime value. The argument is expected to
	 * be a PointerValue over a Pointer whose container is a Cast. An array variable such as a char
	 * buffer holding the name gives true; an integer or string literal gives false; any other
	 * expression is logged and also gives false.
	 */
	protected boolean isDOLReadWriteWithVarPort(org.objectweb.think.codegen.lang.c.expr.CExpression<?> arg) {
		boolean isVarPort = false;
		CExpression<?> portArgExpr = null;
		PointerValue<?> portArg = (PointerValue<?>)arg;
		Pointer<?> ptr = (Pointer<?>)portArg.getVar();
		Cast<?> cast = (Cast<?>)ptr.getVariableContainer();

		if(cast != null) {
			portArgExpr = cast.getExpression();
		}
		else {
			// A pointer with no Cast is a parameter of an inlined function; its value is the
			// expression of the Cast stored in varConstValueMap.
			portArgExpr = ((Cast<?>)varConstValueMap.get(ptr)).getExpression();
		}
		if (portArgExpr instanceof ArrayValue<?>) {
			isVarPort = true;
		} else if (portArgExpr instanceof IntC) {
			isVarPort = false;
		} else if (portArgExpr instanceof CString) {
			isVarPort = false;
		} else {
			logger.log(Level.INFO, "Unhandled port reference in DOL Read/Write call");
		}

		return isVarPort;
	}

	/**
	 * Resolves the callee to its definition, following a predeclaration to its main declaration.
	 * The callee expression must be a plain variable expression, so calls through a pointer
	 * expression fail the cast.
	 */
	protected org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> getFnDefFromFnCall(org.objectweb.think.codegen.lang.c.expr.FunctionCall<?> fnCall)
	{
		CVariableExpression<?> fn = (CVariableExpression<?>)fnCall.getFunction();
		CVariableDeclaration<?> fnDef = fn.getVar().getDeclaration();
		if(fnDef.isPredeclaration())
			fnDef = fnDef.getMainDeclaration();
		
		return (org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?>)fnDef;
	}

	protected boolean fnCallContainsInteractionPoint(org.objectweb.think.codegen.lang.c.expr.FunctionCall<?> fnCall)
	{
		org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fnDef = getFnDefFromFnCall(fnCall);
		
		return fnDefContainsInteractionPoint(fnDef);
	}

	/**
	 * A definition already recorded in contains_interaction answers true straight away. A
	 * definition with no body prints a warning and counts as having no interaction; otherwise its
	 * body is scanned.
	 */
	protected boolean fnDefContainsInteractionPoint(org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fnDef)
	{
		if(contains_interaction.containsKey(fnDef))
			return true;
		
		FunctionBlock fb = fnDef.getFuncBlock(false);
		
		if (fb == null)
		{
			System.out.println("[WARNING] definition of routine "+fnDef.getName()+" not found");
			return false;
		}
		
		return stmtBlockContainsInteractionPoint(fb);
	}

	/**
	 * True when the definition has a main declaration.
	 */
	protected boolean fnBodyDefined(org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fnDef)
	{
		if(fnDef.getMainDeclaration() != null)  // if the body is defined
			return true;
		else
			return false;
	}
	
	
	/**
	 * True when the definition has no body; visit(AbstractBlock) treats it as a prototype.
	 */
	protected boolean fnForwardDeclaration(org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fnDef)
	{
		if(fnDef.getFuncBlock(false) == null) // if the function implementation is missing 
			return true;
		else
			return false;
	}

	/**
	 * Checks the statements in order and stops at the first one that contains an interaction
	 * point; an empty block gives false.
	 */
	protected boolean stmtBlockContainsInteractionPoint(AbstractBlock<?> block)
	{
		boolean contains = false;
		int size = block.size();
		int i = 0;
		
		while(!contains && i < size)
		{
			Statement s = block.get(i);
			contains = stmtContainsInteractionPoint(s);
			i++;
		}
		
		return contains;
	}


	/**
	 * Looks through an if (its first branch and its else block) and through loop bodies, and
	 * follows calls into the called function's definition, so an interaction several calls deep is
	 * still found. Other statements count only if they are recorded in the precomputed
	 * contains_interaction map.
	 */
	protected boolean stmtContainsInteractionPoint(Statement s)
	{
		boolean contains = false;
		
		if (s instanceof IfElse)
		{
			CBlock ifBlock = ((IfElse.IfBlock)((IfElse)s).getBlocks().get(0)).block;
			CBlock elseBlock = ((IfElse)s).getElseBlock();
			
			contains = stmtBlockContainsInteractionPoint(ifBlock);
			
			if(!contains)
				contains = stmtBlockContainsInteractionPoint(elseBlock);
				
		}
		else if (s instanceof For)
		{
			For f = (For)s;

			contains = stmtBlockContainsInteractionPoint(f);
		}
		else if (s instanceof WhileDo)
		{
			WhileDo wd = (WhileDo)s;

			contains = stmtBlockContainsInteractionPoint(wd);
		}
		else if (s instanceof DoWhile)
		{
			DoWhile dw = (DoWhile)s;

			contains = stmtBlockContainsInteractionPoint(dw);		

		}
		else if (s instanceof org.objectweb.think.codegen.lang.c.expr.FunctionCall)
		{
			contains = fnCallContainsInteractionPoint((org.objectweb.think.codegen.lang.c.expr.FunctionCall<?>)s);
		}
		else
		{
			contains = contains_interaction.containsKey(s);
		}
		
		return contains;
	}

	/**
	 * Inlines a callee that contains interaction points into the behaviour, instead of leaving it
	 * as opaque C. The caller has already pushed the callee's name onto scope, so the parameters
	 * declared here receive the scoped prefix. Pending statements are flushed first so they
	 * execute before the argument assignments, and the return lists are reset so the callee's
	 * returns join at its own end state.
	 */
	protected void expandFunctionCall(org.objectweb.think.codegen.lang.c.expr.FunctionCall<?> fnCall)
	{
		this.initializeReturnLists();
		org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fnDef = getFnDefFromFnCall(fnCall);
		purgeCurrentBlockToCurrentTransition(true);
		
		current_transition = BipCreator.createUnclosedTransition(internal_stepp, null, current_state, ct);
		
		for(CVariableDeclaration<?> var : fnDef.getType().getParameters())
			visit(var);
		
		ArgumentBlock argBlock = fnCall.getArguments();
		int argIndex = 0;
		String argAssignString = "";
		// Arguments are matched to parameters by position, so the call must supply at least as
		// many arguments as there are parameters. A scalar parameter gets a plain assignment; an
		// array parameter is filled with memcpy over the size of the scoped copy.
		for(CVariableDeclaration<?> var : fnDef.getType().getParameters())
		{
			CExpression<?> arg = argBlock.get(argIndex++);

			CVariable cvar = ((CBasicVariableDeclaration<?>)var).getVar();

			if(!(cvar instanceof  Array<?>))  // if the type of the variable is not array
				argAssignString += getScopeName() + cvar.getLocalName() + " = " + this.generateCodeFromCodegen(arg) + ";\n";
			else
				argAssignString += "memcpy( "+ getScopeName()+cvar.getLocalName() + ", " + this.generateCodeFromCodegen(arg) + ", " + "sizeof(" + getScopeName()+cvar.getLocalName()+")" + ");"; 
			
			// The pointer argument's Cast is remembered per parameter so that a DOL call inside
			// the body can still resolve its port; it is stored even when null.
			if (arg instanceof PointerValue<?>) {
				PointerValue<?> pArg = (PointerValue<?>)arg;
				Pointer<?> ptr = (Pointer<?>)pArg.getVar();
				Cast<?> cast = (Cast<?>)ptr.getVariableContainer();
				varConstValueMap.put(cvar, cast);
			}
		}
		
		// All argument assignments travel as one opaque C action on the transition that enters the
		// callee.
		OpaqueElement argAssignAction = BipCreator.createOpaqueElementFromCCode(argAssignString);
		this.addActionToCurrentTransition(argAssignAction);
		
		FunctionBlock fb = fnDef.getFuncBlock(false);
		
		// After the body has been visited, its pending statements are flushed, every recorded
		// return is joined into the current state, and a new open internal-step transition
		// continues the caller's code.
		fb.accept(this);
		purgeCurrentBlockToCurrentTransition(true);
		super.connectReturnTransitions(current_state);
		current_transition = BipCreator.createUnclosedTransition(internal_stepp, null, current_state, ct);
	}
	
	/**
	 * Joins specifiers in reverse list order, separated by spaces. For example, [int, unsigned]
	 * gives unsigned int, and an empty list gives null.
	 */
	private String getSpecifiers(List<String> specArray) {
		assert specArray != null;
		String specStr = null;
		for(int i=specArray.size()-1; i>=0; i--) {
			String spec = specArray.get(i);
			if(specStr == null)
				specStr = spec;
			else
				specStr += " " + spec;
		}
		return specStr;
	}
	
	/**
	 * The typeName argument is ignored and replaced by the joined specifiers. The header receives
	 * "typedef" plus those specifiers without a terminating semicolon, and the caller must append
	 * the returned name and ";". With next index 3, unsigned int gives unsigned_int3.
	 */
	private String setTypeSpecifiersName(List<String> specArray, String typeName) {
		typeName = getSpecifiers(specArray);
		opaqueHeaderCCode += "typedef " + typeName;
		typeName = typeName.replace(" ", "_");
		
		typeName = typeName + this.getNextVariableDeclIndex();
		return typeName;
	}
	
	/**
	 * Builds a typedef for a pointer type, recursing once per pointer level. Each level puts
	 * another * in front of ptrStr and adds _Ptr to suffix. For int**, the inner call emits
	 * "typedef int** int_Ptr_Ptr3;" (taking 3 as the next index) and returns int_Ptr_Ptr3 as the
	 * type name.
	 */
	private String createPointerTypeDefName(PointerT<?> pType, String ptrStr, String suffix, String arraySuffix, boolean isPointerToArray) {
		CType refType = pType.getReferencedType();
		
		String typeName = null;
		String typedefName = null;
		String pointer2ArraySuffix = "";
		
		// When the pointer target is an array, the stars are put in parentheses so the typedef
		// declares a pointer to an array rather than an array of pointers.
		if(isPointerToArray) {
			ptrStr = "(" + ptrStr;
			pointer2ArraySuffix += ")";
		}
		ptrStr = "*" + ptrStr;
		suffix += "_Ptr";
		
		if(refType instanceof PointerT) {
			typedefName = createPointerTypeDefName((PointerT<?>)refType, ptrStr, suffix, arraySuffix, isPointerToArray);
		}
		else if(refType instanceof ArrayT) {
			// A pointer to an array is emitted by the array builder with the stars as its prefix.
			// For int (*)[4], ptrStr * becomes (* inside that builder, giving "typedef int(*
			// int3)[4];".
			typedefName = createArrayTypeDefName((ArrayT<?>)refType, "", "", ptrStr, true);
		}
		else if(refType instanceof StructT) {
			typeName = ((StructT)refType).getAliasName();
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typeName = typeName.replace("struct ", "");
			
			typedefName = typeName + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else if(refType instanceof CharT) {
			CharT charType = (CharT)refType;
			List<String> specArray = charType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = charType.getTypeDefinition().getName();
			}
			else {
				// The qualifiers are appended to the type's own specifier list, which changes that
				// list in the model as well as the emitted text.
				specArray.addAll(charType.getQualifiers());
				typeName = getSpecifiers(specArray);
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typedefName = typeName.replace(" ", "_") + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else if(refType instanceof IntT || refType instanceof LongT) {
			BasicType<?> intType = (BasicType<?>)refType;
			List<String> specArray = intType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = intType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(intType.getQualifiers());
				typeName = getSpecifiers(specArray);
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typedefName = typeName.replace(" ", "_") + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else if(refType instanceof ShortT) {
			ShortT shortType = (ShortT)refType;
			List<String> specArray = shortType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = shortType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(shortType.getQualifiers());
				typeName = getSpecifiers(specArray);
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typedefName = typeName.replace(" ", "_") + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else if(refType instanceof FloatT || refType instanceof DoubleT) {
			BasicType<?> floatType = (BasicType<?>)refType;
			List<String> specArray = floatType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = floatType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(floatType.getQualifiers());
				typeName = getSpecifiers(specArray);
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typedefName = typeName.replace(" ", "_") + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else if(refType instanceof VoidT) {
			VoidT voidType = (VoidT)refType;
			List<String> specArray = voidType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = voidType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(voidType.getQualifiers());
				typeName = getSpecifiers(specArray);
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrStr + " ";
			typedefName = typeName.replace(" ", "_") + suffix + this.getNextVariableDeclIndex();
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arraySuffix + ";\n";
		}
		else
			assert false : "Unhandled pointer type declaration";
		
		return typedefName;
	}
	
	/**
	 * Builds a typedef for an array type. The size comes from an integer literal, or from
	 * generated code for a binary expression. Each nested level appends its size after the outer
	 * ones, so an outer size 2 with inner elements of size 3 produces "typedef int int3[2][3];".
	 * Unlike the pointer builder, the index comes before suffix in the name.
	 */
	private String createArrayTypeDefName(ArrayT<?> aType, String arrayStr, String suffix, String ptrSuffix, boolean isPointerToArray) {
		String arraySize = null;
		if(aType.getSizeExpr() instanceof IntC) {
			IntC arraySizeExpr = (IntC)aType.getSizeExpr();
			arraySize = arraySizeExpr.getVal();
		}
		else if(aType.getSizeExpr() instanceof CBinaryExpression<?>) {
			arraySize = generateCodeFromCodegen(aType.getSizeExpr());
		}
		else {
			assert false : "Unhandled array size expression";
		}
		
		Object elementType = aType.getElementType();
		String typeName = null;
		String typedefName = null;
		String pointer2ArraySuffix = "";
		
		arrayStr += "[" + arraySize + "]";
		
		if(elementType instanceof ArrayT) {
			typedefName = createArrayTypeDefName((ArrayT<?>)elementType, arrayStr, suffix, ptrSuffix, isPointerToArray);
		}
		else if(elementType instanceof PointerT) {
			// For an array of pointers, the collected dimensions become the pointer builder's
			// array suffix. For char* a[4], this gives "typedef char* char_Ptr3[4];".
			typedefName = createPointerTypeDefName((PointerT<?>)elementType, ptrSuffix, suffix, arrayStr, isPointerToArray);
		}
		else if(elementType instanceof StructT) {
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			typeName = ((StructT)elementType).getAliasName();
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typeName = typeName.replace("struct ", "");
			
			
			typedefName = typeName + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof CharT) {
			CharT charType = (CharT)elementType;
			List<String> specArray = charType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = charType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(charType.getQualifiers());
				// const is removed from the element specifiers before the typedef is written, so
				// the typedef and the variables declared with it are not const.
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
				
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof IntT) {
			IntT intType = (IntT)elementType;
			List<String> specArray = intType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = intType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(intType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof DoubleT) {
			DoubleT doubleType = (DoubleT)elementType;
			List<String> specArray = doubleType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = doubleType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(doubleType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof ShortT) {
			ShortT shortType = (ShortT)elementType;
			List<String> specArray = shortType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = shortType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(shortType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof FloatT) {
			FloatT floatType = (FloatT)elementType;
			List<String> specArray = floatType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = floatType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(floatType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof VoidT) {
			VoidT voidType = (VoidT)elementType;
			List<String> specArray = voidType.getSpecifiers();
			if(specArray.isEmpty()) {
				typeName = voidType.getTypeDefinition().getName();
			}
			else {
				specArray.addAll(voidType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray);
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else if(elementType instanceof LongT) {
			LongT longType = (LongT)elementType;
			List<String> specArray = longType.getSpecifiers();
			if(specArray.isEmpty()) {
				// A long element is written as long int, so the typedef name reads, for example,
				// long_int3.
				typeName = longType.getTypeDefinition().getName() + " int";
			}
			else {
				specArray.addAll(longType.getQualifiers());
				specArray.remove("const");
				typeName = getSpecifiers(specArray) + " int";
			}
			
			if(isPointerToArray) {
				ptrSuffix = "(" + ptrSuffix;
				pointer2ArraySuffix += ")";
			}
			
			opaqueHeaderCCode += "typedef " + typeName + ptrSuffix + " ";
			
			typedefName = typeName.replace(" ", "_") + this.getNextVariableDeclIndex() + suffix;
			
			opaqueHeaderCCode += typedefName + pointer2ArraySuffix + arrayStr + ";\n";
		}
		else
			assert false : "Unhandled pointer type declaration";
		
		return typedefName;
	}
	
	/**
	 * Flattens an array initializer into one assignment per element, following nested initializers
	 * recursively. For a variable a with {{1,2},{3}}, this yields a[0][0] = 1; a[0][1] = 2;
	 * a[1][0] = 3; on separate lines.
	 */
	private String createArrayTypeInitialization(ArrayInitValue arInitValue, String varName, String suffix) {
		String initialization = "";

		for (int i = 0; i < arInitValue.size(); i++) {
			Object arrayElement = arInitValue.get(i);
			String currentSuffix = "[" + i + "]";
			String val = null;
			if (arrayElement instanceof ArrayInitValue) {
				initialization += createArrayTypeInitialization((ArrayInitValue) arrayElement, varName, suffix + currentSuffix);
			}
			else if (arrayElement instanceof CVariableExpression<?>) {
				CVariableExpression cvexp = (CVariableExpression)arInitValue.get(i);
				VariableContainer vc = cvexp.getVar().getVariableContainer();
				Cast cast = (Cast) vc;
				CExpression cex = cast.getExpression();
				if (cex instanceof IntC) {
					IntC ic = (IntC) cex;
					val = ic.getVal();
				}
				else if (cex instanceof CharC) {
					CharC ic = (CharC) cex;
					val = ic.getVal();
				}
				else if (cex instanceof ShortC) {
					ShortC ic = (ShortC) cex;
					val = ic.getVal();
				}
				else if (cex instanceof CUnaryExpression<?>) {
					CUnaryExpression ic = (CUnaryExpression) cex;
					Object o = ic.getOperand();
					assert o instanceof IntC : "Unhandled case";
					IntC intC = (IntC) o;
					val = ic.getOperator() + intC.getVal();
				}
				else {
					assert false : "Unhandled case";
				}
				initialization += varName + suffix + currentSuffix + " = " + val + ";\n";
			} else if (arrayElement instanceof StructInitValue) {
				StructInitValue strInitValue = (StructInitValue)arInitValue.get(i);
				Iterator<FieldAssignment> iterFields = strInitValue.iterator();
				while (iterFields.hasNext())
					initialization += varName + suffix  + currentSuffix + iterFields.next() + ";\n";
			}
			else if(arrayElement instanceof IntC) {
				IntC ic = (IntC)arrayElement;
				val = ic.getVal();
				initialization += varName + suffix + currentSuffix + " = " + val + ";\n";
			}
			else if(arrayElement instanceof CharC) {
				CharC ic = (CharC)arrayElement;
				val = ic.getVal();
				initialization += varName + suffix + currentSuffix + " = " + val + ";\n";
			}
			else if(arrayElement instanceof FloatC) {
				FloatC ic = (FloatC)arrayElement;
				val = ic.getVal();
				initialization += varName + suffix + currentSuffix + " = " + val + ";\n";
			}
			else if(arrayElement instanceof CUnaryExpression<?>) {
				CUnaryExpression ic = (CUnaryExpression)arrayElement;
				Object o = ic.getOperand();
				assert o instanceof IntC || o instanceof FloatC : "Unhandled case";
				if(o instanceof IntC) {
					IntC intC = (IntC)o;
					val = ic.getOperator() + intC.getVal();
				}
				else if(o instanceof FloatC) {
					FloatC floatC = (FloatC)o;
					val = ic.getOperator() + floatC.getVal();
				}
				initialization += varName + suffix + currentSuffix + " = " + val + ";\n";
			}
			else
				assert false : "Unhandled case";
		}

		return initialization;
	}
	
	/**
	 * Emits an enum as one #define per constant, numbered consecutively from the last constant
	 * given a value, or from 0 when there is none. For example, enum {A=3,B,C=7,D} gives A 3, B 4,
	 * C 7 and D 8.
	 */
	private void createEnumDefineStatements(EnumT enumType) {
		String enumValues[] = enumType.getValues();
		
		// The first constant alone decides whether the values are emitted as numbers or as
		// character literals. With a char initializer, the start value is the code of the second
		// character of the literal text, the one right after the opening quote.
		EnumC enC = enumType.getValue(enumValues[0]);
		CExpression<?> cExp = enC.getValue();
		assert cExp == null || cExp instanceof IntC || cExp instanceof CVariableExpression<?> : "invalid enum value initialization";
		int initValue = 0;
		if (cExp instanceof IntC) {
			String valStr = ((IntC)cExp).getVal();
			initValue = Integer.parseInt(valStr);
		}
		else if (cExp instanceof CVariableExpression<?>) {
			CVariableExpression<?> cVarExp = (CVariableExpression)cExp;
			Cast<?> vc = (Cast)cVarExp.getVar().getVariableContainer();
			cExp = vc.getExpression();
			assert cExp instanceof CharC : "invalid enum value initialization";
			String valStr = ((CharC)cExp).getVal();
			char[] s = valStr.toCharArray();
			initValue = (int)s[1];
		}
				
		
		for(int i=0; i < enumValues.length; i++) {
			CExpression<?> valExp = enumType.getValue(enumValues[i]).getValue();
			// An explicit value resets the base so that i plus initValue equals that value. For
			// C=7 at index 2, initValue becomes 5, and D at index 3 then gets 8.
			if (valExp instanceof IntC)
				initValue = Integer.parseInt(((IntC)valExp).getVal()) - i;
			if(cExp instanceof IntC || cExp == null)
				opaqueHeaderCCode += "#define " + enumValues[i] + " " + (i+initValue) + "\n";
			else if (cExp instanceof CharC) {
				char c = (char)(i+initValue);
				opaqueHeaderCCode += "#define " + enumValues[i] + " " + "'" + c + "'" + "\n";
			}
		}
	}
 
	/**
	 * A statement block is handled by the AbstractBlock overload below.
	 */
	public void visit(StatementBlock b)
	{
		visit((BasicBlock) b);
	}
	
	/**
	 * Dispatches each statement of a block to its handler. The loop stops entirely at the first
	 * statement that is not a CStatement, and it skips statements not recorded under src/.
	 * Function definitions are routed here rather than visited directly, so that only the entry
	 * function becomes behaviour and the other functions become opaque code or are left for
	 * inlining.
	 */
	public void visit(AbstractBlock<?> b)
	{
		int size = b.size();
		
		for(int i=0; i < size; i++)
		{
			Statement s = b.get(i);
			
			if(!(s instanceof CStatement))
				return;
			
			
			if(!isStmtInSrc(s))  // skip statements that are not in the src/ directory
				continue;
			
			if (s instanceof org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?>) 
			{
				org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> fd = (org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?>)s;
				if(fd.getName().equals(entryFunction)) 
				{
					// The entry function is translated only from a source file. Visiting it sets
					// activated and builds the atom's whole behaviour.
					if(!isStmtInHeaderFile(s)) // only when not defined in a header file
					{
						this.activated = true;
						fd.accept(this);
					}
				}
				else if(fnForwardDeclaration(fd)) // only declaration in the declaration file (both .h and .c)
				{
					if(fd.getStorageSpecifiers().contains("extern"))  // contain body in other file
					{
						// An extern prototype is matched against bodies already stored in
						// funcDefList. Bodies are added further down when their definition is
						// visited, so a prototype visited before its definition finds nothing
						// here.
						for(org.objectweb.think.codegen.lang.c.var.FunctionDefinition<?> funcDef : C2BIPUtil.funcDefList )
						{
							if(funcDef.getName().equals(fd.getName()))
							{
								this.createFunctionDefinitionOpaqueFuncHeaderDeclaration(fd);
								this.createFunctionDefinitionOpaqueSourceCode(funcDef);
							}
						}
					}
					else   // may contain body in other file or opaque function
					{
						this.createFunctionDefinitionOpaqueFuncHeaderDeclaration(fd);
					}
				} 
				else if (fnDefContainsInteractionPoint(fd))
				{
					// Functions that contain interaction points are not emitted as C; their bodies
					// are expanded at each call site by expandFunctionCall.
					System.out.println("[INFO] function "+fd.getName()+" will be flattened... skipping code");
				}
				else 
				{
					if(fd.getFuncBlock(false) != null) // routine is declared with body defined in src file
					{
						C2BIPUtil.funcDefList.add(fd);
						this.createFunctionDefinitionOpaqueFuncHeaderDeclaration(fd);
						this.createFunctionDefinitionOpaqueSourceCode(fd);
					}
				}
			} 
			else if (s instanceof CBasicVariableDeclaration<?>)
			{
				((CBasicVariableDeclaration<?>)s).accept(this);
			} 
			else if (s instanceof org.objectweb.think.codegen.lang.c.expr.FunctionCall)
			{
				((org.objectweb.think.codegen.lang.c.expr.FunctionCall<?>) s).accept(this);
			} 
			else if (s instanceof Return)
			{
				((Return) s).accept(this);
			} 
			else if (s instanceof For)
			{
				((For) s).accept(this);
			} 
			else if (s instanceof WhileDo)
			{
				((WhileDo) s).accept(this);
			} 
			else if (s instanceof DoWhile)
			{
				((DoWhile) s).accept(this);
			} 
			else if (s instanceof IfElse)
			{
				((IfElse) s).accept(this);
			} 
			else if (s instanceof SwitchCase)
			{
				((SwitchCase) s).accept(this);
			} 
			else if (s instanceof Break)
			{
				((Break) s).accept(this);
			} 
			else if (s instanceof Continue)
			{
				((Continue) s).accept(this);
			} 
			else if (s instanceof TypeDef<?>)
			{
				((TypeDef<?>) s).accept(this);
			} 
			else if (s instanceof Assignment)
			{
				((Assignment<?>) s).accept(this);
			} 
			else if (s instanceof StructTPredeclaration)
			{
				// struct predeclarations are ignored
			}
			else if (s instanceof StructTDeclaration)
			{
				((StructTDeclaration) s).accept(this);
			} 
			else if (s instanceof EnumTDeclaration)
			{
				((EnumTDeclaration) s).accept(this);
			} 
			else if (s instanceof Increment)
			{
				((Increment) s).accept(this);
			} 
			else if (s instanceof Decrement)
			{
				((Decrement) s).accept(this);
			} 
			else if (s instanceof CStatement)
			{
				// Any remaining CStatement is kept as C in the current block. In folding mode, a
				// statement recorded as containing an interaction trips the assertion instead of
				// being added.
				if (this.fold_code_block)
				{
					if(!contains_interaction.containsKey(s))
					{
						logger.log(Level.INFO, "Adding statement to block: " + generateCodeFromCodegen(s));
						current_block.add((CStatement) s);
					}
					else
						assert false : "inner interaction not handled";
				}
				else
				{
					logger.log(Level.INFO, "Adding statement to block: " + generateCodeFromCodegen(s));
					current_block.add((CStatement) s);
				}
			} 
			else
			{
				assert false : "unforseen case";
			}
		}
	}
 
	/**
	 * Builds the behaviour skeleton for the entry function: START is the initial state, startp
	 * opens the first transition, internalstepp drives internal steps, and returnp closes the
	 * cycle back to START, so the atom can run the function again. A non-void function gets a
	 * return_data variable that returnp carries. A definition without a body is ignored.
	 */
	public <RetTypeClass extends CType> void visit(
			org.objectweb.think.codegen.lang.c.var.FunctionDefinition<RetTypeClass> s)
	{
		FunctionBlock fb = s.getFuncBlock(false);
		if(fb == null) // opaque functions or the body is defined somewhere else
			return;
		
		this.initializeReturnLists();
		logger.log(Level.INFO, "Entering function (" + s.getName() + "), creating block");

		RetTypeClass ret_type = s.getType().getReturnType();
		assert ret_type instanceof BasicType<?>;
		BasicType<?> ret_btype = (BasicType<?>) ret_type;
		String ret_type_name;
		// The return type's name is taken from its type definition when it has no specifiers, and
		// from its first specifier otherwise.
		if (ret_btype.getSpecifiers().isEmpty())
			ret_type_name = ret_btype.getTypeDefinition().getName();
		else
			ret_type_name = ret_btype.getSpecifiers().get(0);

		PortType startp_t = BipCreator.createPortType("startp_t", model);
		PortType internalstepp_t = BipCreator.createPortType("internal_stepp_t", model);
		internal_stepp = BipCreator.createPortDefinition(internalstepp_t, "internalstepp", ct);
		State start_state = BipCreator.createState(behav, "START", true);
		init_state = start_state;

		PortDefinition startp = BipCreator.createPortDefinition(startp_t, "startp", ct);
		current_transition = BipCreator.createUnclosedTransition(startp, null, start_state, ct);

		current_block = new StatementBlock();

		if (ret_btype instanceof VoidT)
		{
			PortType returnp_t = BipCreator.createPortType("returnp_t", model);
			returnp = BipCreator.createPortDefinition(returnp_t, "returnp", ct);
		}
		else
		{
			java.util.List<DataParameter> data_ps = new java.util.ArrayList<DataParameter>();
			DataType dt = BipCreator.createDataType(ret_type_name, model);
			DataParameter dp = BipCreator.createDataParameter("return_data", dt);
			data_ps.add(dp);
			PortType returnp_t = BipCreator.createPortType("returnp_t", model, data_ps);
			java.util.List<Variable> retp_param = new java.util.ArrayList<Variable>();
			return_data = BipCreator.createVariable(dt, "return_data", ct, false, false);
			retp_param.add(return_data);
			returnp = BipCreator.createPortDefinition(returnp_t, "returnp", retp_param, ct);
		}

		if (fb != null)
		{
			// Parameters are declared as atom variables before the body is visited, so statements
			// in the body can refer to them.
			for(CVariableDeclaration<?> var : s.getType().getParameters())
				visit(var);
			fb.accept(this);
		}
			
		// After the body, pending statements are flushed, every recorded return is joined into the
		// final state, and the closing returnp transition leads from that state back to START.
		this.purgeCurrentBlockToCurrentTransition(true);
		super.connectReturnTransitions(current_state);

		current_transition = BipCreator.createTransition(returnp, null, current_state, init_state, ct);
	}

	/**
	 * In folding mode, an if without interactions is kept whole as C in the current block.
	 * Otherwise the condition is stored in a boolean variable, and two transitions leave the same
	 * state, guarded by v and by !v. Each carries its own branch, and closeTransitions joins both
	 * ends into one state. Only a single if-block is accepted, so else-if chains trip the
	 * assertion.
	 */
	public void visit(IfElse c)
	{
		if (this.fold_code_block && !contains_interaction.containsKey(c))
		{
			current_block.add(c);
		}
		else
		{
			this.purgeCurrentBlockToCurrentTransition(true);
			State if_start_state = current_state;
			assert c.getBlocks().size() == 1;
			IfElse.IfBlock b = (IfElse.IfBlock) c.getBlocks().get(0);
			CExpression<?> if_branch_cond_cexpr = b.getCondition();

			Variable v = transformConditionToBoolean(if_branch_cond_cexpr,
					"ifElse");
			VariableReference vr_pos_cond = BipCreator
					.createVariableReference(v);

			List<Transition> lTrans = new ArrayList<Transition>();

			current_transition = BipCreator.createUnclosedTransition(
					internal_stepp, vr_pos_cond, current_state, ct);

			b.block.accept(this);

			this.purgeCurrentBlockToCurrentTransition(false);
			lTrans.add(current_transition);

			// The state is reset so that the else transition starts where the if transition did,
			// not at the end of the if branch.
			current_state = if_start_state;

			VariableReference vr_neg_cond = BipCreator
					.createVariableReference(v);

			Expression negative_branch_cond_expr = BipCreator
					.createUnaryExpression(vr_neg_cond, "!");
			current_transition = BipCreator.createUnclosedTransition(
					internal_stepp, negative_branch_cond_expr, current_state,
					ct);

			c.getElseBlock().accept(this);
			this.purgeCurrentBlockToCurrentTransition(false);
			
			lTrans.add(current_transition);

			closeTransitions(lTrans);
			current_transition = BipCreator.createUnclosedTransition(
					internal_stepp, null, current_state, ct);

		}
	}

	/**
	 * Handles a call in one of four ways: a call with no function variable stays as C; DOL_read,
	 * DOL_write and DOL_detach become port transitions; a call into a function containing
	 * interactions is inlined; any other call stays as C or, inside an inlined scope or with
	 * avoidOpaque set, becomes a BIP function call action.
	 */
	public void visit(org.objectweb.think.codegen.lang.c.expr.FunctionCall s)
	{
		org.objectweb.think.codegen.common.var.Variable funcVar = s.getRelatedVariable();
		String fcallname = funcVar != null ? funcVar.getLocalName() : null;
		if (funcVar == null)
		{
			logger
					.log(
							Level.INFO,
							"Function call without a var (func pointer ?). Adding to other statements: "
									+ generateCodeFromCodegen(s));
			current_block.add(s);
		}
		else if (matchAnyFunctionCall(s))
		{
			this.purgeCurrentBlockToCurrentTransition(true);	
			// The arguments are taken as port (index 0), address (index 1) and size (index 2).
			// Address and size are assigned on the transition that leads into the call port, so
			// the port carries their values.
			if(fcallname.equals("DOL_write") || fcallname.equals("DOL_read")) {
				ArgumentBlock argBlock = s.getArguments();
				Expression rhsAddressExpr, rhsSizeExpr;
				
				//get variable for and evaluate the address
				CExpression<?> addressArg = argBlock.get(1);
				rhsAddressExpr = translateCodegenExprToBIPExpr(addressArg);
				Variable lhsAddressVar = BipUtil.getVariable(ct, "address");
				VariableReference lhsAddressRef = BipCreator.createVariableReference(lhsAddressVar);
				AssignmentAction addressAssign = BipCreator.createAssignmentAction(lhsAddressRef, rhsAddressExpr);
				this.addActionToCurrentTransition(addressAssign);

				//get variable for and evaluate the size
				CExpression<?> sizeArg = argBlock.get(2);
				rhsSizeExpr = this.translateCodegenExprToBIPExpr(sizeArg);
				Variable lhsSizeVar = BipUtil.getVariable(ct, "size");
				VariableReference lhsSizeRef = BipCreator.createVariableReference(lhsSizeVar);
				AssignmentAction sizeAssign = BipCreator.createAssignmentAction(lhsSizeRef, rhsSizeExpr);
				String dumpString_right_expr  = null;
				String dumpString_left_dr = null;
				try {
					dumpString_right_expr = this.dumpExpressionToString(rhsSizeExpr);
					dumpString_left_dr = this.dumpExpressionToString(lhsSizeRef);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// When the dumped size expression contains sizeof, the assignment is written as
				// raw C text built from the dumped strings rather than as a BIP assignment action.
				if(dumpString_right_expr.contains("sizeof")) {
					OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(dumpString_left_dr+" = "+dumpString_right_expr+";");
					addActionToCurrentTransition(opEl);
				}
				else {
					addActionToCurrentTransition(sizeAssign);
				}

				//identify the port
				String portName = fcallname+"_";
				PortDefinition call_funcp_pd;
				// With a runtime port, the next state is reached by one transition per candidate
				// call port, each guarded by strcmp against the port's name. The return port then
				// opens the transition that leaves that state.
				if (isDOLReadWriteWithVarPort(argBlock.get(0))) {
					PointerValue<?> portArg = (PointerValue)argBlock.get(0);
					Pointer<?> ptr = (Pointer<?>)portArg.getVar();
					Cast<?> cast = (Cast<?>)ptr.getVariableContainer();
					String scopeName = this.getScopeName();
					// A port parameter of an inlined function holds the caller's string variable,
					// named in the caller's scope.
					if(cast == null) {
						cast = (Cast<?>)varConstValueMap.get(ptr);
						// Removes the innermost scope name and the single character after it from
						// the prefix, leaving the caller's prefix, because the string variable was
						// declared in the caller.
						scopeName = scopeName.substring(0, scopeName.length() - this.scope.peek().length() - 1);
					}
					CExpression<?> castExpr = cast.getExpression();
					assert castExpr instanceof ArrayValue<?> : "Error: unforseen case";
					String stringVarRefName = null;
					if(castExpr instanceof ArrayValue<?>) {
						stringVarRefName = ((ArrayValue<?>)castExpr).getVar().getLocalName();
					}
					// Outside any inlined function, the variable keeps its plain name.
					if(!this.scope.empty())
						stringVarRefName = scopeName + stringVarRefName;
					Variable stringVar = BipUtil.getVariable(ct,stringVarRefName);
					assert stringVar != null;
								
					State n_state;
					n_state = createNextState(false);
					
					List<PortDefinition> funcCall_pd_list = new ArrayList<PortDefinition>();
					List<Expression> funcCall_guard_list = new ArrayList<Expression>();
					
					if(fcallname.equals("DOL_write")) {
						getPortDefinitionsAndGuardsFromCreatePortMacro("DOL_write",stringVar, funcCall_pd_list, funcCall_guard_list);
					}
					else if(fcallname.equals("DOL_read")) {
						getPortDefinitionsAndGuardsFromCreatePortMacro("DOL_read",stringVar, funcCall_pd_list, funcCall_guard_list);
					}
					
					// The port and guard lists were filled at the same indices, so entry i of one
					// belongs with entry i of the other.
					for (int i=0; i<funcCall_pd_list.size(); i++) {
						PortDefinition pd = funcCall_pd_list.get(i);
						Expression guard = funcCall_guard_list.get(i);
						BipCreator.createTransition(pd, guard, current_state, n_state, ct);
					}

					current_state = n_state;
					
					String returnPortName = portName+"return";
					PortDefinition return_funcp_pd = BipUtil.getPortDefinition(ct, returnPortName);
					
					current_transition = BipCreator.createUnclosedTransition(return_funcp_pd, null, n_state, ct);
				}
				else {
					PointerValue<?> portArg = (PointerValue)argBlock.get(0);
					Pointer<?> ptr = (Pointer)portArg.getVar();
					Cast<?> cast = (Cast<?>)ptr.getVariableContainer();
					CExpression<?> castExpr;
					if(cast == null) {
						castExpr = ((Cast<?>)varConstValueMap.get(ptr)).getExpression();
					}
					else {
						castExpr = cast.getExpression();
					}
					
					// The port is constant, so the label is appended directly. For example,
					// DOL_write on port 2 selects "DOL_write_2_call" and then "DOL_write_return".
					// A named constant contributes its value, or the default value of its declared
					// type when it is written without one.
					if (castExpr instanceof IntC) {
						IntC i = (IntC)castExpr;
						String portLabel = i.getVal();
						portName += portLabel;
					}
					else if(castExpr instanceof CString) {
						CString str = (CString)castExpr;
						String portLabel = str.getString();
						portName += portLabel;
					}
					else if (castExpr instanceof CVariableExpression<?>) {
						CVariableExpression cVarExp = (CVariableExpression)castExpr;
						CVariable cv = cVarExp.getVar();
						IntC intC = (IntC)(cv.getInitValue() != null ? cv.getInitValue() : cv.getDeclaration().getType().defaultValue());
						String portLabel = intC.getVal();
						portName += portLabel;
					}
					call_funcp_pd = BipUtil.getPortDefinition(ct, portName+"_call");
					PortDefinition return_funcp_pd = BipUtil.getPortDefinition(ct, fcallname+"_return");

					State n_state;
					n_state = createNextState(false);
					
					current_transition = BipCreator.createTransition(call_funcp_pd, null, current_state, n_state, ct);

					current_state = n_state;
					
					current_transition = BipCreator.createUnclosedTransition(return_funcp_pd, null, n_state, ct);
				}				
			} else if (fcallname.equals("DOL_detach")) {
				// DOL_detach sets exit and moves to a DETACH state by an internal step. The
				// transition opened from DETACH is guarded by the integer literal 0, a false
				// condition.
				exit = true;
				State detachState = createNextState("DETACH");
				current_transition = BipCreator.createTransition(internal_stepp, null, current_state, detachState, ct);
				current_state = detachState;
				Expression falseCondition = BipCreator.createIntegerLiteral(0);
				current_transition = BipCreator.createUnclosedTransition(internal_stepp, falseCondition, detachState, ct);
			}
		}
		else if (this.fnCallContainsInteractionPoint(s))
		{
			// The callee's name stays on the scope stack for the whole expansion, so its
			// parameters and locals get prefixed names and nested calls build longer prefixes.
			this.scope.push(fcallname);
			
			this.expandFunctionCall(s);
			
			this.scope.pop();
		}
		else
		{
			// nothing special, just add it to the current block
			logger.log(Level.INFO, "Adding function to block: "	+ generateCodeFromCodegen(s));

			if (this.scope.empty() && !this.avoidOpaque)
				this.current_block.add(s);
			else
			{
				// Each argument is translated into a BIP expression, and the pending block is
				// flushed first, so the call runs after the statements that precede it.
				ArgumentBlock argBlock = s.getArguments(); 
				int size = argBlock.size();
				Expression data[] = new Expression[size];
				for(int i=0; i<size; i++) {
					org.objectweb.think.codegen.lang.c.expr.CExpression<?> arg = 
							argBlock.get(i);
					data[i] = translateCodegenExprToBIPExpr(arg);
				}
				Expression fnCallExpr = BipCreator.createFunctionCallExpression(
						fcallname,data);
				purgeCurrentBlockToCurrentTransition(false);

				
				String dumpString  = null;
				try {
					dumpString = this.dumpExpressionToString(fnCallExpr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				 if(dumpString.contains("sizeof")) {
					 OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(dumpString+";");
					 this.addActionToCurrentTransition(opEl);
				 }
				 else {
					 this.addActionToCurrentTransition(fnCallExpr);
				 }
				 
			}					
			if (createPortMacroBaseName == null)
				createPortMacroBaseName = new LinkedList<String>();
			// A createPort call records its second argument as a port base name. An integer base
			// is recorded as its text and replaced in the call's argument list by a string; the
			// call object may already sit in current_block, so the replacement also applies there.
			if (fcallname.equals("createPort")) {
				createPortMacroInvoked = true;
				ArgumentBlock argBlock = s.getArguments();
				CExpression<?> baseExpr = argBlock.get(1);
				if (baseExpr instanceof CString) {
					CString str = (CString)argBlock.get(1);
					createPortMacroBaseName.add(str.getString());
				}
				else if (baseExpr instanceof IntC) {
					IntC i = (IntC)baseExpr;
					createPortMacroBaseName.add(i.getVal());
					argBlock.set(1,new CString(i.getVal()));
				}
			}
		}
	}

	/**
	 * Adds the struct definition and a typedef from its type name to its user name to the header
	 * text. Each is added only if the text is not already present anywhere in the header, so
	 * repeated visits from several includes add them once.
	 */
	public void visit(StructTDeclaration d)
	{
		String scopeName = null;
		if(!scope.empty())
			scopeName = getScopeName();
		String genCode = generateCodeFromCodegen(d);
		logger.log(Level.INFO,
				"Adding a struct definition to the header block:" + genCode);
		
		String structName = d.getUserName();
		String typeName = d.getName();
		
		if(!opaqueHeaderCCode.contains(genCode))
			opaqueHeaderCCode += genCode + ";\n";
		if(!opaqueHeaderCCode.contains("typedef " + typeName))
			opaqueHeaderCCode += "typedef " + typeName 
								+ " " + structName + ";\n";
	}

	/**
	 * Without folding, a C declaration becomes a BIP atom variable. Its type name comes from a
	 * generated typedef (for pointer, array or struct types), from the type definition's name,
	 * from its single specifier, or from a combined specifier typedef. Function definitions are
	 * skipped. With folding, the declaration is kept as C in the current block.
	 */
	public <TypeClass extends CType> void visit(
			CVariableDeclaration<TypeClass> d)
	{
		String scopeName = null;
		if(!scope.empty())
			scopeName = getScopeName();
		
		if (!this.fold_code_block)
		{
			// if the type is a routine, don't code it
			if(d instanceof FunctionDefinition<?>)
				return;

			String generatedCode = generateCodeFromCodegen(d);

			logger.log(Level.INFO, "Adding variable declaration to BIP vars: "
					+ generatedCode);

			CVariable cvar = ((CBasicVariableDeclaration<?>) d).getVar();
			CType ctype = cvar.getType();
			assert ctype instanceof BasicType;
			BasicType<?> btype = (BasicType<?>) ctype;
			String typeName = null;
			if(btype instanceof PointerT) {
				String ptrStr = "";
				String suffix = "";
				String arraySuffix = "";
				typeName = createPointerTypeDefName((PointerT<?>)btype, ptrStr, suffix, arraySuffix, false);
			}
			else if(btype instanceof ArrayT) {
				String arrayStr = "";
				String suffix = "";
				
				typeName = createArrayTypeDefName((ArrayT<?>)btype, arrayStr,suffix,"",false);
			}
			else if (btype instanceof StructT) {	
				String structTypeName = ((StructT)btype).getAliasName();
				
				// A struct variable's typedef goes into the function header text rather than the
				// header text, with struct removed from the new name and the next index appended.
				opaqueFuncHeaderDeclaration += "typedef " + structTypeName + " ";
				// remove keyword 'struct' before alias name
				structTypeName = structTypeName.replace("struct ", "");
				typeName = structTypeName + this.getNextVariableDeclIndex();
				opaqueFuncHeaderDeclaration += typeName + ";\n";
			}
			else if(btype.getSpecifiers().isEmpty()) {
				typeName = btype.getTypeDefinition().getName();
			}
			else if(btype.getSpecifiers().size() == 1) {
				typeName = btype.getSpecifiers().get(0);
			}
			else {
				typeName = setTypeSpecifiersName(btype.getSpecifiers(), typeName);
				opaqueHeaderCCode += " " + typeName + ";\n";
			}
			
			String var_name = null;
			
			// prefix the scope name to distinguish variables of flattened functions
			if (scopeName != null)
				var_name = scopeName+cvar.getLocalName();
			else
				var_name = cvar.getLocalName();
			
			Variable bip_var = BipUtil.getVariable(ct, var_name);
			
			// A variable already present under the same scoped name is reused, so a declaration
			// visited twice, such as one in an inlined function called twice, yields a single BIP
			// variable.
			if(bip_var == null) // the variable has not been declared yet in the scope
			{
				logger.log(Level.INFO, "Creating data var from C data var: " + typeName + " " + var_name);
				DataType dt = BipCreator.createDataType(typeName, model);
				BipCreator.createVariable(dt, var_name, ct,	false, false);
				
				// Before the entry function has created any transition, every declaration is a
				// global and is listed in globalVars.
				if(this.current_transition == null) // no transition yet: global variable
					globalVars.add(var_name);
			}
			
			CExpression<?> declInit = cvar.getInitValue();

			// A struct initializer becomes one line per field assignment; an array initializer is
			// flattened element by element; anything else becomes a single name = expression
			// assignment.
			if (declInit != null) {
				String initialization = "";
				if(declInit instanceof StructInitValue) {
					StructInitValue strInitValue = (StructInitValue)declInit;
					Iterator<FieldAssignment> iterFields = strInitValue.iterator();
					while (iterFields.hasNext())
						initialization += var_name + iterFields.next() + ";\n";
				}
				else if (declInit instanceof CExpression<?>) {
					if(btype instanceof ArrayT) {
						initialization += createArrayTypeInitialization((ArrayInitValue)declInit, var_name,"");
					}
					else {
						initialization += var_name + " = ";
						
						initialization += this.generateCodeFromCodegen(declInit) + ";\n";
					}
				}
				// Inside the behaviour, the initialisation is an opaque action on the current
				// transition; before it, the initialisation goes into processInitialBlockCode.
				if (current_transition != null) {
					OpaqueElement assignAction = BipCreator.createOpaqueElementFromCCode(initialization);
					this.addActionToCurrentTransition(assignAction);
				}
				else {
					processInitialBlockCode = initialization + processInitialBlockCode; 
				}
			}
		}
		else
		{
			current_block.add(d);
		}
	}

	/**
	 * Records the current transition in returnTransitionList; connectReturnTransitions later
	 * routes it to the function's end state. A returned value is stored in return_data after the
	 * pending block is flushed, so the preceding statements run first. This requires return_data,
	 * which only a non-void entry function creates.
	 */
	public void visit(Return c)
	{
		CExpression<?> expr = c.getReturnExpr();
		super.returnTransitionList.add(current_transition);
		if (expr != null)
		{
			assert return_data != null;
			VariableReference return_dr = BipCreator
					.createVariableReference(return_data);
			Expression return_expr = translateCodegenExprToBIPExpr(expr);
			AssignmentAction aa = BipCreator.createAssignmentAction(return_dr,
					return_expr);
			purgeCurrentBlockToCurrentTransition(false);
			addActionToCurrentTransition(aa);
			
		}
	}

	/**
	 * Handles a typedef in three ways. The _local_states struct is recorded, and a DOLProcess
	 * struct holding a pointer named local to it is emitted. An enum typedef becomes #define
	 * lines. Any other typedef is appended unless its user name already occurs anywhere in the
	 * header text.
	 */
	public <TypeClass extends CType> void visit(TypeDef<TypeClass> d)
	{
		String cCode = generateCodeFromCodegen(d);
		CVariableDeclaration<?> cVarDecl = d.getVariableDeclaration();
		logger.log(Level.INFO,
				"Adding a type definition in atom header block:" + cCode);
		if (IsLocalStateTypeDef(d)) { // process local state
			this.processLocalStateStructDef = cCode + ";\n";
			this.processLocalStateStructTypeDefName = d.getName();
			String DOLProcessStructDef = "typedef struct _local_process {\n" +
						d.getName()+"* local;\n" +
					  "} DOLProcess;\n" 
					  ;
			opaqueHeaderCCode += this.processLocalStateStructDef + "\n" + DOLProcessStructDef;
		}
		else if (cVarDecl.getType() instanceof EnumT) {
			createEnumDefineStatements((EnumT)cVarDecl.getType()); 
		}
		else if(!opaqueHeaderCCode.contains(d.getUserName()))
			opaqueHeaderCCode += cCode + ";\n";			
	}
	
	public void disableLogging() {
		this.logger.setLevel(Level.OFF);
	}
	
	/**
	 * Enum declarations are emitted as #define constants instead of a C enum, using the same
	 * numbering as enum typedefs.
	 */
	public void visit(EnumTDeclaration d)
	{
		createEnumDefineStatements(d.getType());
	}
}
