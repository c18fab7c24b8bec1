/*
 * Turns a camera command reply into one integer: the constructor reads the text of the first
 * Status element anywhere under the root, trims it, parses it and keeps it for getStatus.
 */
package com.midenor.boss.model;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The common reply of a camera command: <Response><Status>1</Status></Response>, where 1 means
 * success. A missing root or Status element throws, which callers count as failure.
 */
public class ResCommon {
	private final int status;

	public ResCommon(Element rootElement) {
		Node node = rootElement.getElementsByTagName("Status").item(0);
		// Whitespace around the digits is trimmed first. Text that is not a number throws
		// NumberFormatException, and an empty Status element has no child and throws
		// NullPointerException.
		status = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
	}

	public int getStatus() {
		return status;
	}
}
