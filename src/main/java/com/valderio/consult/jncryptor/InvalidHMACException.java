/*
 * Subtype of CryptorException used where an HMAC cannot be validated, so callers can catch that
 * case apart from other cryptor failures. Its constructors only delegate.
 */
package com.valderio.consult.jncryptor;

public class InvalidHMACException extends CryptorException {

	private static final long serialVersionUID = 1L;

	public InvalidHMACException() {
		super();
	}

	public InvalidHMACException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidHMACException(Throwable throwable) {
		super(throwable);
	}

	public InvalidHMACException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
