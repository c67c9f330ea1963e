/*
 * Tests dol2c, which turns misalin's model of the example and map.xml into one C file per process
 * instance plus process.map and channel.map. The setup deletes the old outputs and runs misalin
 * and then dol2c once in this JVM; the tests read the written files as text. One test rewrites
 * P2_ins.c from an edited model, then regenerates the example's files so they match the setup
 * again. The path that exits runs in a new JVM.
 */
package telleVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import MISALIN.MisaLin;
import jobs.Run;

/** Runs misalin then dol2c on the example and reads the C files and maps it writes. */
class MainTest {

	@BeforeAll
	static void generateTheExample() throws Exception {
		// Deleting first means that a file dol2c fails to write makes Run.read fail, rather than
		// return an old copy.
		for (String f : new String[] { "P1_ins.c", "P2_ins.c", "P3_ins.c", "process.map", "channel.map" })
			Files.deleteIfExists(Paths.get(f));
		Run.inProcess(MisaLin::main, "-f", "app.xml");
		Run.inProcess(Main::main, "-f", "app_SWModel.bip", "-map", "map.xml");
	}

	@Test
	void writesOneCFilePerProcessAndTheMaps() throws Exception {
		String p2 = Run.read("P2_ins.c");
		// P2 uses both channels, so it declares both queue handles.
		assertTrue(p2.contains("extern q_handle_t q_handle_C1 NPL_SHARED_ATTR;\nextern q_handle_t q_handle_C2 NPL_SHARED_ATTR;\n"), p2);
		assertTrue(p2.contains("void* P2_ins_execute() {\n  /*** initialize control location ***/\n  int BIP_CTRL_LOC = START;"), p2);
		// The helper scale is written without its P2_type:: prefix.
		assertTrue(p2.contains("\nint  scale(int x) {\n"), "the helper without its type prefix");
		assertTrue(Run.read("P1_ins.c").contains("#define DETACH6 6\n"));
		// P3 reads channel C2 through a local handle named after its read port.
		assertTrue(Run.read("P3_ins.c").contains("  q_handle_t Q_read_1_call = q_handle_C2;\n"));
		String processes = Run.read("process.map");
		// The process map lists the three processes, each with its core and its execute function;
		// the channel map gives each channel a buffer of 40 TYPE entries.
		assertTrue(processes.contains("#define NUM_PROCESS 3\n"), processes);
		assertTrue(processes.contains("{\"P1\", 0, ARM1, P1_ins_execute},\n{\"P2\", 0, ARM2, P2_ins_execute},\n"
				+ "{\"P3\", 0, ARM3, P3_ins_execute},\n};"), processes);
		String channels = Run.read("channel.map");
		assertTrue(channels.contains("#define NUM_CHANNEL 2\n") && channels.contains("TYPE C2_buffer[40] NPL_SHARED_ATTR;\n")
				&& channels.contains("{ \"C1\", (void*)C1_buffer, 40, sizeof(TYPE), &q_handle_C1 },\n"), channels);
	}

	@Test
	void eachStateTestsTheGuardsOfItsTransitions() throws Exception {
		String p1 = Run.read("P1_ins.c");
		// S2 tests the loop guard and then its negation in an if / else if chain, while S8, whose
		// transition is unguarded, tests true.
		assertTrue(p1.contains("      case S2 : {\n        if(i < 3) {\n"), p1);
		assertTrue(p1.contains("        else if(!(i < 3)) {\n"), p1);
		assertTrue(p1.contains("      case S8 : {\n        if(true) {\n          BIP_CTRL_LOC=START ;\n"), p1);
	}

	@Test
	void aSendPushesAndAReceivePopsTheQueue() throws Exception {
		// The write pushes a segment built from address and size, the read pops one, and both
		// assert Q_SUCCESS.
		assertTrue(Run.read("P1_ins.c").contains("          tmp_segment.base = address;\n          tmp_segment.size = size;\n"
				+ "          status = Q_PUSH(Q_write_1_call, NULL, &tmp_segment);\n          TEST_ASSERT(status == Q_SUCCESS);\n"));
		assertTrue(Run.read("P3_ins.c").contains("          status = Q_POP(Q_read_1_call, NULL, &tmp_segment);\n"
				+ "          TEST_ASSERT(status == Q_SUCCESS);\n"));
	}

	@Test
	void aDetachStateReturns() throws Exception {
		// The detach state's guard 0 never holds, so control falls through to return 0.
		assertTrue(Run.read("P2_ins.c").contains("      case DETACH9 : {\n        if(0) {\n          BIP_CTRL_LOC=S10 ;\n        }\n"
				+ "        /*** return from this function ***/\n        return 0;\n"));
		// A copy of the model gets a second transition out of DETACH9, also guarded by 0.
		String detach = "\t\ton internalstepp from DETACH9 to S10 provided (0)\n";
		Files.write(Paths.get("twoWaysOut.bip"), Run.read("app_SWModel.bip")
				.replace(detach, detach + "\t\ton internalstepp from DETACH9 to S11 provided (0)\n").getBytes());
		Run.inProcess(Main::main, "-f", "twoWaysOut.bip", "-map", "map.xml");
		// P2_ins.c is read before the example is regenerated, which restores the files the other
		// tests read.
		String p2 = Run.read("P2_ins.c");
		Run.inProcess(Main::main, "-f", "app_SWModel.bip", "-map", "map.xml");
		// Both guards come out as an if / else if chain, followed by the return and the break.
		assertTrue(p2.contains("      case DETACH9 : {\n        if(0) {\n          BIP_CTRL_LOC=S10 ;\n        }\n"
				+ "        else if(0) {\n          BIP_CTRL_LOC=S11 ;\n        }\n"
				+ "        /*** return from this function ***/\n        return 0;\n        break ;\n"), p2);
	}

	@Test
	void refusesAMissingModel() throws Exception {
		// -f is given last with no file after it, so dol2c exits with 1 and prints its usage.
		String[] run = Run.exiting("telleVan.Main", "-map", "map.xml", "-f");
		assertEquals("1", run[0]);
		assertTrue(run[1].contains("Error: No input BIP file specified\nUsage: dol2c -f <app.bip> -map <map.xml> \n"), run[1]);
	}

}
