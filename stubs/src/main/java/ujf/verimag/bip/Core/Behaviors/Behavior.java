// Stand-in for the outside model library: the behaviour of an atom type.
package ujf.verimag.bip.Core.Behaviors;

public interface Behavior {
}
