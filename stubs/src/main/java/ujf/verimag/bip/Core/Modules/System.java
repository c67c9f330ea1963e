// Stand-in for the outside model library: a module with a root instance.
package ujf.verimag.bip.Core.Modules;

public interface System extends Module {
	Root getRoot();
	void setRoot(Root value);
}
