// Stand-in for the outside model library: implementation of Package.
package ujf.verimag.bip.Core.Modules.impl;

import ujf.verimag.bip.Core.Modules.Package;

public class PackageImpl extends ModuleImpl implements Package {

}
