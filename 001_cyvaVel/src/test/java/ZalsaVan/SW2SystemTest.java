/*
 * The tests check integrate, which takes misalin's model, the application, architecture and
 * mapping files and the libSystem library, and writes a system model plus one package per process.
 * The setup runs misalin and then integrate once on the example, and keeps the text of system.bip,
 * P1.bip and P3.bip in static fields; ends pulls a connector's argument list out of the system
 * text. Later tests take one of two routes. Some run integrate in a new JVM on edited or renamed
 * copies of the inputs. Others call initialize, which redoes integrate's reading and building
 * steps in this JVM with chosen flags and files, and returns the built model as text.
 * Initializer's flags and lists are static, so each initialize call sets all of them before use.
 */
package ZalsaVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import MISALIN.MisaLin;
import cyvaVel.Connection;
import cyvaVel.Initializer;
import cyvaVel.SW_channel;
import cyvaVel.ScanToInterModel;
import cyvaVel.Transteps;
import jobs.Run;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.parser.actions.Parser;
import xmlParsing.XmlModelParser;

/** Runs misalin then integrate once on the example; the written files are read back as text and by the parser. */
class SW2SystemTest {

	/**
	 * The files integrate writes in the setup; each is deleted first and later read back by the
	 * parser.
	 */
	private static final String[] WRITTEN = { "system.bip", "P1.bip", "P2.bip", "P3.bip" };
	/**
	 * Texts of the written system model and of the P1 and P3 packages, read once in the setup.
	 */
	private static String system, p1, p3;

	@BeforeAll
	static void integrateTheExample() throws Exception {
		// the written files use the package libSystem, found beside them when read back
		try (InputStream lib = SW2SystemTest.class.getResourceAsStream("/resources/libSystem.bip")) {
			// REPLACE_EXISTING lets a rerun overwrite the copy left by an earlier run.
			Files.copy(lib, Paths.get("libSystem.bip"), StandardCopyOption.REPLACE_EXISTING);
		}
		// Deleting the old outputs means every later read sees files this run wrote.
		for (String f : WRITTEN)
			Files.deleteIfExists(Paths.get(f));
		MisaLin.main(new String[] { "-f", "app.xml" });
		// With -out, the system goes to system.bip and the packages go beside it as P1.bip to
		// P3.bip.
		SW2System.main(new String[] { "-swModel", "app_SWModel.bip", "-app", "app.xml", "-arch", "arch.xml", "-map",
				"map.xml", "-lib", "libSystem.bip", "-out", "system.bip" });
		system = Run.read("system.bip");
		p1 = Run.read("P1.bip");
		p3 = Run.read("P3.bip");
	}

	/** The ends of connector {@code name} of type {@code type} in the system model. */
	private static String ends(String type, String name) {
		// The connector must sit on one line, and the greedy group runs to the line's last closing
		// parenthesis. For "\tconnector Act_Connection P1_ins_fw_C1(P1_ins.DOL_write_1_call,
		// fw_C1.wr_req_rec)\n" it returns "P1_ins.DOL_write_1_call, fw_C1.wr_req_rec". The name
		// goes into the pattern unquoted.
		Matcher m = Pattern.compile("\tconnector " + type + " " + name + "\\((.*)\\)\n").matcher(system);
		assertTrue(m.find(), "no connector " + type + " " + name);
		return m.group(1);
	}

