/*
 * Each test runs misalin on an input network and checks the BIP text it writes, by substring or
 * regex and sometimes by reading it back with Run.parse. Most tests run misalin in this JVM
 * through Run.inProcess; runs where the program exits go to a new JVM through Run.exiting. The
 * setup translates app.xml once and keeps the text in the static model field, which atom searches,
 * so atom only works after translateTheExample has run. Tests that need other input first call
 * network to write a small process network and its C sources, then translate that.
 */
package MISALIN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jobs.Run;

/** Runs misalin on the example; the written model is read as text and by the parser. */
class MisaLinTest {

	/**
	 * Text of app_SWModel.bip written by the setup, read by every test that calls atom.
	 */
	private static String model;

	@BeforeAll
	static void translateTheExample() throws Exception {
		// Deleting first means that if the translation writes nothing, Run.read fails instead of
		// returning a file left by an earlier run.
		Files.deleteIfExists(Paths.get("app_SWModel.bip"));
		// What misalin prints is discarded; only the written file is checked.
		Run.inProcess(MisaLin::main, "-f", "app.xml");
		model = Run.read("app_SWModel.bip");
	}

	/**
	 * Writes {@code <name>.xml}, one process per source with output port 1, and the sources {@code src/<name><i>.c},
	 * each followed by an init function (the first one found is used).
	 */
	private static void network(String name, String... sources) throws Exception {
		// Example: network("decl", s) writes src/decl0.c, holding the dol.h include, the typedef
		// with field n, s and p_init. It also writes decl.xml with one process decl0 whose source
		// is decl0.c.
		String xml = "<processnetwork name=\"" + name + "\">\n";
		for (int i = 0; i < sources.length; i++) {
			Files.write(Paths.get("src/" + name + i + ".c"), ("#include \"dol.h\"\ntypedef struct _local_states { int n; } S;\n"
					+ sources[i] + "void p_init(DOLProcess *p) { p->local->n = 0; }\n").getBytes());
			xml += "<process name=\"" + name + i + "\"><port type=\"output\" name=\"1\"/>"
					+ "<source type=\"c\" location=\"" + name + i + ".c\"/></process>\n";
		}
		Files.write(Paths.get(name + ".xml"), (xml + "</processnetwork>\n").getBytes());
	}

	/** The text of atom type {@code name}. */
	private static String atom(String name) {
		// The opening parenthesis keeps a longer name with the same prefix from matching. The
		// result runs up to, but not including, the first closing end after it; if there is no
		// end, substring throws.
		int begin = model.indexOf("\tatom type " + name + "(");
		assertTrue(begin >= 0, "no atom type " + name);
		return model.substring(begin, model.indexOf("\n\tend\n", begin));
	}

	@Test
	void writesOneAtomTypePerProcessAndTheirNetwork() throws Exception {
		// Reading the file back with the parser checks that it is a well-formed model named
		// bipSWModel.
		assertEquals("bipSWModel", Run.parse("app_SWModel.bip").getName());
		assertTrue(atom("P1_type").contains("\t\texport port ProcessOutPort DOL_write_1_call is DOL_write_1_call\n"));
		assertTrue(atom("P2_type").contains("\t\texport port ProcessInPort DOL_read_1_call is DOL_read_1_call\n"));
		assertTrue(atom("P2_type").contains("\t\texport port ProcessOutPort DOL_write_2_call is DOL_write_2_call\n"));
		assertTrue(atom("P3_type").contains("\t\tport returnPort DOL_read_return\n"));
		// Each expected line is matched with its two tabs and its newline, so only whole lines
		// inside the network count.
		for (String line : new String[] { "component P1_type P1_ins", "component SWChannel C1_ins(40)",
				"component SWChannel C2_ins(40)",
				"connector ProcessToChannelConnector P1_C1(P1_ins.DOL_write_1_call, C1_ins.recv)",
				"connector ChannelToProcessConnector C2_P3(C2_ins.send, P3_ins.DOL_read_1_call)" })
			assertTrue(model.contains("\t\t" + line + "\n"), line);
		assertTrue(model.endsWith("\tcomponent processNetwork rootProcessNetwork\nend\n"));
	}

	@Test
	void aWriteSetsItsBufferThenCallsAndReturns() {
		String p1 = atom("P1_type");
		// The two groups are the states on either side of the write call. The checks then need a
		// guarded transition into the first state that fills v, address and size, and the return
		// leaving the second state.
		Matcher call = Pattern.compile("\t\ton DOL_write_1_call from (S\\d+) to (S\\d+)\n").matcher(p1);
		assertTrue(call.find(), p1);
		assertTrue(p1.contains(" to " + call.group(1) + " provided (i < 3) do {\n\t\t\t{#v = p->local->index * 10;\n#}\n"
				+ "\t\t\taddress = &v;\n\t\t\t{#size = sizeof(int);#}\n"), p1);
		assertTrue(p1.contains("\t\ton DOL_write_return from " + call.group(2) + " to "), p1);
	}

