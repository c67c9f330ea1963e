/*
 * Describes a software channel: its name, buffer size, the memory it is placed in with an index
 * there, its write and read paths, and the FIFO components built for each side.
 */
package cyvaVel;

import ujf.verimag.bip.Core.Interactions.Component;

public class SW_channel {

	private String name;
	private Memory memory;//shared memory
	private int size;
	private int mem_index;
	private WritePath wp;
	private ReadPath rp;
	public Component fifoRdCompo = null;
	public Component fifoWrCompo = null;
		
	public SW_channel(String channelName) {
		this.name = channelName;
	}
	
	public SW_channel(String swch_ID, int size) {
		this.name = swch_ID;
		this.setSize(size);
	}

	/**
	 * Size is the element count times the channel size, both parsed from text; an empty swch_size
	 * counts as 1, so ("4", "") gives 4 and ("4", "2") gives 8. Non-numeric text makes parseInt
	 * throw.
	 */
	public SW_channel(String swch_ID, String ch_size, String swch_size){
		
		this.name = swch_ID;
		
		int sw_chsize = 0;
		
		//in case there is no swch_size defined, set it as elementary(size=1)
		if (swch_size.isEmpty()){
			sw_chsize = 1;
		}
		else {
		sw_chsize = Integer.parseInt(swch_size);
		}
		int csize =  Integer.parseInt(ch_size);
		
		this.setSize(sw_chsize*csize);
	}
	
	public String getSWname(){
		return name;
	}

	public void setMemIndex(int buf_index){
		
		this.mem_index = buf_index;
	}
	
	public int getMemIndex(){
		return mem_index;
	}
	
	
	public void setWp(WritePath wp) {
		this.wp = wp;
	}

	public void setRp(ReadPath rp) {
		this.rp = rp;
	}

	public WritePath getWp() {
		return wp;
	}
	
	public ReadPath getRp() {
		return rp;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
	
	public void setMemory(Memory mem) {
		this.memory = mem;
	}

	public Memory getMemory() {
		return memory;
	}
	
}
