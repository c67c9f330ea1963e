// Stand-in for the outside model library: something executed by a transition or an initialisation.
package ujf.verimag.bip.Core.Behaviors;

public interface Action {
}
