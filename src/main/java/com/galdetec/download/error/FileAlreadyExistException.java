/*
 * Checked exception that carries only a message string.
 */
package com.galdetec.download.error;

/**
 * Thrown when the destination file already holds the whole content, so nothing is transferred.
 */
public class FileAlreadyExistException extends Exception {
	/**
	 * A fixed serial id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
