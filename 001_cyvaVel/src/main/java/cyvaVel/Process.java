/*
 * Holds one process's description: its name, placement, the core it is assigned to, its input and
 * output ports, timing figures, and the BIP atom type and components built for it. The add methods
 * look a port up by name, so repeated calls reuse the same port object instead of adding a
 * duplicate.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Interactions.Component;

/**
 * The Process class represents a process.
 */
public class Process {

	private String name = null;
	private String location = null;
	private List<InPort> inputs = null;
	private List<OutPort> outputs = null;
	private Core core = null;
	/** average execution time*/
	private int avExTime = 0;
	private AtomType at = null;
	/** computation and communication delay fragments*/
	private int compDelayFrag, commDelayFrag;
	public ujf.verimag.bip.Core.Modules.Package pack = null;
	
	public Component processCompo;
	public List<Component> fifoCompoList;
	
	/**
	 * Starts with empty port and FIFO component lists so the add methods can be called at once;
	 * core, name and atom type stay null until set.
	 */
	public Process() {
		inputs = new LinkedList<InPort>();
		outputs = new LinkedList<OutPort>();
		fifoCompoList = new LinkedList<Component>(); 
	}
	
	/**
	 * Keeps the given port lists themselves, not copies, so later additions through this object
	 * also change the caller's lists; location stays null.
	 */
	public Process(Core core, String name, List<InPort> inputs, List<OutPort> outputs, int avExTime, AtomType at, int compDelay, int commDelay) {
		this.setCore(core);
		this.setName(name);
		this.inputs = inputs;
		this.outputs = outputs;
		this.avExTime = avExTime;
		this.setAtomType(at);
		compDelayFrag = compDelay;
		commDelayFrag = commDelay;
		fifoCompoList = new LinkedList<Component>(); 
	}
	
	/**
	 * Scans every input for the name; if names repeat, the last match is the one used. A found
	 * port gets its channel replaced, otherwise a new port with the channel is appended, and
	 * either way that port is returned.
	 */
	public InPort addInputPort(String name, SW_channel swCh) {
		
		InPort nIp = null;
		
		for(InPort o:inputs){
			if (o.getName().equals(name))
				nIp = o;
		}
		 
		if (nIp == null){
			nIp = new InPort(name,swCh);
			inputs.add(nIp);
		}
		else {
			nIp.setSwCh(swCh);
		}
				
		return nIp;
	}
	
	/**
	 * Unlike the overload with a channel, an existing port of the same name is left unchanged and
	 * nothing is returned.
	 */
	public void addInputPort(String name){
		
		InPort nIp = null;
		
		for(InPort o:inputs){
			if (o.getName().equals(name))
				nIp = o;
		}
		 
		if (nIp == null){
			nIp = new InPort(name);
			inputs.add(nIp);
		}
	}
	
	public OutPort addOutputPort(String name, SW_channel swCh) {
		
		OutPort nOp = null;
		
		for(OutPort o:outputs){
			if (o.getName().equals(name))
				nOp = o;
		}
		 
		if (nOp == null){
			nOp = new OutPort(name,swCh);
			outputs.add(nOp);
		}
		else {
			nOp.setSwCh(swCh);
		}
		
		return nOp;
	}
	public void addOutputPort(String name){
		
		OutPort nOp = null;
		
		for(OutPort o:outputs){
			if (o.getName().equals(name))
				nOp = o;
		}
		 
		if (nOp == null){
			nOp = new OutPort(name);
			outputs.add(nOp);
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setCore(Core core) {
		this.core = core;
	}
	
	public Core getCore() {
		return core;
	}
	
	public List<InPort> getInputs() {
		return inputs;
	}
	
	public List<OutPort> getOutputs() {
		return outputs;
	}
	
	public void setAvExTime(int num){
		this.avExTime = num;
	}
	
	public int getAvExTime(){
		return this.avExTime;
	}
	
	/**
	 * @param at the associated AtomType to set
	 */
	public void setAtomType(AtomType at) {
		this.at = at;
	}

	/**
	 * @return the associated AtomType.
	 */
	public AtomType getAtomType() {
		return at;
	}
	
	public void setComputationDelayFrag(int delay){
		this.compDelayFrag = delay;
	}
	public int getComputationDelayFrag(){
		return compDelayFrag;
	}
	public void setCommunicationDelayFrag(int delay){
		this.commDelayFrag = delay;
	}
	public int getCommunicationDelayFrag(){
		return commDelayFrag;
	}

	public void setLocation(String location){
		this.location = location;
	}
	
	public String getLocation(){
		return this.location;
	}
}
