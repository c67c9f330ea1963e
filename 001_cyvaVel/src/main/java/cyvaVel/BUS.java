/*
 * Holds the description of one bus: its name, type, clock frequency, bytes moved per cycle and a
 * delay, with three attachment lists kept apart for write ports, read ports and all ports. The
 * class only stores these values and computes nothing from them.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

public class BUS {

	private String name;
	private double frequency;
	private double bytespercycle;
	/**
	 * Starts at zero and changes only through setDelay, since neither constructor sets it.
	 */
	private int delay = 0;
	private List<BUSel> bwl = null;		//Write Port Attachment List
	private List<BUSel> brl = null;		//Read Port Attachment List
	private List<BUSel> bl = null;		//Port attachment List
	private String type;
	
	/**
	 * Leaves name and type null and frequency and bytes per cycle at 0.0, but still creates three
	 * distinct empty lists so attachments can be added at once.
	 */
	public BUS(){
		brl = new LinkedList<BUSel>();
		bwl = new LinkedList<BUSel>();
		bl = new LinkedList<BUSel>();
	}
	
	/**
	 * The int frequency and width are widened to double, and type stays null until setBusType is
	 * called.
	 */
	public BUS(String name, int freq, int vel){
		this.setBusName(name);
		this.setFrequency(freq);
		this.setBytespercycle(vel);
		brl = new LinkedList<BUSel>();
		bwl = new LinkedList<BUSel>();
		bl = new LinkedList<BUSel>();
	}
	
	public void setBusName(String name) {
		this.name = name;
	}
	
	public String getBusName() {
		return name;
	}

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setBytespercycle(double bytespercycle) {
		this.bytespercycle = bytespercycle;
	}

	public double getBytespercycle() {
		return bytespercycle;
	}

	public void setBwl(List<BUSel> bwl) {
		this.bwl = bwl;
	}

	public List<BUSel> getBwl() {
		return bwl;
	}

	public void setBrl(List<BUSel> brl) {
		this.brl = brl;
	}

	public List<BUSel> getBrl() {
		return brl;
	}

	public void setBl(List<BUSel> bl) {
		this.bl = bl;
	}

	public List<BUSel> getBl() {
		return bl;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	public void setBusType(String btype) {
		this.type = btype;
	}

	public String getBusType() {
		return type;
	}
}
