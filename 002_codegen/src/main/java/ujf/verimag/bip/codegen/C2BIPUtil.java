package ujf.verimag.bip.codegen;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;

public class C2BIPUtil {

	/**
	 * Every function definition with a body seen so far, across all translated files, so that an
	 * extern prototype can find its body.
	 */
	public static List<FunctionDefinition<?>> funcDefList = new ArrayList<FunctionDefinition<?>>();

}
