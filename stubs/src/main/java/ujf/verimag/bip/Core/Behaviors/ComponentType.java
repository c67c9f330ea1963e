// Stand-in for the outside model library: an atom or compound type; getPort() holds its exported ports.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface ComponentType extends BipType {
	EList<Port> getPort();
}
