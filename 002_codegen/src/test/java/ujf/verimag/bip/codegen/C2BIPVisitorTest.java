package ujf.verimag.bip.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import ujf.verimag.bip.metamodelAPI.BipUtil;

class C2BIPVisitorTest {

	@TempDir
	Path dir;

	@Test
	void interactionCallsBecomeCallAndReturnTransitions() throws Exception {
		Path source = dir.resolve("step.c");
		Files.writeString(source, "int get(int port);\nvoid put(int port, int value);\n"
				+ "int step(int n) {\n\tint v;\n\tv = get(1);\n\tput(2, v);\n\tv = v + n;\n\treturn v;\n}\n");
		List<String> command = new ArrayList<String>(Arrays.asList("gcc"));
		String preprocessed = CodeGenCHelper.preprocessesFile(source.toString(), command, "c2bip-", false, null);
		StatementBlock cModel = CodeGenCHelper.parseFile(preprocessed, null, null, false);
		Files.delete(Path.of(preprocessed));

		InteractionPoint get = new InteractionPoint("int", "get", new String[] { "int" });
		InteractionPoint put = new InteractionPoint("void", "put", new String[] { "int", "int" });
		FindInteractionPointsVisitor finder = new FindInteractionPointsVisitor();
		finder.addInteractionMethod(get, put);
		cModel.accept(finder);
		Map<Statement, Set<InteractionPoint>> interactions = finder.getStatementWithInnerInteraction();

		C2BIPVisitor visitor = new C2BIPVisitor("step", "Step", "steps", interactions);
		visitor.addInteractionMethod(get, put);
		cModel.accept(visitor);

		AtomType atom = BipUtil.getAtomTypeDefinition("Step", visitor.getModel());
		assertNotNull(atom);
		List<String> triggers = new ArrayList<String>();
		for (Transition t : ((PetriNet) atom.getBehavior()).getTransition())
			triggers.add(((PortDefinitionReference) t.getTrigger()).getTarget().getName());
		assertEquals(Arrays.asList("startp", "get_call", "get_return", "put_call", "put_return", "returnp"),
				triggers);
		assertEquals(2, BipUtil.getPortDefinition(atom, "put_call").getExposedVariable().size());
		assertEquals(1, BipUtil.getPortDefinition(atom, "get_return").getExposedVariable().size());
		assertTrue(BipUtil.IsExported(BipUtil.getPortDefinition(atom, "get_call"), atom));
	}

}
