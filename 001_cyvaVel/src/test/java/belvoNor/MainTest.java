/*
 * Runs belvoNor's Main in this JVM on the example's application, architecture and mapping files,
 * and checks the listing it prints. The listing gives each core with its process instances, each
 * channel with its writer and reader ports, and a thread_main that creates the threads of the
 * processes mapped to a core.
 */
package belvoNor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import jobs.Run;

class MainTest {

	@Test
	void listsTheMappingOfTheExample() {
		// This test captures standard output by hand, in the same way Run.inProcess does for the
		// next test.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Main.main(new String[] { "app.xml", "map.xml", "arch.xml", "out" });
		} finally {
			System.setOut(stdout);
		}
		String listing = out.toString();
		for (String line : new String[] { "CPU1 P1_ins \n", "CPU2 P2_ins \n", "CPU3 P3_ins \n",
				"C1 P1_ins DOL_write_1_call P2_ins DOL_read_1_call SHARED\n",
				"C2 P2_ins DOL_write_2_call P3_ins DOL_read_1_call SHARED\n",
				"extern void P2_ins( );\n\n\nvoid thread_main( ) {\n   thread_create(P2_ins,0);\n   return;\n}\n" })
			assertTrue(listing.contains(line), "missing: " + line + "\nin:\n" + listing);
	}

	@Test
	void launchesTheThreadsOfEachCoreOfTheMapping() throws Exception {
		// A copy of map.xml moves P2 onto ARM1 and P3 onto DSP2, so one thread_main must create
		// both P1_ins and P2_ins.
		Files.write(Paths.get("twoCores.xml"), Run.read("map.xml").replace("\"ARM2\"", "\"ARM1\"").replace("\"ARM3\"", "\"DSP2\"").getBytes());
		String listing = Run.inProcess(Main::main, "app.xml", "twoCores.xml", "arch.xml", "out");
		assertTrue(listing.contains("   thread_create(P1_ins,0);\n   thread_create(P2_ins,0);\n   return;\n}\n")
				&& listing.contains("extern void P3_ins( );\n\n\nvoid thread_main( ) {\n   thread_create(P3_ins,0);\n"), listing);
	}

}
