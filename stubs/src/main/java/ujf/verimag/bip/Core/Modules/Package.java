// Stand-in for the outside model library: a module meant to be used by others.
package ujf.verimag.bip.Core.Modules;

public interface Package extends Module {
}
