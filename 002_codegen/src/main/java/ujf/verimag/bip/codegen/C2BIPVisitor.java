package ujf.verimag.bip.codegen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.common.expr.Assignment;
import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.BasicBlock;
import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CGenerator;
import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.CodeGenCHelper;
import org.objectweb.think.codegen.lang.c.StatementBlock;
import org.objectweb.think.codegen.lang.c.control.Break;
import org.objectweb.think.codegen.lang.c.control.Continue;
import org.objectweb.think.codegen.lang.c.control.DoWhile;
import org.objectweb.think.codegen.lang.c.control.For;
import org.objectweb.think.codegen.lang.c.control.IfElse;
import org.objectweb.think.codegen.lang.c.control.Return;
import org.objectweb.think.codegen.lang.c.control.SwitchCase;
import org.objectweb.think.codegen.lang.c.control.WhileDo;
import org.objectweb.think.codegen.lang.c.expr.AddressOf;
import org.objectweb.think.codegen.lang.c.expr.ArgumentBlock;
import org.objectweb.think.codegen.lang.c.expr.CBinaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.CPrimitiveConst;
import org.objectweb.think.codegen.lang.c.expr.CString;
import org.objectweb.think.codegen.lang.c.expr.CUnaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CVariableExpression;
import org.objectweb.think.codegen.lang.c.expr.Cast;
import org.objectweb.think.codegen.lang.c.expr.CharC;
import org.objectweb.think.codegen.lang.c.expr.Decrement;
import org.objectweb.think.codegen.lang.c.expr.FloatC;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.expr.Increment;
import org.objectweb.think.codegen.lang.c.expr.IntC;
import org.objectweb.think.codegen.lang.c.expr.SizeOfType;
import org.objectweb.think.codegen.lang.c.expr.SizeOfVar;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.CharT;
import org.objectweb.think.codegen.lang.c.type.DoubleT;
import org.objectweb.think.codegen.lang.c.type.FloatT;
import org.objectweb.think.codegen.lang.c.type.IntT;
import org.objectweb.think.codegen.lang.c.type.LongT;
import org.objectweb.think.codegen.lang.c.type.PointerT;
import org.objectweb.think.codegen.lang.c.type.ShortT;
import org.objectweb.think.codegen.lang.c.type.StructT;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.type.VoidT;
import org.objectweb.think.codegen.lang.c.var.Array;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.CVariable;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;
import org.objectweb.think.codegen.lang.c.var.Pointer;
import org.objectweb.think.codegen.lang.c.var.Struct;
import org.objectweb.think.codegen.lang.c.var.StructOrUnion;
import org.objectweb.think.codegen.writer.StringBufferCodeGenWriter;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ExpressionsFactory;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryOperator;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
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
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.metamodelAPI.BipCreator;
import ujf.verimag.bip.metamodelAPI.BipUtil;

public class C2BIPVisitor extends CBipVisitor {

	protected Logger logger = Logger.getLogger(this.getClass().getName());
	protected boolean useContextForCGeneration = true;
	protected CGenerator cGeneratorForCGeneration = new CGenerator(new StringBufferCodeGenWriter());

	public void setContainsInteraction(Map<Statement, Set<InteractionPoint>> contains_interaction) {
		this.contains_interaction = contains_interaction;
	}

