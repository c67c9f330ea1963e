/*
 * Holds a memory's name, type, ID, access cycles and the software channels mapped to it, deriving
 * its buffer size from those channels.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Interactions.Component;

public class Memory{
	
	private String memName;
	private int memID;
	private int mem_buffer_size;
	private String type;
	private int cycles;
	
	private List<SW_channel> sw_channelList;
	
	/**
	 * The BIP component built for this memory, null until a caller assigns it.
	 */
	public Component memoryCompo= null;
	
	public Memory(String name, String type){
		
		this.setMemName(name);
		this.setType(type);
		this.sw_channelList= new LinkedList<SW_channel>();
		
	}
	
	public void AddSWChannel(SW_channel swCh){
		// Buffer size only grows: each added channel adds its size, so sizes 4 and 6 give 10, and
		// there is no setter.
		mem_buffer_size+=swCh.getSize();
		
		this.sw_channelList.add(swCh);
	}
	
	public int getSwChListSize(){
		return this.sw_channelList.size();
		
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this memory but bypass the size
	 * total.
	 */
	public List<SW_channel> getSwChList(){
		return this.sw_channelList;
		
	}

	public void setMemName(String memName) {
		this.memName = memName;
	}

	public String getMemName() {
		return memName;
	}

	
	public void setType(String type) {
		this.type = type;
	}

	
	public String getType() {
		return type;
	}

	
	public int getMem_buffer_size() {
		return mem_buffer_size;
	}

	public void setCycles(int cycles) {
		this.cycles = cycles;
	}

	
	public int getCycles() {
		return cycles;
	}

	public void setMemID(int memID) {
		this.memID = memID;
	}

	
	public int getMemID() {
		return memID;
	}
	


}
