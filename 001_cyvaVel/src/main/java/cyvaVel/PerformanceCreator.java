package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.EList;

import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.metamodelAPI.BipCreator;

/**
 * This class contains all the creation methods used in order to create the performance intrusion.
 */
public abstract class PerformanceCreator {
	
	private enum CodePosition {
		BEGIN("BEGIN"),
		END("END");
		
		private CodePosition(String Place){this.Place=Place;}
		private String Place;
		public String getPlace(){return Place;}
	}
	

	private static String currentFunction=null;
	private static int wp_counter = 1, wp_process_counter = 0;
	private static String arrayHorizontalSize = "30";

	public static final String wpHeader=
		"#ifdef WT_PROF\n" +
		"extern \"C\" {\n" +
		"extern void wpapi_init();\n" +
		"extern void wpapi_begin(int wpapi_unit_num, int wpapi_unit_type);\n" +
		"extern long long int wpapi_end(int num, char *fname, int bln, int eln);\n" +
		"extern  void  wpapi_over( );\n" +
		"}\n#endif";
	
	
	private static final String wpInit = "#ifdef WT_PROF\n  wpapi_init();\n#endif\nsrand(time(NULL));";
	private static final String wpOver = "#ifdef WT_PROF\n  wpapi_over();\n#endif";
	private static final String wpBegin = "#ifdef WT_PROF\n  wpapi_begin(INDEX, 0);\n#endif";
	private static final String wpEnd = "#ifdef WT_PROF\n  wpapi_end(INDEX, FUNCTION, WPAPI_BEGIN_L_NO, WPAPI_END_L_NO);\n#endif";
	
