package MISALIN;

import java.util.logging.Level;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.Statement;
import org.objectweb.think.codegen.common.expr.Assignment;
import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.StatementBlock;
import org.objectweb.think.codegen.lang.c.control.For;
import org.objectweb.think.codegen.lang.c.control.IfElse;
import org.objectweb.think.codegen.lang.c.control.Return;
import org.objectweb.think.codegen.lang.c.control.WhileDo;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.StructTPredeclaration;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.OpaqueElement;
import ujf.verimag.bip.metamodelAPI.BipCreator;

/**
 * Class specific for the initialization part since it takes into acount both the 
 * static code (global variable declaration and initialization code) and the use-defined initialization
 * code
 */


public class MISALINInitVisitor extends MISALINVisitor{

	/**Define a new MISALIN visitor for the initialization code
	 * 
	 * @param entryFunctionName
	 * @param bipModule
	 * @param atom
	 * @param behavior
	 * @param fold
	 */
	public MISALINInitVisitor(String entryFunctionName, Module bipModule, AtomType atom,
			PetriNet behavior, boolean fold) {
		super(entryFunctionName, bipModule, atom, behavior, fold);
		
	}

	public void setProcessLocalStateInstanceName(String name){
		this.processLocalStateInstanceName=name;
	}

	public void setProcessInstanceName(String name) {
		this.processInstanceName=name;

	}
	
	/**
	 * redefined to discard the code part that should not be visited
	 * (For initialization code, it is mainly the compound block statement, but for simplicity, we
	 * just mention the different statements we are interested in).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void visit(AbstractBlock<?> b) {
		
		// Top-level statements before the entry function are ignored; once it is found, activated
		// stays set and later top-level statements are handled too.
		int size = b.size();
		for (int i = 0; i < size; i++) {
			Statement s = b.get(i);

			if(isStmtInHeaderFile(s))
				continue;
			
			// The first non-C statement ends the scan of the whole block.
			if (!(s instanceof CStatement)) {
				return;
			}

		
			
			if (s instanceof FunctionDefinition) {
				// Exact name match only.
				if (((FunctionDefinition<?>) s).getName().equals(this.entryFunction)) {
					this.activated = true;
					((FunctionDefinition<?>) s).accept(this);
				}
			} else if (this.activated) {

				// Known statement kinds go to their own visit methods.
				if (s instanceof CBasicVariableDeclaration) {
					((CBasicVariableDeclaration<?>) s).accept(this);
				} else if (s instanceof FunctionCall) {
					((FunctionCall<?>) s).accept(this);
				} else if (s instanceof Return) {
					((Return<?>) s).accept(this);
				} else if (s instanceof For) {
					((For<?>) s).accept(this);
				} else if  (s instanceof WhileDo ){
					((WhileDo<?>) s).accept(this);
				} else if ( s instanceof IfElse) {
					((IfElse<?>) s).accept(this);
				} else if  (s instanceof TypeDef) {
					((TypeDef<?>) s).accept(this);
				} else if  (s instanceof Assignment) {
					((Assignment<?>) s).accept(this);
				} else if (s instanceof StructTPredeclaration) {
					// struct predeclarations are skipped
					continue;
				}

				else if (s instanceof CStatement) {
					// any other C statement is added to the current block
					if (this.fold_code_block) {

						/**
						 * check if there is any inner interaction
						 */
						if (!this.contains_interaction.containsKey(s)) {
							

							// Statements without an inner DOL call are copied verbatim into the
							// init block.
							logger.log(Level.INFO, "Adding statement to block: "
									+ generateCodeFromCodegen(s));
							this.current_block.add((CStatement) s);
						} else {
							// Reached only for statements holding a DOL call, which the
							// initialization code cannot hold.
							throw new IllegalStateException("inner interaction not handled");
						}

					} else {

						// no folding: add directly to the current block
						logger.log(Level.INFO, "Adding statement to block: "
								+ generateCodeFromCodegen(s));
						this.current_block.add((CStatement) s);
					}

				} 

				else {
					// unforseen case
					assert(false) : "unforseen case";
				}

			}

		}

	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <RetTypeClass extends CType > void visit(FunctionDefinition<RetTypeClass> s) {
		logger.log(Level.INFO, "Entering function (" + s.getName() +
				"), creating initialization block");
		
		// A fresh block, so the function body alone fills it.
		current_block = new StatementBlock();
		FunctionBlock fb = s.getFuncBlock(false);
		if (fb != null)
			fb.accept(this);
		
		// Order of the generated code: link the local state, set p, user statements, then
		// processInitialBlockCode. With instance "P" and local state "L": "P.local = &L;" then "p
		// = &P;".
		String generated_code =	  "\n";
		generated_code =generated_code +
				processInstanceName+".local = &"+processLocalStateInstanceName+";\n";			
		
		generated_code =generated_code +
				"p = &"+processInstanceName+";" + "\n"+"\n";
		


		// Add each statement from the user provided initials/boot definition
		// or init function
		this.initialization_block = this.current_block;
		
		// add all the other statement
		generated_code = generated_code+
				generateCodeFromCodegen(initialization_block);
		
		// finally, at the end, add the process initial block code
		generated_code =generated_code+this.processInitialBlockCode;
		
		OpaqueElement init_action = BipCreator.createOpaqueElementFromCCode(generated_code);
		// Replaces any initialization already set on this behavior.
		this.behav.setInitialization(init_action);
	}
	
}
