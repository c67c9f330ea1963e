// Stand-in for the outside model library: implementation of OpaqueElement.
package ujf.verimag.bip.Core.Modules.impl;

import ujf.verimag.bip.Core.Modules.OpaqueElement;

/**
 * Setters here only store the value, unlike generated EMF classes, which also notify attached
 * adapters of each change.
 */
public class OpaqueElementImpl implements OpaqueElement {
	private String body;
	private boolean isHeader;

	public String getBody() {
		return body;
	}

	public void setBody(String value) {
		body = value;
	}

	public boolean isIsHeader() {
		return isHeader;
	}

	public void setIsHeader(boolean value) {
		isHeader = value;
	}
}
