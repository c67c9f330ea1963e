// Stand-in for the outside model library: builds C code fragments through a factory.
package ujf.verimag.bip.cgeneration;

import ujf.verimag.bip.cmodel.CExpression;
import ujf.verimag.bip.cmodel.CStm;
import ujf.verimag.bip.cmodel.CmodelFactory;

public class CConstruct {
	private final CmodelFactory factory;

	public CConstruct(CmodelFactory factory) {
		this.factory = factory;
	}

	public CExpression expression(String text) {
		return factory.createCExpression(text);
	}

	public CStm statements(String text) {
		return factory.createCStm(text);
	}
}