	/**
	 * Preprocesses the source file with the added header prepended to it.
	 */
	public static <SC extends CStatement> String preprocessesFile(String sourceFile,
			List<String> includeDirectories, String extraOptions, boolean generateDependancies, File objectOutput,
			String addedHeader) throws Exception {
		// Create a temporary file to copy the header and the sourceFile
		// concatenate addedHeader and sourceFile in the same file
		File tempFile = File.createTempFile("codegen-", ".c");
		try {
			try (OutputStream out = new FileOutputStream(tempFile); InputStream in = new FileInputStream(sourceFile)) {
				// A null or empty header adds nothing, and the source is copied unchanged.
				if (addedHeader != null && !addedHeader.equals("")) {
					byte[] headerBytes = addedHeader.getBytes();
					out.write(headerBytes, 0, headerBytes.length);
				}

				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the copy loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
			// Now call the preprocessesFile
			return CodeGenCHelper.preprocessesFile(tempFile.getAbsolutePath(), includeDirectories, extraOptions,
					generateDependancies, objectOutput);
		} finally {
			// finally delete the temporary file
			tempFile.delete();
		}

	}

	/**
	 * When the context is used, one generator is shared across calls but gets a fresh writer each
	 * time, so the result holds only this statement. Source line information is switched off.
	 */
	protected String generateCodeFromCodegen(Statement st) {

		CGenerator cgen;
		if (!useContextForCGeneration)
			cgen = new CGenerator(new StringBufferCodeGenWriter());
		else {
			cgen = cGeneratorForCGeneration;
			cgen.setWriter(new StringBufferCodeGenWriter());
		}
		cgen.setForceCgeneration(true);
		cgen.setOutputSourceLineInfo(false);
		((CStatement) st).accept(cgen);
		return cgen.getWriter().toString();
	}

	protected Module model;
	protected State init_state;
	protected PetriNet behav;
	protected AtomType ct;
	/** Current state where we are in the LTS of the atom */
	protected State current_state;
	/**
	 * Current incomplete transition, missing Action (Code) and to (final)
	 * state to be used and completed by next statements seen
	 */
	protected Transition current_transition;
	protected StatementBlock current_block;
	protected final StatementBlock header_block = new StatementBlock();
	protected PortDefinition internal_stepp;
	protected PortDefinition returnp;
	protected Variable return_data;
	protected int state_index = 0;
	protected boolean exit = false;
	protected String entryFunction;
	protected Map<Statement, Set<InteractionPoint>> contains_interaction;
	/**
	 * When true, statements absent from contains_interaction are emitted as opaque C code, so the
	 * map must be non-null before any visit.
	 */
	protected final boolean fold_code_block;
	/** Number of variables declared in the code (multiple inline loops ...) */
	protected Integer varDeclIndex = 0;

	/**
	 * Scope names prefix variable names, and a non-empty scope switches several visits from raw C
	 * to translated BIP actions.
	 */
	protected Stack<String> scope = new Stack<String>();

	public Module getModel() {
		return model;
	}

	/**
	 * Joins the scope stack from bottom to top, each part followed by "_", e.g. scope [f, g] gives
	 * "f_g_" and variable x becomes "f_g_x". An empty stack gives "".
	 */
	protected String getScopeName() {
		String prefix = "";
		for (String s : scope)
			prefix += s + "_";
		return prefix;
	}

	protected StatementBlock initialization_block = new StatementBlock();
	/**
	 * Break, continue and return targets are tracked per nesting level. Each list-of-lists is a
	 * stack whose top is the matching field. Entries are transitions whose destination is
	 * rewritten once the enclosing construct knows its exit state.
	 */
	private List<Transition> breakTransitionList = null;
	private List<List<Transition>> listBreakTransitionList = new ArrayList<List<Transition>>();
	private List<Transition> continueTransitionList = null;
	private List<List<Transition>> listContinueTransitionList = new ArrayList<List<Transition>>();
	protected List<Transition> returnTransitionList = null;
	private List<List<Transition>> listReturnTransitionList = new ArrayList<List<Transition>>();
	protected boolean activated = false;
	/*
	 * Standard header globals that may be used without a declaration
	 */
	protected static final Map<String, String> stdHeaderVars = new HashMap<String, String>() {
		{
			put("stdout", "stdout");
			put("stdin", "stdin");
			put("stderr", "stderr");
		}
	};

	/**
	 * Names in this set are looked up without the scope prefix.
	 */
	protected Set<String> globalVars = new HashSet<String>();
	protected boolean avoidOpaque = false;

	public void setAvoidOpaque(boolean avoidOpaque) {
		this.avoidOpaque = avoidOpaque;
	}

	public C2BIPVisitor(String entryFunction, String atomPartName, Module model,
			Map<Statement, Set<InteractionPoint>> contains_interaction, boolean fold_code_block) {
		this.entryFunction = entryFunction;
		this.model = model;
		behav = BipCreator.createPetriNet();
		ct = BipCreator.createAtomType(behav, atomPartName, this.model);
		this.contains_interaction = contains_interaction;
		this.fold_code_block = fold_code_block;
	}

	/**
	 * This constructor leaves contains_interaction null; call setContainsInteraction before
	 * visiting with folding enabled.
	 */
	public C2BIPVisitor(String entryFunction, String atomPartName, Module model, boolean fold_code_block) {
		this.entryFunction = entryFunction;
		this.model = model;
		behav = BipCreator.createPetriNet();
		ct = BipCreator.createAtomType(behav, atomPartName, this.model);
		this.fold_code_block = fold_code_block;
	}

	public C2BIPVisitor(String entryFunction, String atomPartName, Map<String, String> ftvars, Module model,
			boolean fold_code_block) {
		this(entryFunction, atomPartName, model, fold_code_block);
		// Each entry creates one atom variable: the key is the data type name and the value is the
		// variable name.
		for (Map.Entry<String, String> ftvar : ftvars.entrySet()) {
			BipCreator.createVariable(BipCreator.createDataType(ftvar.getKey(), this.model), ftvar.getValue(), ct,
					false, true);
		}
	}

	public C2BIPVisitor(String entryFunction, String atomPartName, String codePackageName,
			Map<Statement, Set<InteractionPoint>> contains_interaction, boolean fold_code_block) {
		this.entryFunction = entryFunction;
		this.model = BipCreator.createPackage(codePackageName);
		behav = BipCreator.createPetriNet();
		ct = BipCreator.createAtomType(behav, atomPartName, this.model);
		this.contains_interaction = contains_interaction;
		this.fold_code_block = fold_code_block;
	}

	/**
	 * Calls the other constructor, really, no need to fold code blocks here.
	 * 
	 * @param entryFunction
	 * @param atomPartName
	 * @param codePackageName
	 */
	public C2BIPVisitor(String entryFunction, String atomPartName, String codePackageName) {
		// Folding is off, so the null interaction map is never consulted.
		this(entryFunction, atomPartName, codePackageName, null, false);
	}

	public C2BIPVisitor(String entryFunction, String atomPartName, String codePackageName,
			Map<Statement, Set<InteractionPoint>> contains_interaction) {
		this(entryFunction, atomPartName, codePackageName, contains_interaction, true);
	}

	public C2BIPVisitor() {
		this.entryFunction = null;
		model = null;
		behav = null;
		ct = null;
		this.contains_interaction = null;
		fold_code_block = false;
	}

	public C2BIPVisitor(boolean fold_code_block) {
		this.entryFunction = null;
		model = null;
		behav = null;
		ct = null;
		this.contains_interaction = null;
		this.fold_code_block = fold_code_block;
	}

	/**
	 * Dump all code statements (or subtypes of C statement visited but not
	 * traversed by the visitor) that were accumulated in current_block to
	 * current_transition action. If parameter close=true, then create a new
	 * State, and close the unclosed current_transition.
	 */
	protected void purgeCurrentBlockToCurrentTransition(boolean close) {
		// An empty string means there was nothing to emit; no opaque element is added and the
		// block is kept.
		String opaque_code = generateCodeFromCodegen(current_block);
		// Add the op code to the current_transition
		if (!opaque_code.isEmpty()) {
			OpaqueElement opaque_element = BipCreator.createOpaqueElementFromCCode(opaque_code);
			// current_block must be replaced before addActionToCurrentTransition is called,
			// because that method purges again whenever the block is not empty.
			current_block = new StatementBlock();
			addActionToCurrentTransition(opaque_element);
		}
		if (close) {
			State new_state = createNextState(true);
			BipCreator.closeUnclosedTransition(this.current_transition, new_state);
		}
	}

	/**
	 * add the param action to the current Transition The current_transition
	 * must be UnClosed
	 */
	protected void addActionToCurrentTransition(Action a) {
		// Pending C statements are flushed first so that they land in the composite action before
		// a, which keeps the actions in source order. No endless recursion: the purge empties
		// current_block before it calls back here.
		if (!current_block.isEmpty())
			purgeCurrentBlockToCurrentTransition(false);

		Action optionalcomposite = current_transition.getAction();
		if (optionalcomposite == null) {
			CompositeAction ca = BipCreator.createCompositeAction();
			current_transition.setAction(ca);
			optionalcomposite = ca;
		}
		assert optionalcomposite instanceof CompositeAction;
		((CompositeAction) optionalcomposite).getContent().add(a);
	}

	protected void addActionToTransition(Transition tr, Action a) {

		Action optionalcomposite = tr.getAction();
		if (optionalcomposite == null) {
			CompositeAction ca = BipCreator.createCompositeAction();
			tr.setAction(ca);
			optionalcomposite = ca;
		}
		((CompositeAction) optionalcomposite).getContent().add(a);
	}

	/**
	 * Push all code statements (or subtypes of C statement visited but not
	 * traversed by the visitor) that were accumulated in current_block to
	 * current_transition action If parameter close=true, then create a new
	 * State, and close the unclosed current_transition
	 */
	protected void purgeCurrentBlockToCurrentTransition(boolean close, Transition[] transitions) {
		// Unlike the one-argument overload, this replaces any action already on current_transition
		// rather than appending to it, and it adds an opaque element even when the generated code
		// is empty.
		OpaqueElement opaque_element = BipCreator
				.createOpaqueElementFromCCode(generateCodeFromCodegen(current_block));
		current_transition.setAction(opaque_element);
		current_block = new StatementBlock();
		if (close) {
			State new_state = createNextState(true);
			BipCreator.closeUnclosedTransition(this.current_transition, new_state);
			for (Transition tr : transitions)
				BipCreator.closeUnclosedTransition(tr, new_state);
		}
	}

	protected void closeTransitions(List<Transition> transitionList) {
		State new_state = createNextState(true);
		for (Transition t : transitionList)
			BipCreator.closeUnclosedTransition(t, new_state);
	}

	protected State createNextState(boolean isCurrent) {
		State s = createNextState("S");
		if (isCurrent)
			current_state = s;
		return s;
	}

	protected State createNextState(String prefix) {
		// prepare new state
		state_index++;
		State s = BipCreator.createState(behav, prefix + state_index, false);
		return s;
	}

	/**
	 * Transform an expression (related to condition statement, as it calls
	 * dynamically translateCodegenVarToBIPVarRefExpr() which attempts to obtain
	 * the variable context
	 */
	protected Expression translateCodegenExprToBIPExpr(CExpression ccond) {
		Expression bcond = null;
		if (ccond instanceof CPrimitiveConst) {
			CPrimitiveConst<?> cpconst = (CPrimitiveConst<?>) ccond;
			if (cpconst instanceof IntC) {
				IntC intc = (IntC) cpconst;
				String value = intc.getVal();
				// Only a lowercase "0x" prefix is treated as hex, e.g. "0x1F" gives 31. Text with
				// an uppercase prefix, a suffix such as U or L, or a value above Integer.MAX_VALUE
				// (e.g. "0xFFFFFFFF") throws NumberFormatException.
				if (value.startsWith("0x")) {
					// hexadecimal literal
					bcond = BipCreator.createIntegerLiteral(Integer.parseInt(value.substring(2), 16));
				} else
					bcond = BipCreator.createIntegerLiteral(Integer.parseInt(intc.getVal()));
			} else if (cpconst instanceof FloatC) {
				FloatC fc = (FloatC) cpconst;
				bcond = BipCreator.createRealLiteral(fc.getVal());
			} else
				assert false : "Unhandled Constant type";
			// TODO add more
		} else if (ccond instanceof CString) {
			CString cstring = (CString) ccond;
			// Create a BIP String literal, make sure it has quotes around it
			bcond = BipCreator.createStringLiteral("\"" + cstring.getString() + "\"");
		} else if (ccond instanceof Pointer) {
			/*
			 * return a dereference so that when there is a non null pointer as
			 * switch value, we use the pointed value
			 */
			bcond = BipCreator.createUnaryExpression(translateCodegenExprToBIPExpr(((Pointer) ccond).getExpression()),
					"*");
		} else if (ccond instanceof CVariableExpression) {
			bcond = translateCodegenVarToBIPVarRefExpr(((CVariableExpression) ccond).getVar(), true);
		} else if (ccond instanceof CUnaryExpression) {
			CUnaryExpression cexpr = (CUnaryExpression) ccond;
			CExpression operand = cexpr.getOperand();
			String operator = cexpr.getOperator();
			bcond = BipCreator.createUnaryExpression(translateCodegenExprToBIPExpr(operand), operator);
		} else if (ccond instanceof CBinaryExpression) {
			CBinaryExpression<?> cexpr = (CBinaryExpression<?>) ccond;
			bcond = BipCreator.createBinaryExpression(translateCodegenExprToBIPExpr(cexpr.getLeftOperand()),
					translateCodegenExprToBIPExpr(cexpr.getRightOperand()), cexpr.getOperatorType());
		} else if (ccond instanceof AddressOf) {
			bcond = BipCreator.createUnaryExpression(
					translateCodegenVarToBIPVarRefExpr(((AddressOf) ccond).getVar(), false), "&");
		} else if (ccond instanceof SizeOfVar) {
			Expression sizef;

			Expression expr = translateCodegenVarToBIPVarRefExpr(((SizeOfVar) ccond).getVariable(), true);
			Expression[] args = new Expression[] { expr };

			sizef = BipCreator.createFunctionCallExpression("sizeof", args);
			bcond = sizef;

		} else if (ccond instanceof SizeOfType) {
			Expression sizef;

			CType type = ((SizeOfType) ccond).getRelatedType();

			StringLiteral str = null;
			if (type instanceof FloatT) {
				str = BipCreator.createStringLiteral("float");
			} else if (type instanceof IntT) {
				str = BipCreator.createStringLiteral("int");
			} else if (type instanceof CharT) {
				str = BipCreator.createStringLiteral("char");
			} else if (type instanceof ShortT) {
				str = BipCreator.createStringLiteral("short");
			} else if (type instanceof DoubleT) {
				str = BipCreator.createStringLiteral("double");
			} else if (type instanceof StructT) {
				str = BipCreator.createStringLiteral(type.getAliasName());
			} else if (type instanceof PointerT) {
				str = BipCreator.createStringLiteral("void*");
			} else if (type instanceof LongT) {
				str = BipCreator.createStringLiteral("long int");
			} else {
				assert false : "Unsupported type in sizeof() encountered";
			}

			Expression[] argType = new Expression[] { str };
			sizef = BipCreator.createFunctionCallExpression("sizeof", argType);
			bcond = sizef;
		} else if (ccond instanceof FunctionCall) {
			FunctionCall fc = (FunctionCall) ccond;
			ArgumentBlock ab = fc.getArguments();
			Expression[] arg_list = new Expression[ab.size()];
			for (int i = 0; i < ab.size(); i++) {
				CExpression carg = ab.get(i);
				Expression barg = translateCodegenExprToBIPExpr(carg);
				arg_list[i] = barg;
			}
			bcond = BipCreator.createFunctionCallExpression(fc.getRelatedVariable().getLocalName(), arg_list);
		} else if (ccond instanceof Increment) {
			Increment ce = (Increment) ccond;
			UnaryExpression increment = BipCreator.createUnaryExpression(
					translateCodegenExprToBIPExpr(ce.getVarExpr()), UnaryOperator.INCREMENT);
			if (ce.isPostfixed())
				// postfix
				increment.setPostfix(true);

			bcond = increment;
		} else if (ccond instanceof Decrement) {
			Decrement ce = (Decrement) ccond;
			UnaryExpression decrement = BipCreator.createUnaryExpression(
					translateCodegenExprToBIPExpr(ce.getVarExpr()), UnaryOperator.DECREMENT);
			if (ce.isPostfixed)
				// postfix
				decrement.setPostfix(true);

			bcond = decrement;
		} else if (ccond instanceof Assignment) {
			Assignment<?> ass = (Assignment<?>) ccond;
			// A C assignment used as an expression becomes an AssignmentAction on the current
			// transition as a side effect. The expression's value is then a second reference to
			// the lvalue.
			DataReference lvalue = (DataReference) translateCodegenExprToBIPExpr(ass.getLvalue());
			assert (lvalue instanceof DataReference) : "Error: Unresolved l-value in assignment";
			Expression rvalue = translateCodegenExprToBIPExpr(ass.getRvalue());
			String operator = ass.getAssigType();
			AssignmentAction assignment = BipCreator.createAssignmentAction(lvalue, rvalue, operator);
			addActionToCurrentTransition(assignment);
			// The lvalue is translated again so the returned expression is a separate object from
			// the one now held by the assignment action.
			bcond = translateCodegenExprToBIPExpr(ass.getLvalue());
		} else {
			assert false : "Unsupported expression";
		}

		return bcond;
	}

	public Expression translateCodegenContainerToBIPFieldNavigationExpr(VariableContainer<?> vct) {
		Expression c = null;
		VariableContainer<?> parent = null;
		CVariableDeclaration fvct_decl = null;
		if (vct instanceof StructOrUnion) {
			StructOrUnion stct = (StructOrUnion) vct;
			parent = stct.getVariableContainer();
			fvct_decl = stct.getDeclaration();
		} else if (vct instanceof Pointer) {
			parent = ((Pointer) vct).getVariableContainer();
			fvct_decl = ((Pointer) vct).getDeclaration();
		} else if (vct instanceof Array) {
			parent = ((Array) vct).getVariableContainer();
			fvct_decl = ((Array) vct).getDeclaration();
		}
		// With no parent, the struct is a named variable. It is looked up in the atom with the
		// current scope prefix.
		if (parent == null) {
			// The declaration is in scope, so the struct instance is unique
			// but it might be local ... -> look up in current AtomType
			String prefix = "";
			if (!scope.empty())
				prefix = getScopeName();
			DataReference varRef = BipCreator.createVariableReference(BipUtil.getVariable(ct,
					prefix + fvct_decl.getName()));

			c = varRef;
		} else if (parent instanceof Pointer) {
			c = translateCodegenContainerToBIPFieldNavigationExpr(parent);
			return c;
		} else if (parent instanceof Array) {
			// handle the navigation of the array
			translateCodegenContainerToBIPFieldNavigationExpr(parent);
			Expression navigated = translateCodegenVarToBIPVarRefExpr((Array) parent, false);

			// generate the arrayNavigation Expression
			Expression index = translateCodegenExprToBIPExpr((CExpression) ((Array) parent).elementIndex.get(vct));
			ArrayNavigationExpression expr = ExpressionsFactory.eINSTANCE.createArrayNavigationExpression();
			expr.setNavigated((DataReference) navigated);
			expr.setIndex(index);
			return expr;

		} else { // parent instanceof Struct .. could be either local
			// struct or global
			FieldNavigationExpression fieldNavigation = null;
			Expression dataref = translateCodegenContainerToBIPFieldNavigationExpr(parent);
			fieldNavigation = BipCreator.createFieldNavigationExpression((DataReference) dataref, fvct_decl.getName());
			// isOnRef marks access through a pointer (the C -> form) as opposed to direct member
			// access.
			if (isContainerOnRef(parent))
				fieldNavigation.setIsOnRef(true);
			else
				fieldNavigation.setIsOnRef(false);
			c = fieldNavigation;
		}
		return c;

	}

	/**
	 * Returns whether the parent container of a struct, union or pointer
	 * {@link VariableContainer} is a pointer; false otherwise.
	 */

	protected boolean isContainerOnRef(VariableContainer<?> container) {
		boolean isContainerOnRef = false;
		VariableContainer<?> vct = null;
		if (container instanceof StructOrUnion) {
			StructOrUnion stct = (StructOrUnion) container;
			vct = stct.getVariableContainer();
		} else if (container instanceof Pointer) {
			Pointer ptr = (Pointer) container;
			vct = ptr.getVariableContainer();
		}
		if (vct != null)
			isContainerOnRef = vct instanceof Pointer;
		return isContainerOnRef;
	}

	protected Expression translateCodegenVarToBIPVarRefExpr(CVariable cvar, boolean dereffing) {

		Expression ret = null;
		VariableContainer<?> parent = cvar.getVariableContainer();
		// Lookup order: scoped name first, then the plain name when it is a registered global,
		// then the standard-header names. A standard-header variable is created once, with data
		// type STD_TYPE, on its first use.
		if (parent == null) {
			String name = cvar.getDeclaration().getName();
			String prefix = "";
			if (!scope.empty())
				prefix = getScopeName();
			Variable bipvar = BipUtil.getVariable(ct, prefix + name);
			if (bipvar == null) {
				if (globalVars.contains(name))
					bipvar = BipUtil.getVariable(ct, name);
				// FIXME handle archi specific stdheader globals ...
				else if (stdHeaderVars.containsKey(name)) {
					bipvar = BipUtil.getVariable(ct, name);
					if (bipvar == null)
						bipvar = BipCreator
								.createVariable(BipCreator.createDataType("STD_TYPE", ct.getModule()), name, ct, false,
										true);

				}
			}
			assert bipvar != null : "undefined variable \"" + name + "\" encountered";
			ret = BipCreator.createVariableReference(bipvar);
		} else if (parent instanceof Pointer) { // vct is Pointer to external
			// type
			Pointer vctp = (Pointer) parent;
			// recursive call, we dereference here
			Expression exp = translateCodegenVarToBIPVarRefExpr(vctp, true);

			// When dereffing is false, the result is the pointer reference itself, unless the
			// pointer comes from a cast, in which case it is still dereferenced with "*".
			if (!dereffing) {
				VariableContainer<?> ptvct = vctp.getVariableContainer();
				if (ptvct instanceof Cast) {
					// dereference the casted pointer
					ret = BipCreator.createUnaryExpression(exp, "*");
				} else {
					// otherwise, just return reference to what ptvct points to
					ret = exp;
				}
			} else {
				UnaryExpression dereference = BipCreator.createUnaryExpression(exp, "*");
				ret = dereference;
			}
		} else if (parent instanceof Cast) {
			Cast c = (Cast) parent;
			// integer and char constants become literals, other castees are
			// translated as they are, e.g p=(int *) 0x77002000;
			CExpression castee = c.getExpression();
			if (castee instanceof IntC) {
				IntC ic = (IntC) castee;
				final String val = ic.getVal();
				// Same hex rule as in translateCodegenExprToBIPExpr, e.g. "0x10" gives 16. Values
				// above Integer.MAX_VALUE throw NumberFormatException.
				if (val.startsWith("0x")) {
					// hexadecimal literal
					ret = BipCreator.createIntegerLiteral(Integer.parseInt(val.substring(2), 16));
				} else
					ret = BipCreator.createIntegerLiteral(Integer.parseInt(val));
			} else if (castee instanceof CharC) {
				CharC ic = (CharC) castee;
				ret = BipCreator.createStringLiteral(ic.getVal());
			} else
				ret = translateCodegenExprToBIPExpr(castee);
		} else if (parent instanceof Array) {
			Array arr = (Array) parent;
			DataReference navigated = (DataReference) translateCodegenVarToBIPVarRefExpr(arr, false);
			// then we add the ArrayNavigation
			Expression expr = translateCodegenExprToBIPExpr((CExpression) arr.elementIndex.get(cvar));
			ArrayNavigationExpression exprArray = ExpressionsFactory.eINSTANCE.createArrayNavigationExpression();
			exprArray.setNavigated(navigated);
			exprArray.setIndex(expr);
			ret = exprArray;
		} else if (parent instanceof Struct) {
			Expression navigated = translateCodegenContainerToBIPFieldNavigationExpr(parent);
			// otherwise, translate it too
			FieldNavigationExpression fieldNavigation = ExpressionsFactory.eINSTANCE
					.createFieldNavigationExpression();
			fieldNavigation.setNavigated((DataReference) navigated);
			fieldNavigation.setFieldName(cvar.getDeclaration().getName());
			if (isContainerOnRef(parent))
				fieldNavigation.setIsOnRef(true);
			else
				fieldNavigation.setIsOnRef(false);
			ret = fieldNavigation;
		} else {
			assert false : "Unsupported variable type encountered in translateCodegenVarToBIPVarRefExpr()";
		}
		return ret;
	}

	/**
	 * Returns "_0", "_1", ... in call order. It is used to make generated condition variable names
	 * unique across nested loops.
	 */
	protected String getNextVariableDeclIndex() {
		String index = "_" + varDeclIndex.toString();
		varDeclIndex++;
		return index;
	}

	/**
	 * Specialized version of While Loop for the for loop, inherited from
	 * WhileDo when generated through Codegen
	 */
	protected void doWhileLoop(CBinaryExpression<?> condition, CBlock block, For.ForIter incr) {
		// End current_transition on state holding the conditional needed for
		// coming transitions
		purgeCurrentBlockToCurrentTransition(true);
		// Create the beginning of the loop
		State loopbegin_state = current_state;
		{
			Expression bipCondition = null;
			if (condition != null)
				bipCondition = translateCodegenExprToBIPExpr(condition);
			else {
				bipCondition = ExpressionsFactory.eINSTANCE.createIntegerLiteral();
				((IntegerLiteral) bipCondition).setIValue(1);
			}
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, bipCondition, current_state,
					ct);
			visit(block);
			if (incr != null)
				visit(incr);
			purgeCurrentBlockToCurrentTransition(false);
			BipCreator.closeUnclosedTransition(current_transition, loopbegin_state);
			// A continue runs the increment too before the loop test, unless it is the body's last
			// transition, which already has it.
			Transition body_transition = current_transition;
			for (Transition continue_t : continueTransitionList)
				if (incr != null && continue_t != body_transition) {
					current_transition = continue_t;
					visit(incr);
					purgeCurrentBlockToCurrentTransition(false);
				}
			current_transition = body_transition;
		}
		// Create the exit of the loop
		{
			current_state = loopbegin_state;
			Expression bipCondition = null;
			if (condition != null)
				// this is a negative condition
				bipCondition = BipCreator.createUnaryExpression(translateCodegenExprToBIPExpr(condition), "!");
			else {
				bipCondition = ExpressionsFactory.eINSTANCE.createIntegerLiteral();
				((IntegerLiteral) bipCondition).setIValue(0);
			}

			// the continue and break transitions
			connectContinueTransitions(loopbegin_state, null);
			connectBreakTransitions(loopbegin_state, bipCondition, false);

		}
	}

