/*
 * Static helpers that build C text fragments for the component generator: function headers,
 * parameter strings, variable declarations, an enum and indentation. Expressions and actions are
 * instead written straight to a PrintStream through the BIP C-model library. All of them share one
 * chain of generator objects built once at class load.
 */
package telleVan;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.cgeneration.CConstruct;
import ujf.verimag.bip.cgeneration.CFileGen;
import ujf.verimag.bip.cmodel.CExpression;
import ujf.verimag.bip.cmodel.CStm;
import ujf.verimag.bip.cmodel.CmodelFactory;
import ujf.verimag.bip.cxxcodegen.CxxExpressionGenerator;
import ujf.verimag.bip.cxxcodegen.CxxStatementGenerator;

public class CGenerator {
	public final static String INDENTATION = "  ";
	private static CFileGen cfilgen = new CFileGen();
	private static final CmodelFactory cFactory = CmodelFactory.eINSTANCE;
	/**
	 * The factory feeds the builder, and the builder feeds the expression generator. Both the
	 * builder and the expression generator then feed the statement generator, so the statements
	 * are translated with the same expression logic.
	 */
	private static final CConstruct cBuilder = new CConstruct(cFactory);
	private static CxxExpressionGenerator expGen = new CxxExpressionGenerator(cBuilder);
    private static CxxStatementGenerator stmGen = new CxxStatementGenerator(cBuilder, expGen);
    
    
	/**
	 * Emits only the header and the opening brace; the caller writes the body and the closing
	 * brace. For example, ("f","void*",["int a","int b"]) gives "void* f(int a, int b) {". A null
	 * or empty list gives "void* f() {".
	 */
	public static String genFunction(String name, String _return, List<String> Parameters){
		String function = "";
		function += _return + " "+ name + "(";
		if (Parameters != null && Parameters.size() > 0) {
			int size = Parameters.size() - 1;
			for (int i = 0; i < size; i++) {
				function += Parameters.get(i) + ", ";
			}
			function += Parameters.get(size);
		}
		function += ") {";
		return function;
	}

	/**
	 * Each parameter type must be an OpaqueElement whose body is the C type text, giving for
	 * example "int size". With assertions disabled, a different type fails at the cast with
	 * ClassCastException.
	 */
	public static List<String> genParameter(List<DataParameter> DataParameters) {
		List<String> StringDataParameter = new LinkedList<String>();
			for (DataParameter dp: DataParameters) {
				assert dp.getType() instanceof OpaqueElement : "DataParameter type should be Opaque Element";
				OpaqueElement datatype = (OpaqueElement) dp.getType();
				StringDataParameter.add(datatype.getBody() + " " + dp.getName());
			}
		return StringDataParameter;
	
	}

	/**
	 * A null or empty initializer drops the assignment. ("int","X","S0") gives "  int X = S0;".
	 */
	public static String genDeclareVariable(String type, String id, String initialize) {
		String StringDecVar = INDENTATION + type + " " + id;
		if(initialize != null && !initialize.equals("")){
			StringDecVar += " = " + initialize;
		}
		StringDecVar += ";";
		return StringDecVar;
	}

	/**
	 * The last name is appended separately to avoid a trailing comma, so [A,B] gives "  enum int
	 * {A, B };". An empty list makes get(-1) throw.
	 */
	public static String genEnum(List<State> States) {
		String StringEnum = INDENTATION + "enum int {";
		int size = States.size() - 1;
		for (int i = 0; i < size; i++) {
			StringEnum += States.get(i).getName() + ", ";
		}
		StringEnum += States.get(size).getName() + " };";
		return StringEnum;
	}
	
	public static void generateExpression(Expression exp, PrintStream file, boolean inExpression){
		CExpression cexp = expGen.generateExpr(exp);
		cfilgen.generateExpression(cexp, file, inExpression);
	}
	
	public static void generateAction(Action a,PrintStream file){
		CStm Caction = stmGen.generateStm(a);
		cfilgen.generateStm(Caction, file);
	}
	
	/**
	 * Repeats INDENTATION n times, so Indent(3) is six spaces and any n ≤ 0 gives "".
	 */
	public static String Indent(int n){
		String indent = "";
		 for (int i = 1; i <= n; i++){
			 indent += INDENTATION; 
		 }
		return indent;
	}
}
