// Stand-in for the outside model library: an expression; used as an action it is evaluated for its effect.
package ujf.verimag.bip.Core.Behaviors;

public interface Expression extends Action {
}
