/*
 * Checked base exception for the jncryptor package. Its four constructors pass the message and
 * cause straight to Exception, and InvalidHMACException extends it.
 */
package com.valderio.consult.jncryptor;

public class CryptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptorException() {
		super();
	}

	public CryptorException(String detailMessage) {
		super(detailMessage);
	}

	public CryptorException(Throwable throwable) {
		super(throwable);
	}
	
	public CryptorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