	@Test
	void aDetachStateIsNeverLeft() {
		for (String p : new String[] { "P1_type", "P2_type", "P3_type" }) {
			// The optional group lets find match a detach transition with or without a guard; when
			// the guard is missing, group(2) is null and the assertEquals below fails naming the
			// process.
			Matcher detach = Pattern.compile("\t\ton internalstepp from (DETACH\\d+) to \\w+( provided \\(0\\))?\n")
					.matcher(atom(p));
			assertTrue(detach.find(), p);
			assertEquals(" provided (0)", detach.group(2), p);
		}
	}

	@Test
	void aLoopComesBackToItsTestState() {
		String p1 = atom("P1_type");
		// group(1) is the loop's test state: the negated guard must leave it for S7, and the step
		// holding the body's increments must come back to it.
		Matcher test = Pattern.compile("\t\ton internalstepp from (S\\d+) to S\\d+ provided \\(i < 3\\)").matcher(p1);
		assertTrue(test.find(), p1);
		assertTrue(p1.contains("\t\ton internalstepp from " + test.group(1) + " to S7 provided (!(i < 3))"), p1);
		assertTrue(p1.contains(" to " + test.group(1) + " do {\n\t\t\t{#p->local->index++;\ni++;\n#}"), p1);
		String p3 = atom("P3_type");
		// In P3 the loop condition is first stored in whileDo_2_condition, and the exit transition
		// tests its negation.
		assertTrue(p3.contains("\t\t\t{#whileDo_2_condition = (k < 2);#}\n"), p3);
		assertTrue(p3.contains(" provided (!whileDo_2_condition)"), p3);
	}

	@Test
	void aFunctionThatInteractsIsInlinedAndTheOthersKept() {
		String p2 = atom("P2_type");
		// The inlined call leaves its result in the data variable emit_value, which is assigned to
		// emit_out, and no call to emit remains. scale does no interaction, so it stays a declared
		// function, defined as a member of P2_type.
		assertTrue(p2.contains("\t\tdata int emit_value\n") && p2.contains("\t\t\temit_out = emit_value;\n"), p2);
		assertFalse(p2.contains("emit("), p2);
		assertTrue(p2.contains("int scale(int x);\n") && p2.contains("int P2_type::scale(int x) {"), p2);
	}

	@Test
	void declarationsAndNamedConstantsKeepTheirTypesAndValues() throws Exception {
		// The source has pointer locals, a three-dimensional array initializer and enum constants,
		// one of which names the output port.
		network("decl", "enum { OUTPORT = 1 };\nenum color { RED, GREEN = 5, BLUE };\n"
				+ "int p_fire(DOLProcess *p) {\n double *d;\n long *l;\n int a[2][1][1] = {{{1}}, {{2}}};\n int v = BLUE;\n"
				+ " DOL_write((void*)OUTPORT, &v, sizeof(int), p);\n return 0;\n}\n");
		Run.inProcess(MisaLin::main, "-f", "decl.xml");
		String decl = Run.read("decl_SWModel.bip");
		// The backreference \1 makes the data declaration reuse the numbered pointer typedef found
		// by the same match.
		assertTrue(Pattern.compile("typedef double\\* (double_Ptr_\\d+);\n[\\s\\S]*\t\tdata \\1 d\n").matcher(decl).find(), decl);
		assertTrue(Pattern.compile("typedef long\\* (long_Ptr_\\d+);\n[\\s\\S]*\t\tdata \\1 l\n").matcher(decl).find(), decl);
		assertTrue(decl.contains("{#a[0][0][0] = 1;\na[1][0][0] = 2;\n#}"), decl);
		// Enum values follow C: RED takes 0, GREEN is set to 5, and BLUE follows as 6.
		assertTrue(decl.contains("#define RED 0\n#define GREEN 5\n#define BLUE 6\n"), decl);
		// OUTPORT is 1, so the write goes through port 1.
		assertTrue(decl.contains("\t\ton DOL_write_1_call from S1 to S2\n"), decl);
	}

	@Test
	void anInlinedFunctionWritesOnThePortItsCallerNames() throws Exception {
		// The helper takes the port as a parameter, and the caller passes a buffer filled by
		// createPort. The write transition therefore needs a strcmp guard against port name "1".
		network("inl", "void send(void *port, int v, DOLProcess *p) { DOL_write(port, &v, sizeof(int), p); }\n"
				+ "int p_fire(DOLProcess *p) {\n char name[8];\n createPort(name, 1, 1, 0, 1);\n send((void*)name, 3, p);\n return 0;\n}\n");
		Run.inProcess(MisaLin::main, "-f", "inl.xml");
		String inl = Run.read("inl_SWModel.bip");
		assertTrue(Pattern.compile("\t\ton DOL_write_1_call from S\\d+ to S\\d+ provided \\(!strcmp\\(name, \"1\"\\)\\)\n").matcher(inl).find(), inl);
	}

