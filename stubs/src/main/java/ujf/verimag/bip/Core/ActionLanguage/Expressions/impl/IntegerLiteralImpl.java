// Stand-in for the outside model library: implementation of IntegerLiteral.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;

public class IntegerLiteralImpl implements IntegerLiteral {
	private int iValue;

	public int getIValue() {
		return iValue;
	}

	public void setIValue(int value) {
		iValue = value;
	}
}
