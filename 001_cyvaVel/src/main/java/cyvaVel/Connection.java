/*
 * Records one connection by name, with origin and target held as plain strings, each paired with a
 * port name string. It only stores these values and does no lookup.
 */
package cyvaVel;

/**
 * An Integrated connection instance in the architecture design
 */
public class Connection {
	
	private String name;
	private String origin;
	private String originPort;
	private String target;
	private String targetPort;
	
	/**
	 * Creates a connection with only a name, so origin, target and both ports are null until their
	 * setters are called.
	 */
	public Connection(String Name) {
		this.name = Name;
		this.origin = null;
		this.originPort = null;
		this.target = null;
		this.targetPort = null;
	}
	
	/**
	 * Sets all five fields at once, storing each argument as given, null included.
	 */
	public Connection(String Name, String Org, String OrgPort, String Tar, String TarPort) {
		this.name = Name;
		this.origin = Org;
		this.originPort = OrgPort;
		this.target = Tar;
		this.targetPort = TarPort;
	}
	public void setOrigin(String Org) {
		this.origin = Org;
	}
	
	public void setOriginPort(String OrgPort) {
		this.originPort = OrgPort;
	}
	
	public void setTarget(String Tar) {
		this.target = Tar;
	}
	
	public void setTargetPort(String TarPort) {
		this.targetPort = TarPort;
	}
	
	public String getOrigin() {
		return this.origin;
	}
	
	public String getOriginPort() {
		return this.originPort;
	}
	
	public String getTarget() {
		return this.target;
	}
	
	public String getTargetPort() {
		return this.targetPort;
	}
	
	public String getName() {
		return this.name;
	}
}
