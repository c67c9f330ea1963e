/*
 * Describes one core: its name, the component it maps to, and lists of write and read paths. It
 * also has public lists of bus and memory interface components and three public observer
 * components, which callers reach directly rather than through accessors.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Interactions.Component;

public class Core {
	private String name;
	private List<WritePath> writePathList;
	private List<ReadPath> readPathList;
	private Component compo;
	public List<Component> busInterfaceList;
	public List<Component> memInterfaceList;
	public Component busLatencyObserver;
	public Component MemLatencyObserver;
	public Component MemDelayObserver;
	
	/**
	 * Creates the four lists empty, while compo and the observer fields stay null until assigned.
	 */
	public Core(String name){
		setCoreName(name);
		busInterfaceList = new LinkedList<Component>();
		memInterfaceList = new LinkedList<Component>();
		writePathList = new LinkedList<WritePath>();
		readPathList = new LinkedList<ReadPath>();
	}

	public void setCoreName(String name) {
		this.name = name;
	}

	public String getCoreName() {
		return this.name;
	}

	public void setCompo(Component compo) {
		this.compo = compo;
	}

	public Component getCompo() {
		return compo;
	}	
	
	/**
	 * Skips a path already in the list, so adding the same path object twice keeps a single entry;
	 * the check uses contains and therefore WritePath's equals.
	 */
	public void addWritePath(WritePath wp){
		if(!writePathList.contains(wp)){
			writePathList.add(wp);
		}
	}
	
	public List<WritePath> getWritePathList() {
		return writePathList;
	}
	
	/**
	 * Applies the same duplicate check as addWritePath, here to read paths.
	 */
	public void addReadPath(ReadPath rp){
		if(!readPathList.contains(rp)){
			readPathList.add(rp);
		}
	}
	
	public List<ReadPath> getReadPathList() {
		return readPathList;
	}
	
}
