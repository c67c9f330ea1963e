/*
 * Groups a name, a core, a list of buses, a memory, a delay and a cycle count; it stores these
 * values and computes nothing from them.
 */
package cyvaVel;

import java.util.List;

public class DataPath {

	private String name;
	private Core core;
	private List<BUS> busList;
	private Memory mem;
	private double delay;
	private double cycles;
	
	/**
	 * Leaves every reference null and delay and cycles at 0.0, so they must be filled through the
	 * setters.
	 */
	public DataPath(){
	}
	
	/**
	 * The int delay and cycles are widened into the double fields, and the bus list is kept as the
	 * same list object, so later changes to it show here.
	 */
	public DataPath(String name, Core core, List<BUS> busList, Memory mem, int delay, int cycles){
		this.setName(name);
		this.core = core;
		this.busList = busList;
		this.mem = mem;
		this.delay = delay;
		this.cycles =cycles;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setCore(Core core) {
		this.core = core;
	}

	public Core getCore() {
		return this.core;
	}

	public void setBusList(List<BUS> busList) {
		this.busList = busList;
	}

	public List<BUS> getBusList() {
		return this.busList;
	}

	public void setMem(Memory mem) {
		this.mem = mem;
	}

	public Memory getMem() {
		return this.mem;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public double getDelay() {
		return this.delay;
	}

	public void setCycles(double cycles) {
		this.cycles = cycles;
	}

	public double getCycles() {
		return this.cycles;
	}
	
	
}
