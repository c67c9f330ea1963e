/*
 * Pairs one component with a list of connectors and two single connector slots, connAcq and
 * connRel; BUS keeps lists of these records.
 */
package cyvaVel;

import java.util.LinkedList;
import java.util.List;

import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.Connector;

public class BUSel {

	private Component bl = null;
	private List<Connector> bcl = null;
	private Connector connAcq = null;
	private Connector connRel = null;

	/**
	 * Starts with an empty, non-null connector list, while connAcq and connRel stay null until
	 * set.
	 */
	public BUSel(Component bl){
		this.bl = bl;
		this.bcl = new LinkedList<Connector>();
	}
	
	public void setBcl(List<Connector> bcl) {
		this.bcl = bcl;
	}

	public List<Connector> getBcl() {
		return bcl;
	}

	public void setBl(Component bl) {
		this.bl = bl;
	}

	public Component getBl() {
		return bl;
	}

	public void setConnAcq(Connector connAcq) {
		this.connAcq = connAcq;
	}

	public Connector getConnAcq() {
		return connAcq;
	}

	public void setConnRel(Connector connRel) {
		this.connRel = connRel;
	}

	public Connector getConnRel() {
		return connRel;
	}
}