	@Test
	void writesTheSystemAndOnePackagePerProcess() throws Exception {
		String lib = Run.read("libSystem.bip");
		for (String f : WRITTEN) {
			// The system must be named bipSWModel and each package after its file, so P1.bip gives
			// P1.
			assertEquals(f.equals("system.bip") ? "bipSWModel" : f.substring(0, 2),
					Parser.parse(f, new ArrayList<>(), new HashMap<>(), new CmdLineError())[0].getName());
			// every port type the file names is declared, in the file or in the library
			String text = Run.read(f);
			// Requiring two tabs right before port skips export lines, where export stands between
			// the tabs and port.
			for (Matcher m = Pattern.compile("\t\tport (\\w+) ").matcher(text); m.find();)
				assertTrue(text.contains("port type " + m.group(1) + "(") || lib.contains("port type " + m.group(1) + "("),
						f + ": " + m.group(1));
		}
		// The system uses the three packages in process order, then the library.
		assertTrue(system.startsWith("system bipSWModel\n\tuse P1\n\tuse P2\n\tuse P3\n\tuse libSystem\n"), system);
		assertTrue(p1.startsWith("package P1\n\tuse libSystem\n") && p1.contains("\tatom type P1_type()\n"), p1);
		// Each component is matched as a whole declaration, arguments included, with its tab and
		// newline.
		for (String c : new String[] { "P1_type P1_ins", "P2_type P2_ins", "P3_type P3_ins", "coreScheduler ARM1",
				"coreScheduler ARM2", "coreScheduler ARM3", "fifo_write fw_C1(40, 0)", "fifo_read fr_C1(40, 0)",
				"fifo_write fw_C2(40, 40)", "fifo_read fr_C2(40, 40)", "bus_Interface_Write busInterfaceWr_wp1",
				"bus_Vlink_Write busVLinkWr_wp1(0)", "bus_Interface_Read busInterfaceRd_rp2",
				"bus_Vlink_Read busVLinkRd_rp2(0)", "mem_Interface_Write memInterWr_wp1",
				"mem_Interface_Read memInterRd_rp2", "memory MEM1(80, 2)", "global_Observer ob",
				"processor_BusLatency_Observer ARM2_BusLatencyOb(1)", "processor_Computation_Observer ARM3CompObserver(2)",
				"global_Communication_Observer GlobalCommObserver", "busScheduler BUS1_Scheduler" })
			assertTrue(system.contains("\tcomponent " + c + "\n"), c);
		assertFalse(system.contains("SWChannel"), "software channels are replaced by FIFOs");
		// The memory interfaces are joined to MEM1 in both directions: the write request goes to
		// wr_begin, and rd_end goes to the read acknowledgement.
		assertEquals("memInterWr_wp1.wr_req_send, MEM1.wr_begin", ends("WR_Connection", "memInterWr_wp1_MEM1"));
		assertEquals("MEM1.rd_end, memInterRd_rp2.rd_ack_rec", ends("Act_Connection", "MEM1_memInterRd_rp2"));
		// connectors nested in connectors: the bus scheduler and the tick tree
		assertEquals("BUS1_Scheduler.acquire, busInterfaceWr_wp1_busVLinkWr_wp1.signal",
				ends("Simple_Connection", "BUS1_Scheduler_Acquire_0"));
		// Only the first end of tickMaster is fixed; the second is some port of tickSubMaster.
		assertTrue(ends("Simple_Connection", "tickMaster").startsWith("ob.tick, tickSubMaster."));
	}

	@Test
	void joinsEachCallPortToItsFifo() {
		// Each call and its return pass through the FIFO of the channel: fw_C1 for P1's write, and
		// fr_C1 and fr_C2 for the reads of P2 and P3.
		assertEquals("P1_ins.DOL_write_1_call, fw_C1.wr_req_rec", ends("Act_Connection", "P1_ins_fw_C1"));
		assertEquals("fw_C1.wr_ack_send, P1_ins.DOL_write_return", ends("Act_Connection", "fw_C1_P1_ins"));
		assertEquals("P2_ins.DOL_read_1_call, fr_C1.rd_req_rec", ends("Act_Connection", "P2_ins_fr_C1"));
		assertEquals("fr_C2.rd_ack_send, P3_ins.DOL_read_return", ends("Act_Connection", "fr_C2_P3_ins"));
		// The write FIFO signals its read FIFO, and passes its requests on to the bus interface of
		// write path wp1.
		assertEquals("fw_C1.signal_sem, fr_C1.upd_sem", ends("Signal_Connection", "ctrlfw2frC1"));
		assertEquals("fw_C1.wr_req_send, busInterfaceWr_wp1.wr_req_rec",
				ends("WR_Connection", "fw_C1_busInterfaceWr_wp1"));
		// In the package the call port now carries size and address, and the return port is an
		// exported ActPort.
		assertTrue(p1.contains("\t\tport ActPort DOL_write_1_call(size, address)\n"), p1);
		assertTrue(p1.contains("\t\texport port ActPort DOL_write_return is DOL_write_return\n"), p1);
	}