	/**
	 * Initialize the List of the possible return transitions
	 */
	protected void initializeReturnLists() {
		this.returnTransitionList = new ArrayList<Transition>();
		listReturnTransitionList.add(returnTransitionList);

	}

	private void initializeBreakContinueLists() {
		this.breakTransitionList = new ArrayList<Transition>();
		listBreakTransitionList.add(breakTransitionList);
		this.continueTransitionList = new ArrayList<Transition>();
		listContinueTransitionList.add(continueTransitionList);

	}

	/**
	 * Pops the innermost list and clears it; the popped list is the same object as
	 * continueTransitionList. The enclosing level's list becomes current again. When the stack
	 * becomes empty, the field keeps pointing at the cleared list.
	 */
	private void revertContinueList() {
		listContinueTransitionList.remove(listContinueTransitionList.size() - 1);
		continueTransitionList.clear();
		if (!listContinueTransitionList.isEmpty())
			continueTransitionList = listContinueTransitionList.get(listContinueTransitionList.size() - 1);
	}

	private void revertBreakList() {
		listBreakTransitionList.remove(listBreakTransitionList.size() - 1);
		breakTransitionList.clear();
		if (!listBreakTransitionList.isEmpty())
			breakTransitionList = listBreakTransitionList.get(listBreakTransitionList.size() - 1);
	}

