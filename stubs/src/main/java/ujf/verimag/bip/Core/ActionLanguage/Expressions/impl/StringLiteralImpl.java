// Stand-in for the outside model library: implementation of StringLiteral.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.StringLiteral;

public class StringLiteralImpl implements StringLiteral {
	private String sValue;

	public String getSValue() {
		return sValue;
	}

	public void setSValue(String value) {
		sValue = value;
	}
}