	@Test
	void schedulesEachProcessOnItsCore() {
		// P1 exports the three scheduling ports acq, rel and next.
		for (String port : new String[] { "acq", "rel", "next" })
			assertTrue(p1.contains("\t\texport port Port " + port + " is " + port + "\n"), port);
		assertTrue(p1.contains("\t\tport SPort sendD(compDelay)\n"), p1);
		assertTrue(p1.contains("\t\ton acq from START to initAcqState\n"), "acquire before the first step");
		assertTrue(p1.contains("\t\ton startp from initAcqState to S1"), "first step after the acquire");
		assertTrue(p1.contains("\t\ton rel from finalRelState to DETACH6\n"), "release before the detach");
		assertTrue(p1.contains("\t\texport port Port signalBegin is signalBegin\n"), "P1 begins the task");
		assertTrue(p3.contains("\t\texport port Port signalEnd is signalEnd\n"), "P3 ends the task");
		// P1 acquires ARM1, P3 releases ARM3, and P2 sends its delay to ARM2.
		assertEquals("P1_ins.acq, ARM1.acquire", ends("Simple_Connection", "P1_ins_Acquire_ARM1"));
		assertEquals("P3_ins.rel, ARM3.release", ends("Simple_Connection", "P3_ins_Release_ARM3"));
		assertEquals("P2_ins.sendD, ARM2.getDelay", ends("Signal_Connection", "P2_ins_SendDelay_ARM2"));
	}

	@Test
	void ranksFifoReleasesOverDelaysAndAllOverTime() {
		// The priority named prtR_P1_ins puts P1's delay connector below a connector named Sched
		// plus a number. group(1) takes that name so the next check can require it to join the
		// release of fw_C1 with ARM1's release.
		Matcher m = Pattern.compile("\tpriority prtR_P1_ins P1_ins_SendDelay_ARM1 < (Sched\\d+)\n").matcher(system);
		assertTrue(m.find(), system);
		assertEquals("fw_C1.release, ARM1.release", ends("Simple_Connection", m.group(1)));
		assertTrue(system.contains(" tickMaster < P1_ins_fw_C1\n"), "the global tick yields to the FIFO call");
		assertTrue(system.contains(" tickMaster < memInterWr_wp1_MEM1\n"), "the global tick yields to memory access");
	}

	@Test
	void refusesAMissingMapping() throws Exception {
		// -map is left out, so the run exits with 1, prints the usage, and writes no output file.
		String[] run = Run.exiting("ZalsaVan.SW2System", "-swModel", "app_SWModel.bip", "-app", "app.xml", "-arch",
				"arch.xml", "-lib", "libSystem.bip", "-out", "unused.bip");
		assertEquals("1", run[0], run[1]);
		assertTrue(run[1].startsWith("Error: Mapping XML file not specified\nUsage: integrate -swModel"), run[1]);
		assertFalse(Files.exists(Paths.get("unused.bip")));
	}

	/**
	 * Writes the example's application, mapping and model with the processes renamed Proc1 to Proc3
	 * as renamed_*, so that integrate writes Proc1.bip to Proc3.bip; returns the model.
	 */
	private static String renameProcesses() throws Exception {
		// Every P followed by a digit becomes Proc with that digit: P1_ins turns into Proc1_ins,
		// while DOL_write_1_call stays the same. The files written by the setup are left
		// untouched.
		for (String f : new String[] { "app.xml", "map.xml", "app_SWModel.bip" })
			Files.write(Paths.get("renamed_" + f), Run.read(f).replaceAll("P(\\d)", "Proc$1").getBytes());
		return Run.read("renamed_app_SWModel.bip");
	}