	private void revertReturnList() {
		listReturnTransitionList.remove(listReturnTransitionList.size() - 1);
		returnTransitionList.clear();
		if (!listReturnTransitionList.isEmpty())
			returnTransitionList = listReturnTransitionList.get(listReturnTransitionList.size() - 1);
	}

	/**
	 * Connect all the possible return Transition to the last state of the
	 * 'Return' statements
	 * 
	 * @param destination
	 */
	protected void connectReturnTransitions(State destination) {
		if (!returnTransitionList.isEmpty())
			for (Transition return_t : returnTransitionList)
				changeUniqueDestinationState(return_t, destination);
		revertReturnList();
	}

	/**
	 * With no recorded breaks, only the loop exit transition is created, unclosed from
	 * current_state with guard cond. With breaks, a join state is created, the guarded exit goes
	 * from destination to it (skipped when close is true), every break is redirected to it, and a
	 * fresh unguarded unclosed transition leaves it.
	 */
	private void connectBreakTransitions(State destination, Expression cond, boolean close) {

		if (breakTransitionList.isEmpty())
			this.current_transition = BipCreator.createUnclosedTransition(internal_stepp, cond, current_state,
					ct);
		else {
			// prepare the next state
			State new_state = createNextState(true);
			// create the normal loop exit transition (out of While or do or For)
			if (!close)
				this.current_transition = BipCreator.createTransition(internal_stepp, cond, destination,
						new_state, ct);
			for (Transition break_t : breakTransitionList)
				changeUniqueDestinationState(break_t, new_state);
			this.current_state = new_state;
			this.current_transition = BipCreator.createUnclosedTransition(internal_stepp, null, current_state,
					ct);
		}
		// Pops this nesting level's break list, so this method must be called exactly once per
		// initializeBreakContinueLists.
		revertBreakList();

	}

