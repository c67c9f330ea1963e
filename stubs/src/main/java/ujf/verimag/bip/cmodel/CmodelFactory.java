// Stand-in for the outside model library: factory of C code fragments.
package ujf.verimag.bip.cmodel;

public class CmodelFactory {
	public static final CmodelFactory eINSTANCE = new CmodelFactory();

	public CExpression createCExpression(String text) {
		return new CExpression(text);
	}

	public CStm createCStm(String text) {
		return new CStm(text);
	}
}