	@Test
	void printsTheSystemWithoutOut() throws Exception {
		// Proc1.bip is deleted so the check below sees a file this run wrote.
		renameProcesses();
		Files.deleteIfExists(Paths.get("Proc1.bip"));
		String[] run = Run.exiting("ZalsaVan.SW2System", "-swModel", "renamed_app_SWModel.bip", "-app", "renamed_app.xml",
				"-arch", "arch.xml", "-map", "renamed_map.xml", "-lib", "libSystem.bip");
		// Without -out the system text shows up in the printed output, while the packages still go
		// to files.
		assertEquals("0", run[0], run[1]);
		assertTrue(run[1].contains("system bipSWModel\n\tuse Proc1\n"), run[1]);
		assertTrue(Run.read("Proc1.bip").startsWith("package Proc1\n"));
	}

	/** A hand-written process type: no declarations of its own, a one-action initialization and no instance. */
	@Test
	void integratesAHandWrittenProcessType() throws Exception {
		// The edits apply only from Proc3_type onward. They remove its header and its empty
		// declaration block. They turn the first do block that opens with an empty action into a
		// do with just its next action: "do {\n\t\t\t{#\n#}\n\t\t\t{#X#}\n\t\t}" becomes "do
		// {#X#}". They also drop every text line naming Proc3_ins, so no component or connector
		// uses it.
		String model = renameProcesses();
		int at = model.indexOf("\tatom type Proc3_type()");
		Files.write(Paths.get("renamed_app_SWModel.bip"), (model.substring(0, at) + model.substring(at)
				.replaceFirst("(?s)\t\theader \\{#.*?#\\}\n\t\t\\{#\n#\\}\n", "")
				.replaceFirst("(?s)do \\{\n\t\t\t\\{#\n#\\}\n\t\t\t(\\{#.*?#\\})\n\t\t\\}", "do $1")
				.replaceAll("\t\t[^\n]*Proc3_ins[^\n]*\n", "")).getBytes());
		String[] run = Run.exiting("ZalsaVan.SW2System", "-swModel", "renamed_app_SWModel.bip", "-app", "renamed_app.xml",
				"-arch", "arch.xml", "-map", "renamed_map.xml", "-lib", "libSystem.bip", "-out", "renamed.bip");
		assertEquals("0", run[0], run[1]);
		String proc3 = Run.read("Proc3.bip");
		// Proc3's package still defines createPort as a member, and its initial transition sets
		// compDelay before the original action.
		assertTrue(proc3.contains("\t\t{#char* Proc3_type::createPort("), proc3);
		assertTrue(proc3.contains("\t\tinitial to START do {\n\t\t\t{#compDelay = 0;\n#}\n\t\t\t{#\n_process_.local"), proc3);
		// The system declares a Proc3_type component under a name that integrate chose.
		assertTrue(Pattern.compile("\tcomponent Proc3_type \\w+\n").matcher(Run.read("renamed.bip")).find());
	}

	/**
	 * The integrate step a test runs after the transformation, such as Initializer::initSteps.
	 */
	private interface Init {
		void run(List<cyvaVel.Process> pL, Module sysModule, Module libModule);
	}