	/**
	 * Continue transitions jump to destination. When iterCond is given, its C code is appended so
	 * the loop's boolean guard is recomputed before it is tested again.
	 */
	private void connectContinueTransitions(State destination, String iterCond) {
		if (!continueTransitionList.isEmpty())
			for (Transition continue_t : continueTransitionList) {
				changeUniqueDestinationState(continue_t, destination);
				// re-evaluate the loop condition on the continue transition
				if (iterCond != null) {
					OpaqueElement opaque_element = BipCreator.createOpaqueElementFromCCode(iterCond);
					addActionToTransition(continue_t, opaque_element);
				}
			}
		revertContinueList();
	}

	/**
	 * Keeps both sides of the link consistent. The transition is removed from the old state's
	 * incoming list before it is added to the new one. A transition may have at most one
	 * destination.
	 */
	private void changeUniqueDestinationState(Transition t, State newDestination) {
		assert t.getDestination().size() <= 1;
		if (t.getDestination().size() == 1) {
			t.getDestination().get(0).getIncoming().remove(t);
			t.getDestination().clear();
		}
		t.getDestination().add(newDestination);
		newDestination.getIncoming().add(t);
	}

	/**
	 * Precondition: current_state has exactly one incoming transition. The boolean is assigned on
	 * that transition, so it is computed before any guard leaving current_state reads it. The name
	 * is built from the prefix and a counter, e.g. prefix "whileDo" with counter 3 gives
	 * "whileDo_3_condition".
	 */
	protected Variable transformConditionToBoolean(CExpression<?> condition, String prefix) {
		int incomingSize = current_state.getIncoming().size();
		assert incomingSize == 1 : "Incoming transitions are more than one!";
		Transition incoming = this.current_state.getIncoming().get(0);
		// int typedef ?
		String name = prefix + getNextVariableDeclIndex() + "_condition";
		Variable bvar = BipCreator.createVariable(BipCreator.createDataType("bool", ct.getModule()), name, ct,
				false, false);
		// assign the bool ?
		if (!scope.empty()) {
			Expression bcond = translateCodegenExprToBIPExpr(condition);
			AssignmentAction ass = BipCreator.createAssignmentAction(BipCreator.createVariableReference(bvar),
					bcond);
			this.addActionToTransition(incoming, ass);
		} else {
			String func_code = generateCodeFromCodegen(condition);
			this.addActionToTransition(incoming,
					BipCreator.createOpaqueElementFromCCode(name + " = (" + func_code + ");"));
		}

		return bvar;
	}

	/**
	 * Same precondition as transformConditionToBoolean. The assignment runs as C code on the
	 * single incoming transition, and the returned lvalue is what the cases are compared against.
	 */
	protected CExpression<?> transformSwitchAssignment(Assignment<?> assignement) {
		CExpression<?> result = assignement.getLvalue();
		int incomingSize = current_state.getIncoming().size();
		assert incomingSize == 1 : "Incoming transitions are more than one!";
		Transition incoming = this.current_state.getIncoming().get(0);
		String func_code = generateCodeFromCodegen(assignement);
		OpaqueElement oe = BipCreator.createOpaqueElementFromCCode(func_code + ";");
		this.addActionToTransition(incoming, oe);
		return result;
	}

	/**
	 * Combine the if block condition with the else / elsif condition
	 * 
	 * @param condition
	 *            : the initial condition
	 * @param elseifCondition
	 *            : cascading else/if conditions
	 */
	private Expression combineIfElseConditions(CBinaryExpression<?> condition,
			List<CBinaryExpression<?>> elseifCondition) {
		Expression finalElseCondition;
		if (elseifCondition.isEmpty()) {
			assert condition != null;
			return translateCodegenExprToBIPExpr(condition);
		}
		finalElseCondition = translateCodegenExprToBIPExpr(elseifCondition.get(0));
		for (CBinaryExpression<?> expr : elseifCondition.subList(1, elseifCondition.size())) {
			finalElseCondition = BipCreator.createBinaryExpression(finalElseCondition,
					translateCodegenExprToBIPExpr(expr), "||");
		}
		finalElseCondition = BipCreator.createUnaryExpression(finalElseCondition, "!");
		if (condition != null)
			finalElseCondition = BipCreator.createBinaryExpression(translateCodegenExprToBIPExpr(condition),
					finalElseCondition, "&&");
		return finalElseCondition;
	}

	// -----------------------------------------------------------------//
	// ----VISIT PATTERN IMPLEMENTATION-----------------------------//
	// ---------------------------------------------------------------//

	@Override
	public void visit(StatementBlock statementBlock) {
		// visit the statements of the block
		visit((BasicBlock) statementBlock);

		// add the collected header declarations to the module
		OpaqueElement oe = BipCreator.createOpaqueElementFromCCode(generateCodeFromCodegen(header_block), true);

		header_block.clear();
		BipUtil.addDeclarationToModule(model, oe);

	}

	@Override
	public void visit(Return r) {
		CExpression<?> return_expr = r.getReturnExpr();
		// The transition is recorded before the return value is assigned. connectReturnTransitions
		// later points it at the function's final state.
		returnTransitionList.add(current_transition);
		if (return_expr != null) {
			assert this.return_data != null;
			VariableReference vref = BipCreator.createVariableReference(this.return_data);
			Expression expr = null;
			if (return_expr instanceof IntC) {
				String code = ((IntC) return_expr).getVal();
				// Same hex rule as in translateCodegenExprToBIPExpr, e.g. "0x10" gives 16.
				expr = BipCreator.createIntegerLiteral(code.startsWith("0x") ? Integer.parseInt(code.substring(2), 16)
						: Integer.parseInt(code));
			} else if (return_expr instanceof FloatC) {
				String code = ((FloatC) return_expr).getVal();
				expr = BipCreator.createRealLiteral(code);
			} else if (return_expr instanceof CVariableExpression) {
				CVariableExpression cve = (CVariableExpression) return_expr;
				Variable pt_var = BipUtil.getVariable(ct, cve.getVar().getLocalName());
				expr = BipCreator.createVariableReference(pt_var);
			} else {
				// TODO add a case here whenever it occurs.
				expr = null;
				assert false : "Unsupported expression in return statement";
			}
			AssignmentAction ar = BipCreator.createAssignmentAction(vref, expr);
			// Add to current transition
			this.purgeCurrentBlockToCurrentTransition(false);
			this.addActionToCurrentTransition(ar);
		}
	}

	@Override
	public void visit(Break breakStatement) {
		// The current transition is recorded as a break, and its destination is redirected later
		// by connectBreakTransitions. This requires an enclosing loop or switch to have pushed a
		// break list; otherwise the field is still null.
		breakTransitionList.add(current_transition);
	}

	@Override
	public void visit(Continue continueStatement) {
		// Recorded like a break, then redirected by connectContinueTransitions of the enclosing
		// loop.
		continueTransitionList.add(current_transition);
	}

	@Override
	public <TypeClass extends CType> void visit(TypeDef<TypeClass> typeDef) {
		// Type definitions are only collected here; they are written out when the enclosing
		// StatementBlock finishes.
		logger.log(Level.INFO, "Adding a type definition to the header block:"
				+ generateCodeFromCodegen(typeDef));
		header_block.add(typeDef);
	}