	@Test
	void anInteractionTheInitializationCannotHoldIsReported() throws Exception {
		// q_init comes before the p_init that network appends, so it is the init function used,
		// and its write sits inside a do-while loop.
		network("init", "int p_fire(DOLProcess *p) { return 0; }\n"
				+ "void q_init(DOLProcess *p) { int v = 1; do { DOL_write((void*)1, &v, sizeof(int), p); } while (0); }\n");
		String[] init = Run.exiting("MISALIN.MisaLin", "-f", "init.xml");
		// init[0] is the exit code and init[1] is the merged output, shown if the code differs.
		assertEquals("1", init[0], init[1]);
		assertTrue(init[1].contains("inner interaction not handled"), init[1]);
	}

	@Test
	void refusesBadOptions() throws Exception {
		// Three wrong command lines, each run in a new JVM because misalin exits: an unknown
		// option, no -f, and an -i naming a file that does not exist.
		String[] unknown = Run.exiting("MISALIN.MisaLin", "-f", "app.xml", "--fast");
		assertEquals("1", unknown[0]);
		assertTrue(unknown[1].contains("\nUsage: misalin -f <process_network.xml> [options] \n"), unknown[1]);
		String[] noInput = Run.exiting("MISALIN.MisaLin", "--avoid-opaque");
		assertEquals("1", noInput[0]);
		assertTrue(noInput[1].contains("\nError: No input file specified\nUsage: misalin"), noInput[1]);
		String[] badInclude = Run.exiting("MISALIN.MisaLin", "-f", "app.xml", "-i", "nofile.c");
		assertEquals("1", badInclude[0]);
		assertTrue(badInclude[1].contains("[ERROR] invalid file name \"nofile.c\""), badInclude[1]);
	}

	@Test
	void staticProfilingTimesEachStep() throws Exception {
		Run.inProcess(MisaLin::main, "-f", "app.xml", "--profile-static");
		assertEquals("bipSWModel", Run.parse("app_SWModel_4StaticProfiler.bip").getName());
		String profiled = Run.read("app_SWModel_4StaticProfiler.bip");
		assertTrue(profiled.contains("{##ifdef WT_PROF\nextern \"C\" {\nextern void wpapi_init();"), profiled);
		// split with limit -1 keeps trailing empty strings, so the number of pieces minus one
		// counts every occurrence: here one compDelay per process type.
		assertEquals(3, profiled.split("\t\tdata int compDelay\n", -1).length - 1);
		assertTrue(profiled.contains("\t\tinitial to START do {\n\t\t\t{##ifdef WT_PROF\n  wpapi_init();"), profiled);
		assertTrue(profiled.contains(" provided (i < 3) do {\n\t\t\t{##ifdef WT_PROF\n  wpapi_begin("), profiled);
		assertTrue(profiled.contains("\n  compDelay = wpapi_end("), profiled);
		// Each of the three detach transitions begins its profiling block with wpapi_over.
		assertEquals(3, profiled.split(" to DETACH\\d+ do \\{\n\t\t\t\\{##ifdef WT_PROF\n  wpapi_over\\(\\);\n", -1).length - 1);
		assertFalse(profiled.contains("tr_Table"));
	}

	@Test
	void staticProfilingWithTablesAddsEachDelayToItsTable() throws Exception {
		Run.inProcess(MisaLin::main, "-f", "app.xml", "--profile-static-g");
		assertEquals("bipSWModel", Run.parse("app_SWModel_4Static_G_Profiler.bip").getName());
		String profiled = Run.read("app_SWModel_4Static_G_Profiler.bip");
		assertTrue(profiled.contains("prof_head_T tr_Table["), profiled);
		assertTrue(profiled.contains("addValue(&tr_Table[tr_index], compDelay);"), profiled);
		assertTrue(profiled.contains("\n  compDelay = wpapi_end("), profiled);
		// The first process detaches in both branches of an if; the second only writes on port 1.
		network("detach", "int p_fire(DOLProcess *p) {\n if (p->local->n > 1) {\n  DOL_detach(p);\n } else {\n  DOL_detach(p);\n }\n return 0;\n}\n",
				"int p_fire(DOLProcess *p) {\n DOL_write((void*)1, &p->local->n, sizeof(int), p);\n return 0;\n}\n");
		Run.inProcess(MisaLin::main, "-f", "detach.xml", "--profile-static-g");
		String detach = Run.read("detach_SWModel_4Static_G_Profiler.bip");
		// Counted the same way, the written model must hold exactly two runner loops and no
		// REPLACEME text.
		assertEquals(2, detach.split("\tfor\\(int i=0;i<\\d+;i\\+\\+\\)\\{\n\t\tprof_T_P runner", -1).length - 1, detach);
		assertFalse(detach.contains("REPLACEME"), detach);
	}

}
