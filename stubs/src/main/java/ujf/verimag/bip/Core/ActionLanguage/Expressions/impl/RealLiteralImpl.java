// Stand-in for the outside model library: implementation of RealLiteral.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.RealLiteral;

public class RealLiteralImpl implements RealLiteral {
	private String rValue;

	public String getRValue() {
		return rValue;
	}

	public void setRValue(String value) {
		rValue = value;
	}
}