	@Override
	public void visit(WhileDo whileStatement) {
		// When folding, a loop with no interaction inside stays whole as C code in the pending
		// block; only interacting loops are expanded into states.
		if (fold_code_block && !contains_interaction.containsKey(whileStatement)) {
			current_block.add(whileStatement);
		} else {
			initializeBreakContinueLists();
			CExpression<?> condition = whileStatement.getCondition();
			// End current_transition on state holding the conditional needed
			// for coming transitions
			purgeCurrentBlockToCurrentTransition(true);
			// Create the beginning of the loop
			State loopbegin_state = current_state;
			Variable bvar = transformConditionToBoolean(condition, "whileDo");
			Expression bipCondition = BipCreator.createVariableReference(bvar);
			// All new statements will be added to an incomplete transition
			// starting at the current loop_begin state
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, bipCondition,
					current_state, ct);
			for (int i = 0; i < whileStatement.size(); i++)// Adds the transitions for the
			// whileDo statement
			{
				((CStatement) whileStatement.get(i)).accept(this);
			}

			String normalCondition = null;

			// The condition is recomputed at the end of the body so the guard at loop-begin sees
			// the new values. The same text is reused on continue transitions. If rendering
			// throws, normalCondition stays null and continue transitions get no recomputation.
			if (!scope.empty()) {
				// translate with the full scope
				Expression bcond = translateCodegenExprToBIPExpr(condition);
				AssignmentAction assignment = BipCreator.createAssignmentAction(
						BipCreator.createVariableReference(bvar), bcond);
				this.addActionToTransition(current_transition, assignment);
				try {
					normalCondition = this.dumpAssignmentToString(assignment, " = ") + ";";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				String func_code = generateCodeFromCodegen(condition);
				normalCondition = bvar.getName() + " = (" + func_code + ");";
				Action a = BipCreator.createOpaqueElementFromCCode(normalCondition);
				this.addActionToCurrentTransition(a);
			}

			// The body transition returns to loop-begin; current_state is reset so the exit
			// transition also starts there.
			BipCreator.closeUnclosedTransition(current_transition, loopbegin_state);
			current_state = loopbegin_state;
			// Create the exit of the loop
			// Could optimize by connecting the 2 transitions directly if cond
			// != null
			bipCondition = BipCreator.createUnaryExpression(BipCreator.createVariableReference(bvar), "!");

			// the continue and break Transition
			connectContinueTransitions(loopbegin_state, normalCondition);
			connectBreakTransitions(loopbegin_state, bipCondition, false);

		}
	}

