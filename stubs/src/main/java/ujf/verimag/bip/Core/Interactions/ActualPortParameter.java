// Stand-in for the outside model library: an end of a connector instance.
package ujf.verimag.bip.Core.Interactions;

public interface ActualPortParameter {
}
