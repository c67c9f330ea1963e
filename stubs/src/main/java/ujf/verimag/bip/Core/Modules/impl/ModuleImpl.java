// Stand-in for the outside model library: common part of packages and systems; adding to getBipType() sets the type's module.
package ujf.verimag.bip.Core.Modules.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.impl.BipTypeImpl;
import ujf.verimag.bip.Core.Modules.Declaration;
import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.Package;
import ujf.verimag.bip.Core.impl.ModelList;

public abstract class ModuleImpl implements Module {
	private String name;
	private final EList<Package> usedPackage = new ModelList<>();
	private final EList<Declaration> declaration = new ModelList<>();
	private final EList<DataType> dataType = new ModelList<>();
	private final EList<BipType> bipType = new ModelList<>(t -> ((BipTypeImpl) t).setModule(this), t -> {
		if (t.getModule() == this)
			((BipTypeImpl) t).setModule(null);
	});
	private String srcFileName;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public EList<Package> getUsedPackage() {
		return usedPackage;
	}

	public EList<Declaration> getDeclaration() {
		return declaration;
	}

	public EList<DataType> getDataType() {
		return dataType;
	}

	public EList<BipType> getBipType() {
		return bipType;
	}

	public String getSrcFileName() {
		return srcFileName;
	}

	public void setSrcFileName(String value) {
		srcFileName = value;
	}
}
