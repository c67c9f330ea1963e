/*
 * Checks the C-to-BIP translation from start to finish. Each test writes a small C function step
 * into a temporary file, then preprocesses it with gcc and parses it into a C model.
 * FindInteractionPointsVisitor and then C2BIPVisitor run over that model with the interaction
 * points get and put. The tests then inspect the resulting atom Step, either through its
 * transitions or through its .bip text printed by Reverse.
 */
package ujf.verimag.bip.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.lang.c.CodeGenCHelper;
import org.objectweb.think.codegen.lang.c.StatementBlock;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.metamodelAPI.BipUtil;

class C2BIPVisitorTest {

	/**
	 * JUnit gives each test a fresh directory, so the step.c file written by one test never
	 * clashes with another's.
	 */
	@TempDir
	Path dir;

	/**
	 * Translates the function step of the given C code, with the interaction points get and put,
	 * folding the code without interaction or not.
	 */
	private C2BIPVisitor translate(String code, boolean fold) throws Exception {
		Path source = dir.resolve("step.c");
		// The prototypes of get and put come before the tested code, so the calls inside step
		// parse against declared functions.
		Files.writeString(source, "int get(int port);\nvoid put(int port, int value);\n" + code);
		List<String> command = new ArrayList<String>(Arrays.asList("gcc"));
		// Needs gcc on the PATH; the call returns the path of the preprocessed file, which
		// parseFile then reads.
		String preprocessed = CodeGenCHelper.preprocessesFile(source.toString(), command, "c2bip-", false, null);
		StatementBlock cModel = CodeGenCHelper.parseFile(preprocessed, null, null, false);
		// Only the parsed model is used after this point, so the preprocessed file can be removed.
		Files.delete(Path.of(preprocessed));

		// get returns an int and put is void, so only get has a return variable; put's return port
		// carries no data.
		InteractionPoint get = new InteractionPoint("int", "get", new String[] { "int" });
		InteractionPoint put = new InteractionPoint("void", "put", new String[] { "int", "int" });
		FindInteractionPointsVisitor finder = new FindInteractionPointsVisitor();
		finder.addInteractionMethod(get, put);
		// The finder has to run first, because its map of statements to the interaction points
		// they contain is what the folding constructor receives.
		cModel.accept(finder);
		Map<Statement, Set<InteractionPoint>> interactions = finder.getStatementWithInnerInteraction();

		C2BIPVisitor visitor = fold ? new C2BIPVisitor("step", "Step", "steps", interactions)
				: new C2BIPVisitor("step", "Step", "steps");
		// The translating visitor needs the same points as the finder, registered before accept,
		// since calls are matched against this list during the visit.
		visitor.addInteractionMethod(get, put);
		cModel.accept(visitor);
		return visitor;
	}