	/**
	 * The model that {@code init} builds after integrate's reading steps, as text: the example's
	 * model and mapping, the given application and architecture files, the given flags (no idle
	 * model, the bus scheduler with the core scheduler) and a library that also holds an _untimed
	 * copy of each atom type. The process types stay in the model.
	 */
	private static String initialize(String app, String arch, boolean links, boolean perf, boolean sched, Init init)
			throws Exception {
		Initializer.hasBusVirtualLinks = links;
		Initializer.hasIdleTimeModel = false;
		Initializer.hasPerformanceModel = perf;
		Initializer.hasCoreScheduler = Initializer.hasBUSScheduler = sched;
		// lib is also stored in SW2System.libSystemModel. A second parse of the library supplies
		// atom types that are renamed, so X becomes X_untimed, and appended to lib.
		Module sys = Run.parse("app_SWModel.bip"), lib = SW2System.libSystemModel = Run.parse("libSystem.bip");
		for (BipType t : new ArrayList<>(Run.parse("libSystem.bip").getBipType()))
			if (t instanceof AtomType) {
				t.setName(t.getName() + "_untimed");
				lib.getBipType().add(t);
			}
		// Fresh lists are made on each call, including Initializer's static bus, core and memory
		// lists, so nothing from an earlier call stays in them.
		List<cyvaVel.Process> pL = new LinkedList<>();
		List<SW_channel> channels = new LinkedList<>();
		List<Connection> connections = new LinkedList<>();
		Initializer.buslist = new LinkedList<>();
		Initializer.corelist = new LinkedList<>();
		Initializer.memList = new LinkedList<>();
		// The network fills pL, channels and connections. The later calls link processes to
		// channels, add the mapping, the architecture (which fills Initializer's three lists) and
		// the model, then set up the memories from them.
		ScanToInterModel.scanProcNet(new XmlModelParser(app).getDom(), pL, channels, connections);
		ScanToInterModel.connProc2SWC(pL, channels, connections);
		ScanToInterModel.scanMapping(pL, new XmlModelParser("map.xml"));
		ScanToInterModel.scanArch(pL, new XmlModelParser(arch), Initializer.corelist, Initializer.buslist, Initializer.memList);
		ScanToInterModel.scanBipModel(pL, sys);
		Initializer.mem2SW_channelMap(pL);
		Initializer.setFifoMemIndex(Initializer.memList);
		// splitIntoFiles is off while the steps run, and the finally block sets it back to true
		// even if a step throws.
		SW2System.splitIntoFiles = false;
		try {
			Transteps.TransSequence(pL, sys, lib);
			init.run(pL, sys, lib);
		} finally {
			SW2System.splitIntoFiles = true;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reverse writes sys back as model text into the buffer that is returned.
		new Reverse(new PrintStream(out, true)).decompile(sys);
		return out.toString();
	}

	/** Writes {@code text} to a file of the working directory and returns its name. */
	private static String write(String file, String text) throws Exception {
		Files.write(Paths.get(file), text.getBytes());
		return file;
	}

	@Test
	void givesEachBusOfAPathItsOwnHop() throws Exception {
		// A second shared bus, BUS2, is declared just before write path wp1.
		String arch = Run.read("arch.xml").replace("<writepath name=\"wp1\">", "<hw_channel name=\"BUS2\" type=\"SH_BUS\">"
				+ "<configuration name=\"frequency\" value=\"100\"/><configuration name=\"bytespercycle\" value=\"4\"/>"
				+ "</hw_channel><writepath name=\"wp1\">");
		// the write path of C1 and its read path cross BUS1 then BUS2
		arch = arch.replaceAll("(name=\"(wp1|rp1)\">[^/]*/>\\s*<hw_channel name=\"BUS1\"/>)", "$1<hw_channel name=\"BUS2\"/>");
		String text = initialize("app.xml", write("initArch.xml", arch), true, true, true, Initializer::initSteps);
		// BUS2 gets its own scheduler, whose acquire connector is numbered 1.
		assertTrue(text.contains("\tconnector Simple_Connection BUS2_Scheduler_Acquire_1(BUS2_Scheduler.acquire, "), text);
		assertFalse(text.contains("(busVLinkWr_wp1.wr_req_send, memInterWr_wp1.wr_req_rec)"), "the memory is past BUS2");
		assertFalse(text.contains("(busVLinkRd_rp1.rd_req_send, memInterRd_rp1.rd_req_rec)"), "the memory is past BUS2");
	}

	@Test
	void buildsWithoutThePerformanceModel() throws Exception {
		// all flags off: no tick to rank the connectors under
		String text = initialize("app.xml", "arch.xml", false, false, false, Initializer::initSteps);
		// Without the flags, the call still reaches its FIFO through a plain connector, and no
		// tickMaster is built.
		assertTrue(text.contains("\tconnector Act_Connection P1_ins_fw_C1(P1_ins.DOL_write_1_call, fw_C1.wr_req_rec)\n"), text);
		assertFalse(text.contains("tickMaster"), text);
		// the core scheduler alone: the global observer ticks the three cores
		text = initialize("app.xml", "arch.xml", true, false, true, Initializer::initSteps);
		// The ticks of ARM1 and ARM2 are joined; tickMaster starts from ob.tick and again ranks
		// below the FIFO call.
		assertTrue(text.contains("(ARM1.tick, ARM2.tick)\n"), text);
		assertTrue(text.contains("\tconnector Simple_Connection tickMaster(ob.tick, "), text);
		assertTrue(text.contains(" tickMaster < P1_ins_fw_C1\n"), text);
	}

	@Test
	void joinsTheMemoryOfAPathOverNoBusWithoutLinks() throws Exception {
		// The BUS1 entry is taken out of wp2, so that path crosses no bus.
		String arch = Run.read("arch.xml").replaceAll("(name=\"wp2\">[^/]*/>)\\s*<hw_channel name=\"BUS1\"/>", "$1");
		String text = initialize("app.xml", write("initArch.xml", arch), false, true, true, Initializer::initSteps);
		// fw_C2 then feeds the memory interface of wp2 directly. On wp1, without virtual links,
		// BUS1's acquire joins the bus interface to the memory interface.
		assertTrue(text.contains("\tconnector WR_Connection fw_C2_memInterWr_wp2(fw_C2.wr_req_send, memInterWr_wp2.wr_req_rec)\n"), text);
		assertTrue(text.contains("(BUS1_Scheduler.acquire, busInterfaceWr_wp1_memInterWr_wp1.signal)\n"), text);
	}

	@Test
	void buildsTheDirectModelWithOneMemoryAndADanglingPort() throws Exception {
		// P3 gets an output port that no channel is connected to
		String app = Run.read("app.xml").replace("<source type=\"c\" location=\"p3.c\"/>",
				"<port type=\"output\" name=\"2\"/><source type=\"c\" location=\"p3.c\"/>");
		// initSteps2 runs with P3's extra port left unconnected.
		String text = initialize(write("initApp.xml", app), "arch.xml", true, true, true, Initializer::initSteps2);
		// The FIFO of C2 writes straight into MEM1, and MEM1's tick sits in ticksubMaster under
		// tickMaster.
		assertTrue(text.contains("\tconnector WR_Connection fw_C2_MEM1(fw_C2.wr_req_send, MEM1.wr_begin)\n"), text);
		assertTrue(text.contains("\tconnector Time_Connection ticksubMaster(MEM1.tick, "), text);
		assertTrue(text.contains("\tconnector Simple_Connection tickMaster(ob.tick, ticksubMaster.tick)\n"), text);
	}

	@Test
	void signalsTheTaskEndsOfTheFixedModel() throws Exception {
		// initStepsLim must join P1's signalBegin and P3's signalEnd to the connectors Rd2ObB and
		// Rd2ObE.
		String text = initialize("app.xml", "arch.xml", true, true, true, Initializer::initStepsLim);
		assertTrue(text.contains("\tconnector Simple_Connection Rd2ObB(P1_ins.signalBegin, "), text);
		assertTrue(text.contains("\tconnector Simple_Connection Rd2ObE(P3_ins.signalEnd, "), text);
	}
}
