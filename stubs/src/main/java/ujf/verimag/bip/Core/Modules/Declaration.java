// Stand-in for the outside model library: a declaration of a module or atom type.
package ujf.verimag.bip.Core.Modules;

public interface Declaration {
}