	@Override
	public void visit(DoWhile doStatement) {
		if (fold_code_block && !contains_interaction.containsKey(doStatement)) {
			current_block.add(doStatement);
		} else {
			this.initializeBreakContinueLists();
			CExpression<?> condition = doStatement.getCondition();
			// End current_transition on state holding the conditional needed
			// for coming transitions
			purgeCurrentBlockToCurrentTransition(true);

			// Create the beginning of the loop
			State loopbegin_state = current_state;
			// for do while, condition is on the last transition
			// All new statements will be added to an incomplete transition
			// starting at the current loop_begin state
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, null, current_state, ct);

			for (int i = 0; i < doStatement.size(); i++)
				// Adds the transitions
			{
				doStatement.get(i).accept(this);
			}

			//    Should then create a transition for evaluating the condition
			State loop_exit_state = createNextState(true);
			// Could optimize by connecting the 2 transitions directly if cond
			// != null
			BipCreator.closeUnclosedTransition(current_transition, loop_exit_state);

			// put the condition as a boolean
			purgeCurrentBlockToCurrentTransition(false);
			Variable boolCond = this.transformConditionToBoolean(condition, "doWhile");
			Expression cond = BipCreator.createVariableReference(boolCond);
			// exiting normally the loop
			current_transition = BipCreator.createTransition(internal_stepp, cond, loop_exit_state,
					loopbegin_state, ct);
			// Create the exit of the loop
			// Could optimize by connecting the 2 transitions directly if cond
			// != null
			cond = BipCreator.createUnaryExpression(BipCreator.createVariableReference(boolCond), "!");

			// the back to begin and continue transitions
			connectContinueTransitions(loop_exit_state, boolCond.getName() + " = ("
					+ generateCodeFromCodegen(condition) + ");");
			connectBreakTransitions(loop_exit_state, cond, false);
		}
	}

	@Override
	public void visit(For forStatement) {
		if (fold_code_block && !contains_interaction.containsKey(forStatement)) {
			current_block.add(forStatement);
		} else {
			initializeBreakContinueLists();
			CExpression<?> condition = forStatement.getCondition();
			// Create the init for the loop
			visit(forStatement.getInit());
			// put the condition after the init
			if (condition != null) {
				assert condition instanceof CBinaryExpression : "only binary simple expression supported";
			}
			// The for statement itself is passed as the body block.
			doWhileLoop((CBinaryExpression<?>) condition, forStatement, forStatement.getIter());
		}
	}

	@Override
	public void visit(SwitchCase switchStatement) {
		if (fold_code_block && !contains_interaction.containsKey(switchStatement)) {
			current_block.add(switchStatement);
		} else {
			purgeCurrentBlockToCurrentTransition(true);
			this.initializeBreakContinueLists();
			CExpression<?> switch_value = switchStatement.getSwitchValue();
			if (switch_value instanceof Assignment) {
				// replace the variable by its assignement
				switch_value = this.transformSwitchAssignment((Assignment<?>) switch_value);
			}

			// Cases are chained. From each case state, an == transition runs the case block and a
			// != transition skips it. Both end at a new state from which the next case is tested.
			for (SwitchCase.CaseBlock cBlock : switchStatement.getBlocks()) {
				// for each case here, end the transition from the current state
				// and then create the case block
				// after they are generated

				List<Transition> endingTransitions = new ArrayList<Transition>();

				State loopbegin_state = current_state;
				CExpression<?> caseValue = cBlock.value;
				BinaryExpression transitionExpression = null;
				BinaryExpression transitionReferenceNotExpression = null;
				// first , create the condition for every code blocs
				Expression switchreferencetocase_eq = this.translateCodegenExprToBIPExpr(switch_value);
				Expression switchreferencetocase_nq = this.translateCodegenExprToBIPExpr(switch_value);
				// create the negative and positive transitions ( to handle the
				// default case)
				if (caseValue != null) {
					Expression casereference = this.translateCodegenExprToBIPExpr(caseValue);
					Expression casereferenceDup = this.translateCodegenExprToBIPExpr(caseValue);
					transitionExpression = BipCreator.createBinaryExpression(switchreferencetocase_eq,
							casereference, "==");
					transitionReferenceNotExpression = BipCreator.createBinaryExpression(switchreferencetocase_nq,
							casereferenceDup, "!=");
				}

				current_transition = BipCreator.createUnclosedTransition(internal_stepp, transitionExpression,
						current_state, ct);
				cBlock.accept(this);
				// if break then we break, otherwise we continue from here
				purgeCurrentBlockToCurrentTransition(false);
				// A default case has no guard. It is recorded as a break so that it leads to the
				// join state built by connectBreakTransitions.
				if (caseValue == null) {
					// then in our case, we simulate anyway a break to be
					// possibly break when we come to a default case
					breakTransitionList.add(current_transition);
				} else
					endingTransitions.add(current_transition);

				// now create the if and not
				if (caseValue != null) {
					current_transition = BipCreator.createUnclosedTransition(internal_stepp,
							transitionReferenceNotExpression, loopbegin_state, ct);
					endingTransitions.add(current_transition);
					closeTransitions(endingTransitions);
				}

			}
			// After a default case (last), close=true: only the breaks are joined, the default among
			// them. Otherwise the state where no case matched goes on to the join state too.
			connectBreakTransitions(this.current_state, null, !switchStatement.getBlocks().isEmpty()
					&& switchStatement.getBlocks().lastElement().value == null);
			// A continue in a case belongs to the enclosing loop: the switch's level is popped and
			// its continues are handed to that loop.
			List<Transition> caseContinues = new ArrayList<Transition>(continueTransitionList);
			revertContinueList();
			continueTransitionList.addAll(caseContinues);
		}

	}

	/**
	 * Only a single if block with an else block is handled. The then branch is guarded by the
	 * condition and the else branch by its negation; both close at one shared state.
	 */
	@Override
	public void visit(IfElse ifelsestatement) {
		if (fold_code_block && !contains_interaction.containsKey(ifelsestatement))
			current_block.add(ifelsestatement);
		else {
			// End current_transition on state holding the conditional needed
			// for coming transitions
			purgeCurrentBlockToCurrentTransition(true);

			State loopbegin_state = current_state;
			// there should be only on if block for this implementation to be
			// correct
			assert ifelsestatement.getBlocks().size() == 1;
			IfElse.IfBlock ifBlock = (IfElse.IfBlock) ifelsestatement.getBlocks().get(0);
			List<Transition> endingTransitions = new ArrayList<Transition>();
			// Create the normal transition
			CExpression<?> condition = ifBlock.getCondition();
			Expression bipCondition = translateCodegenExprToBIPExpr(condition);
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, bipCondition,
					current_state, ct);
			ifBlock.block.accept(this);
			purgeCurrentBlockToCurrentTransition(false);
			endingTransitions.add(current_transition);
			// Reinitialize the current_state state and put the negative of
			// condition
			current_state = loopbegin_state;
			// The condition is translated a second time so that the negated guard does not share
			// expression objects with the first guard.
			bipCondition = BipCreator.createUnaryExpression(
					translateCodegenExprToBIPExpr(condition), "!");
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, bipCondition,
					current_state, ct);
			// accept the elseBlock (negative condition)
			ifelsestatement.getElseBlock().accept(this);
			purgeCurrentBlockToCurrentTransition(false);
			endingTransitions.add(current_transition);
			closeTransitions(endingTransitions);
			// add an empty Tr from the last state (the BIP spec does not allow
			// states without transitions!)
			// Could be optimized by checking which branch ends up without an
			// outgoing transition
			current_transition = BipCreator.createUnclosedTransition(internal_stepp, null, current_state, ct);
		}
	}

	@Override
	public <RetTypeClass extends CType> void visit(FunctionDefinition<RetTypeClass> var) {
		logger.log(Level.INFO, "Entering function, creating block");

		// The return list is pushed before the body is visited, because Return statements append
		// to it.
		initializeReturnLists();

		// variable of return type
		CType retType = var.getType().getReturnType();
		assert (retType instanceof BasicType);
		BasicType retBasicType = (BasicType) retType;
		String typeName = retBasicType.getSpecifiers().isEmpty() ? retBasicType.getTypeDefinition().getName()
				: (String) retBasicType.getSpecifiers().get(0);

		// start port type and internal step port
		PortType start = BipCreator.createPortType(ct.getName() + "_startp_t", model);
		internal_stepp = BipCreator.createPortDefinition(
				BipCreator.createPortType(ct.getName() + "_internal_stepp_t", model), "internalstepp", ct);

		// initial state
		State start_initialization = BipCreator.createState(behav, "START", true);
		init_state = start_initialization;

		// Create the transition with the start port
		current_transition = BipCreator.createUnclosedTransition(
				BipCreator.createPortDefinition(start, "startp", ct), null, start_initialization, ct);

		// create the block which contains all the statement
		current_block = new StatementBlock();
		// A void function's return port carries no data. Otherwise the port exports the
		// return_data variable, whose type is taken from the return type name.
		if (retType instanceof VoidT) {
			// create the return instance
			returnp = BipCreator.createPortDefinition(
				BipCreator.createPortType(ct.getName() + "_returnp_t", model), "returnp", ct);
		} else {
			List datas = new ArrayList();
			DataType returnDataType = BipCreator.createDataType(typeName, model);
			datas.add(BipCreator.createDataParameter("return_data", returnDataType));
			PortType returnType = BipCreator.createPortType(ct.getName() + "_returnp_t", model,
					datas);
			List<Variable> variables = new ArrayList<Variable>();
			return_data = BipCreator.createVariable(returnDataType, "return_data", ct, false, false);
			variables.add(return_data);
			returnp = BipCreator.createPortDefinition(returnType, "returnp", variables, ct);
		}

		visit((CVariableDeclaration<?>) var);

		// get the function block
		FunctionBlock block = var.getFuncBlock(false);
		if (block != null)
			block.accept(this);// should only generate the sub_state_machine

		// gather the current statementblock to the transition
		purgeCurrentBlockToCurrentTransition(true);

		// Resolve return transition

		this.connectReturnTransitions(current_state);
		current_transition = BipCreator.createTransition(returnp, null, current_state, init_state, ct);

		// Code collected in initialization_block becomes the Petri net's initialization.
		OpaqueElement oe = BipCreator.createOpaqueElementFromCCode(generateCodeFromCodegen(initialization_block));
		behav.setInitialization(oe);

	}

	@Override
	public void visit(FunctionCall fc) {

		org.objectweb.think.codegen.common.var.Variable fvar = fc.getRelatedVariable();
		if (fvar == null) {
			logger.log(Level.INFO,
					"Function call without a var (func pointer ?). Adding to other statements: "
							+ generateCodeFromCodegen(fc));
			current_block.add(fc);
		} else {
			// Interacting function call?
			if (matchAnyFunctionCall(fc)) {

				if (fc.getArguments().size() != 0) {
					Variable[] parameters = getMatchForFunctionCall(fc).getCallVariables(model, ct,
							ct.getName());
					assert parameters.length == fc.getArguments().size() : "arguments size mismatch in functionc all ?!";
					// Arguments are matched to parameters by position; the assertion above
					// requires equal counts.
					int evaluated = 0;
					for (Iterator piter = fc.getArguments().iterator(); piter.hasNext();) {
						CExpression<?> carg = (CExpression<?>) piter.next();
						// FIXME only support var, int, float for the moment ...
						assert carg instanceof CVariableExpression || carg instanceof IntC
								|| carg instanceof FloatC : "function call only supports variable, int or float.";
						VariableReference vref = BipCreator.createVariableReference(parameters[evaluated]);
						evaluated++;

						Expression arg_exp = null;
						if (carg instanceof CVariableExpression) {
							CVariableExpression cve = (CVariableExpression) carg;
							Variable pt_var = BipUtil.getVariable(ct, cve.getVar().getLocalName());
							arg_exp = BipCreator.createVariableReference(pt_var);
						} else if (carg instanceof IntC) {
							String code = ((IntC) carg).getVal();
							arg_exp = BipCreator.createIntegerLiteral(Integer.parseInt(code));
						} else if (carg instanceof FloatC) {
							String code = ((FloatC) carg).getVal();
							arg_exp = BipCreator.createRealLiteral(code);
						} else
							assert false;
						AssignmentAction ar = BipCreator.createAssignmentAction(vref, arg_exp);
						// Add to current transition
						this.addActionToCurrentTransition(ar);
					}
				}
				// Closing here places the argument assignments before the callPort transition.
				purgeCurrentBlockToCurrentTransition(true);

				/*FIXME all these should be sharable if the external function has been analyzed before!
				 * -> check in model if port is defined. This behaviour could occur for other "interface" parameters
				 * e.g file ...
				 */
				final PortDefinition callPort = getMatchForFunctionCall(fc).getCallPortDefinition(model, ct,
						ct.getName());
				final PortDefinition returnPort = getMatchForFunctionCall(fc).getReturnPortDefinition(model, ct,
						ct.getName());

				// createNextState(false) leaves current_state unchanged until the call transition
				// exists; current_state is set on the next line.
				State return_opt_state = createNextState(false);
				this.current_transition = BipCreator.createTransition(callPort, null, current_state,
						return_opt_state, ct);
				current_state = return_opt_state;
				// incomplete return state
				current_transition = BipCreator.createUnclosedTransition(returnPort, null,
						return_opt_state, ct);
			}
			// Add function call to other if not defined in entries !
			else {
				logger.log(Level.INFO,
						"Adding function to block: " + generateCodeFromCodegen(fc));
				current_block.add(fc);
			}
		}
	}

	@Override
	public <TypeClass extends CType> void visit(Assignment<TypeClass> assignment) {
		if (fold_code_block) {
			// Add non-interacting ones to block for OpaqueElement processing
			if (!contains_interaction.containsKey(assignment)) {
				current_block.add(assignment);
			} // interacting ones will be packed with corresponding function
			// call we assume here only one interacting function call here
			// ! (e.g y = max(cos(x), sin(x)); -> 2 different variables...)
			else {
				// Exactly one interaction point per assignment is supported. The rvalue is visited
				// first so that its call ports and states exist. The lvalue then receives the
				// call's return variable on the return transition.
				Set<InteractionPoint> points = contains_interaction.get(assignment);
				assert points.size() == 1;
				InteractionPoint ip = points.iterator().next();
				AssignmentAction ar = BipCreator.createAssignmentAction(
						BipCreator.createVariableReference(BipUtil.getVariable(ct, assignment.getLvalue()
								.getVar().getLocalName())), BipCreator.createVariableReference(ip
								.getReturnVariable(model, ct, ct.getName())));
				// recursive generation of the function call down the tree
				assignment.getRvalue().accept(this);
				this.purgeCurrentBlockToCurrentTransition(false);
				// then final assignment (depending on the return value)
				this.addActionToCurrentTransition(ar);
			}
		} else {
			// get the lvalue
			if (scope.empty() && !avoidOpaque)
				current_block.add(assignment);
			else {
				Expression lvalue = translateCodegenExprToBIPExpr(assignment.getLvalue());
				assert (lvalue instanceof DataReference) : "Error: Unresolved l-value in assignment";
				Expression rvalue = translateCodegenExprToBIPExpr(assignment.getRvalue());
				String operator = assignment.getAssigType();
				AssignmentAction assignmentAction = BipCreator.createAssignmentAction((DataReference) lvalue,
						rvalue, operator);
				// Pending C code is flushed first so it precedes this assignment on the
				// transition.
				this.purgeCurrentBlockToCurrentTransition(false);
				String lExp = null, rExp = null;
				try {
					rExp = this.dumpExpressionToString(rvalue);
					lExp = this.dumpExpressionToString(lvalue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Assignments whose right side contains sizeof are rebuilt from rendered text,
				// e.g. "x", "=", "sizeof(int)" gives "x=sizeof(int);".
				if (rExp.contains("sizeof")) {
					// keep assignments with sizeof as raw C code
					Action rawCode = BipCreator.createOpaqueElementFromCCode(lExp + operator + rExp + ";");
					this.addActionToCurrentTransition(rawCode);
				} else {
					// add the assignment to the current transition
					this.addActionToCurrentTransition(assignmentAction);
				}
			}
		}
	}

	/**
	 * Each non-function declaration becomes an atom variable. The type name is the first specifier
	 * or, if there are none, the typedef name. Initializers at declaration are not supported.
	 */
	@Override
	public <TypeClass extends CType> void visit(CVariableDeclaration<TypeClass> var) {
		// add to the variables to the BIP model depending on type and
		// precedence
		if (var instanceof FunctionDefinition)
			return;
		logger.log(Level.INFO,
				"Adding variable declaration to BIP vars: " + generateCodeFromCodegen(var));
		// TODO External fields are ignored for the moment ?
		assert var.getVar().getInitValue() == null : "initialization of variable at declaration not supported";
		CType ctype = ((CBasicVariableDeclaration) var).getVar().getType();
		assert ctype instanceof BasicType;
		BasicType btype = (BasicType) ctype;
		String typeName = btype.getSpecifiers().isEmpty() ? btype.getTypeDefinition().getName() : (String) btype
				.getSpecifiers().get(0);
		CVariable cvar = ((CBasicVariableDeclaration<?>) var).getVar();
		String name = cvar.getLocalName();
		logger.log(Level.INFO, "Creating data var from C data var: " + typeName + " " + name);
		// FIXME variable of local scope should always be reinitialized ?-->
		// reset or not ?
		BipCreator.createVariable(BipCreator.createDataType(typeName, model), name, ct, false, false);
	}

	@Override
	public <TypeClass extends CType> void visit(Increment<TypeClass> increment) {
		if (fold_code_block) {
			if (!contains_interaction.containsKey(increment)) {
				current_block.add(increment);
			}
		} else {
			if (scope.empty())
				current_block.add(increment);
			// add the assignment to the operation
			else {

				UnaryExpression doincrement = BipCreator.createUnaryExpression(
						translateCodegenExprToBIPExpr(increment.getVarExpr()), "++");
				if (increment.isPostfixed)
					// postfix
					doincrement.setPostfix(true);
				this.purgeCurrentBlockToCurrentTransition(false);
				// add the assignment to the current transition
				this.addActionToCurrentTransition(doincrement);
			}
		}
	}

	@Override
	public <TypeClass extends CType> void visit(Decrement<TypeClass> decrement) {
		if (fold_code_block) {
			if (!contains_interaction.containsKey(decrement)) {
				current_block.add(decrement);
			}
		} else {
			if (scope.empty())
			current_block.add(decrement);
		// add the assignment to the operation
			else {
			UnaryExpression doDecrement = BipCreator.createUnaryExpression(
					translateCodegenExprToBIPExpr(decrement.getVarExpr()), "--");
			if (decrement.isPostfixed)
				// postfix
				doDecrement.setPostfix(true);
				this.purgeCurrentBlockToCurrentTransition(false);
			// add the assignment to the current transition
			this.addActionToCurrentTransition(doDecrement);
			}
		}
	}

	/**
	 * Dispatches by concrete type. A non-CStatement ends the whole block, so no later statement in
	 * it is visited. Function definitions other than entryFunction are skipped.
	 */
	@Override
	public void visit(AbstractBlock<?> block) {

		// dispatch each statement of the block to its visit method
		int size = block.size();

		for (int i = 0; i < size; i++) {
			Statement statement = block.get(i);

			if (!(statement instanceof CStatement))
				return;

			if (statement instanceof FunctionDefinition) {
				if (((FunctionDefinition<?>) statement).getName().equals(entryFunction))
					((FunctionDefinition<?>) statement).accept(this);
			} else if (statement instanceof CBasicVariableDeclaration<?>)
				((CBasicVariableDeclaration<?>) statement).accept(this);
			else if (statement instanceof FunctionCall)
				((FunctionCall) statement).accept(this);
			else if (statement instanceof Return)
				((Return) statement).accept(this);
			else if (statement instanceof For)
				((For) statement).accept(this);
			else if (statement instanceof WhileDo)
				((WhileDo) statement).accept(this);
			else if (statement instanceof DoWhile)
				((DoWhile) statement).accept(this);
			else if (statement instanceof IfElse)
				((IfElse) statement).accept(this);
			else if (statement instanceof SwitchCase)
				((SwitchCase) statement).accept(this);
			else if (statement instanceof Break)
				((Break) statement).accept(this);
			else if (statement instanceof Continue)
				((Continue) statement).accept(this);
			else if (statement instanceof TypeDef<?>)
				((TypeDef<?>) statement).accept(this);
			else if (statement instanceof Assignment<?>)
				((Assignment<?>) statement).accept(this);
			else if (statement instanceof Increment<?>)
				((Increment<?>) statement).accept(this);
			else if (statement instanceof Decrement<?>)
				((Decrement<?>) statement).accept(this);
			else if (statement instanceof CStatement) {

				// When folding, unhandled statements without interaction go into the pending C
				// block; one with an interaction is not supported.
				if (this.fold_code_block) {
					if (!this.contains_interaction.containsKey(statement)) {
						this.current_block.add((CStatement) statement);
					}
					// Inner Interaction expected and not handled in the visitor
					else {
						assert false : "inner interaction not handled";
					}
				} else {
					// No specific instanceof means generic traversal of the
					// block, add to main block that will be emptied if
					// stepp-interactions are encountered ...
					logger.log(Level.INFO,
							"Adding statement to block: " + generateCodeFromCodegen(statement));
					this.current_block.add((CStatement) statement);
				}
			} else
				assert false : "unforseen case";
		}
	}

	/**
	 * Renders a BIP expression as text through Reverse into an in-memory buffer.
	 */
	protected String dumpExpressionToString(Expression exp) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream w = new PrintStream(os);
		Reverse revers = new Reverse(w);
		revers.decompile(exp, false);
		w.close();
		return os.toString();
	}

	/**
	 * Joins the rendered target and value around op, e.g. " = " gives "x = y + 1".
	 */
	protected String dumpAssignmentToString(AssignmentAction assignmentAction, String op) throws Exception {
		final DataReference assignedTarget = assignmentAction.getAssignedTarget();
		final Expression assignedValue = assignmentAction.getAssignedValue();
		String str = this.dumpExpressionToString(assignedTarget) + op + this.dumpExpressionToString(assignedValue);
		return str;
	}
}