	/** The model as .bip text, each line without its indentation. */
	private String text(C2BIPVisitor visitor) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new Reverse(new PrintStream(os, true)).decompile(visitor.getModel());
		// The multiline flag strips the leading tabs of every line, so the expected fragments can
		// be written without indentation.
		return os.toString().replaceAll("(?m)^\t+", "");
	}

	@Test
	void interactionCallsBecomeCallAndReturnTransitions() throws Exception {
		C2BIPVisitor visitor = translate(
				"int step(int n) {\n\tint v;\n\tv = get(1);\n\tput(2, v);\n\tv = v + n;\n\treturn v;\n}\n", true);

		AtomType atom = BipUtil.getAtomTypeDefinition("Step", visitor.getModel());
		assertNotNull(atom);
		List<String> triggers = new ArrayList<String>();
		for (Transition t : ((PetriNet) atom.getBehavior()).getTransition())
			triggers.add(((PortDefinitionReference) t.getTrigger()).getTarget().getName());
		// startp comes first and returnp last, and each interaction point adds a call transition
		// followed directly by its return transition.
		assertEquals(Arrays.asList("startp", "get_call", "get_return", "put_call", "put_return", "returnp"),
				triggers);
		// One exposed variable per parameter of put, which has two ints.
		assertEquals(2, BipUtil.getPortDefinition(atom, "put_call").getExposedVariable().size());
		assertEquals(1, BipUtil.getPortDefinition(atom, "get_return").getExposedVariable().size());
		// The call port is created through createPortDefinitionAndExport, while the return port is
		// only defined and not exported.
		assertTrue(BipUtil.IsExported(BipUtil.getPortDefinition(atom, "get_call"), atom));
	}

	@Test
	void continueInWhileAndDoWhileGoesToTheConditionRecomputed() throws Exception {
		// Not folded, so every statement gets its own states and the state numbers in the
		// fragments stay predictable.
		String model = text(translate("int step(int n) {\n\tint k;\n\tk = 0;\n"
				+ "\tdo {\n\t\tk++;\n\t\tif (k == 2)\n\t\t\tcontinue;\n\t\tput(2, k);\n\t} while (k < 3);\n"
				+ "\twhile (k < 6) {\n\t\tk++;\n\t\tif (k == 5)\n\t\t\tcontinue;\n\t\tput(3, k);\n\t}\n"
				+ "\treturn k;\n}\n", false));
		// Each assertion passes the whole model as its failure message, which shows the actual
		// output when a fragment is missing.
		assertTrue(model.contains("on internalstepp from S2 to S6 provided (k == 2) do {\n"
				+ "{#doWhile_0_condition = (k < 3);#}\n}\n"), model);
		assertTrue(model.contains("on put_call from S4 to S5\non put_return from S5 to S6"), model);
		assertTrue(model.contains("on internalstepp from S6 to S1 provided (doWhile_0_condition)\n"), model);
		assertTrue(model.contains("on internalstepp from S8 to S7 provided (k == 5) do {\n"
				+ "{#whileDo_1_condition = (k < 6);#}\n}\n"), model);
	}

	@Test
	void switchInLoopJoinsItsCasesAndLeavesContinuesToTheLoop() throws Exception {
		String model = text(translate("int step(int n) {\n\tint k;\n\tint v;\n\tk = 0;\n"
				+ "\twhile (k < 3) {\n\t\tk++;\n\t\tif (k == 2)\n\t\t\tcontinue;\n"
				+ "\t\tswitch (v = k) {\n\t\tcase 1:\n\t\t\tput(2, v);\n\t\t\tbreak;\n"
				+ "\t\tcase 3:\n\t\t\tput(3, v);\n\t\t\tcontinue;\n\t\t}\n"
				+ "\t\tput(4, k);\n\t}\n\treturn k;\n}\n", false));
		// the continue before the switch, the switch value, the break, no case matched, the
		// continue in a case
		assertTrue(model.contains("on internalstepp from S2 to S1 provided (k == 2) do {\n"
				+ "{#whileDo_0_condition = (k < 3);#}\n}\n"), model);
		// The switch value is computed by its own transition before any case is tested.
		assertTrue(model.contains("on internalstepp from S3 to S4 do {\n{#v = k;#}\n}\n"), model);
		assertTrue(model.contains("on put_return from S6 to S11\n"), model);
		assertTrue(model.contains("on internalstepp from S7 to S10 provided (v != 3)\n"
				+ "on internalstepp from S10 to S11\n"), model);
		assertTrue(model.contains("on put_return from S9 to S1 do {\n{#whileDo_0_condition = (k < 3);#}\n}\n"),
				model);
	}

	@Test
	void forLoopRunsItsInitAndItsIncrementOnContinue() throws Exception {
		String model = text(translate("int step(int n) {\n\tint i;\n"
				+ "\tfor (i = 0; ; i++) {\n\t\tif (i == 1)\n\t\t\tcontinue;\n\t\tput(2, i);\n\t}\n"
				+ "\treturn i;\n}\n", false));
		// The for init is placed on the start transition, and the missing condition leaves the
		// loop-back transitions without a guard.
		assertTrue(model.contains("on startp from START to S1 do {\n{#i = 0;\n#}\n}\n"), model);
		assertTrue(model.contains("on internalstepp from S2 to S1 provided (i == 1) do {\n{#i++;\n#}\n}\n"), model);
		assertTrue(model.contains("on put_return from S5 to S1 do {\n{#i++;\n#}\n}\n"), model);
	}

}
