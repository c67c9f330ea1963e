// Stand-in for the outside model library: implementation of System.
package ujf.verimag.bip.Core.Modules.impl;

import ujf.verimag.bip.Core.Modules.Root;
import ujf.verimag.bip.Core.Modules.System;

public class SystemImpl extends ModuleImpl implements System {
	private Root root;

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root value) {
		root = value;
	}
}