	/**
	 * True only for the listed pairs of substrings in the origin and destination state names. Only
	 * the first origin and the first destination are checked.
	 */
	private static boolean inOftenLoop(Transition tr) {
		
		String originName = tr.getOrigin().get(0).getName();
		String destName = tr.getDestination().get(0).getName();
		
		if (originName.contains("27995") && destName.contains("27996")) {
			return true;
		}
		
		if (originName.contains("27996") && destName.contains("27998")) {
			return true;
		}
		
		if (originName.contains("27996") && destName.contains("27997")) {
			return true;
		}
		
		if (originName.contains("27998") && destName.contains("27997")) {
			return true;
		}
		
		if (originName.contains("27997") && destName.contains("27995")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds profiling calls around the executable transitions of each distinct atom type. With
	 * genTables it also adds per-transition delay tables, which are written to a log file named
	 * after the atom type at the end.
	 */
	public static void addCompDelayAPI(List<Process> processList, Module system, String generatedFileName, boolean genTables) {
		//create an opaque element for the performance API header, then add it to the system declaration
		//*************************************************************
		OpaqueElement opEl = BipCreator.createOpaqueElementFromCCode(
		wpHeader + 
		"\n");
		
		// The header is added once per call, ahead of the per-atom-type code that calls these
		// functions.
		system.getDeclaration().add(opEl);
		

		//get all the used atomtypes
		List<AtomType> atomTypeList = new LinkedList<AtomType>();
		
		AtomType at;
		for (Process p: processList){
			//get the atomtype
			at = p.getAtomType();
			assert (at != null);
			
			// Several processes may share one atom type, and it gets the compDelay variable and
			// the instrumentation only once.
			if (!(atomTypeList.contains(at))){
				atomTypeList.add(at);
				
				//create a new variable in the atomtype(s)
				//*************************************************************
				BipCreator.createVariable(
					BipCreator.createDataType("int", system),
					"compDelay", 
					at, 
					false,
					false);
				
				//insert performance measurement API into behavior
				//*************************************************************
				
				currentFunction = generatedFileName + ".C";
				
				if (!genTables){
					insertCompDelayAPI2Process(at, null);
				}
				else {
					
					insertCompDelayAPI2Process(at, 
	"prof_head_T tr_Table[REPLACEME]; int tr_index, tmp_index;\n");
				}
			}
		}
	}
		
	private static void insertCompDelayAPI2Process (AtomType at, String profilerArrayDefinition){
		
		OpaqueElement opEl;
		
		PetriNet pn = Transteps.getPetriNet(at.getBehavior());
		
		//remembers the elements holding wpOver, their table size is filled in afterwards
		List<OpaqueElement> opEl_tmp = new LinkedList<OpaqueElement>();
		
		//the first transitions are from the component controller, 
		//the transitions for the executable code are after DETACH
		EList<Transition>trList = pn.getTransition();
		
		State dest;
		PortDefinitionReference pdR;
		String trName;
		boolean inExecutableCode = true;
		
		wp_process_counter = 0;
		
		for (Transition tr:trList){
			assert (tr.getDestination().size() == 1);
			dest = tr.getDestination().get(0);
			pdR = (PortDefinitionReference) tr.getTrigger();
			trName = pdR.getTarget().getName();
			
			// Transitions into a DETACH state or triggered by stop get the finishing call and the
			// table dump. forceInsert gives them an action even if they had none.
			if (dest.getName().contains("DETACH") || trName.equals("stop")){
				
				String tmpWpOver = "\n\tFILE *fp = fopen(\"" + at.getName() +"_prof_table.log\",\"a+\");\n";
				tmpWpOver += "\tfor(int i=0;i<REPLACEME;i++){\n";
				tmpWpOver += "\t\tprof_T_P runner = tr_Table[i].head;\n";
				tmpWpOver += "\t\tfprintf ( fp ,\"%d:\",tr_Table[i].size);\n";
				tmpWpOver += "\t\tfor(int j=0;j<tr_Table[i].size;j++){\n";
				tmpWpOver += "\t\t\tfprintf ( fp ,\" %d,%d .\",runner->value, runner->freq);\n";
				tmpWpOver += "\t\t\trunner = runner->next;\n\t\t}\n";
				tmpWpOver += "\t\tfprintf ( fp ,\"\\n\");\n\t}\n";
				tmpWpOver += "\tfclose(fp);\n";
				
				if (profilerArrayDefinition == null){tmpWpOver = "";}
				opEl = BipCreator.createOpaqueElementFromCCode(wpOver + tmpWpOver);
				addActionToTransition (opEl, tr, CodePosition.END.getPlace(), true);
				
				opEl_tmp.add(opEl);
			}					
			else {
				if (inExecutableCode){
					// Transitions matching the fixed state-name pairs in inOftenLoop get no begin
					// or end calls.
					if (!inOftenLoop(tr)){
					
					Integer index = new Integer(wp_counter);
					opEl = BipCreator.createOpaqueElementFromCCode(wpBegin.replace("INDEX", index.toString()));
					addActionToTransition(opEl, tr, CodePosition.BEGIN.getPlace(), false);
					
		    			String tmpWpEnd = wpEnd.replace("INDEX", index.toString());
					
					tmpWpEnd = tmpWpEnd.replace("FUNCTION", currentFunction);
					
					// String.replace is case-sensitive, so only the wpapi_end call is rewritten to
					// store its result in compDelay. WPAPI_BEGIN_L_NO keeps its name.
					tmpWpEnd = tmpWpEnd.replace("wpapi", "compDelay = wpapi");
					
					String tmpWpEnd_ProfArray = "\n\ttr_index = " + wp_process_counter + ";\n";
					
					tmpWpEnd_ProfArray += "\taddValue(&tr_Table[tr_index], compDelay);\n";

					if (profilerArrayDefinition == null){tmpWpEnd_ProfArray = "";}
					
					opEl = BipCreator.createOpaqueElementFromCCode(tmpWpEnd + tmpWpEnd_ProfArray);
					addActionToTransition (opEl, tr, CodePosition.END.getPlace(),false);
					
					
					// wp_counter is never reset, so profiling indices stay unique across all atom
					// types. wp_process_counter restarts at 0 per atom type and gives the tr_Table
					// row. Both advance even when the transition had no action and nothing was
					// inserted.
					wp_counter ++;
					wp_process_counter++;
				
				}
			}
			}
		}
		
		Integer tmp_i = new Integer(wp_process_counter);
		// The row count is known only after every transition is seen, so the table size in the
		// dump loops is filled in here. Without tables the bodies hold no REPLACEME and this changes
		// nothing.
		for (OpaqueElement opEl_dump : opEl_tmp)
			opEl_dump.setBody(opEl_dump.getBody().replace("REPLACEME", tmp_i.toString()));
			
		//append the profiling table definition to the declaration code of the process
		//*************************************************************
		Integer int_tmp = new Integer(wp_process_counter);
		String op_tr = "";
		if (profilerArrayDefinition != null){
			// For example, three instrumented transitions give tr_Table[3] with rows 0 to 2,
			// matching the reset loop and the dump loop.
			op_tr = profilerArrayDefinition.replace("REPLACEME", int_tmp.toString()) + "\n";
		}
		// The first declaration element must be an OpaqueElement, and the table definition is
		// appended to its body.
		OpaqueElement tmp_oel = (OpaqueElement) ((at.getDeclaration()).get(0));
		tmp_oel.setBody(tmp_oel.getBody().concat(op_tr));
		
		
		//array initialization 
		String arrayInitialization = "\n\tfor(int i=0;i<" + wp_process_counter + ";i++){\n";
		arrayInitialization += "\t\t tr_Table[i].size = 0;\n";
		arrayInitialization += "\t\t tr_Table[i].head = NULL;\n";
		arrayInitialization += "\t\t tr_Table[i].tail = NULL;\n\t}\n";
		
		if (profilerArrayDefinition == null){arrayInitialization = "";}
		
		
		

		//add initializing API wp_init in the init interaction of the transition
		//add the array initialization in the init interaction of the transition
		opEl = BipCreator.createOpaqueElementFromCCode(
				arrayInitialization +		
				wpInit + "\n");
		Action initAction = pn.getInitialization();
		
		// The new code goes first, so wpapi_init and the table reset run before any existing
		// initialization code.
		if (initAction == null){
			pn.setInitialization(opEl);
		}
		else if (initAction instanceof CompositeAction){
			((CompositeAction) initAction).getContent().add(0,opEl);
		}
		else{
			CompositeAction cp = BipCreator.createCompositeAction(initAction);
			cp.getContent().add(0,opEl);
			pn.setInitialization(cp);
		}
	}
	
	private static void addActionToTransition (OpaqueElement action, Transition tr, String position, boolean forceInsert){
		
		Action currentAction = tr.getAction();
		if (currentAction == null){
			// Without forceInsert, a transition with no action is left untouched.
			if (forceInsert){
				CompositeAction ca = BipCreator.createCompositeAction();
				tr.setAction(ca);
				currentAction = ca;
			}
			else
				return;
		}
		// An existing action must already be a CompositeAction. BEGIN places code before its
		// content, END after it.
		assert (currentAction instanceof CompositeAction);
		
		if (position.equals(CodePosition.BEGIN.getPlace()))
			((CompositeAction) currentAction).getContent().add(0, action);			
		else
			((CompositeAction) currentAction).getContent().add(action);			
		
	}
	
}
