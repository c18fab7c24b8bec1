/*
 * Checked exception that carries only a message string.
 */
package com.galdetec.download.error;

/**
 * Thrown when the destination storage has less free space than the task still needs.
 */
public class NoMemoryException extends Exception {
	/**
	 * A fixed serial id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
