/*
 * Unchecked exception for the remote service layer, whose four constructors pass message and cause
 * straight to RuntimeException.
 */
package de.torvivo.ipo.wui.ajax;

/**
 * Application Exception
 */
public class IpoRemoteServiceException extends RuntimeException {

	public IpoRemoteServiceException() {
		super();
	}

	public IpoRemoteServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public IpoRemoteServiceException(String message) {
		super(message);
	}

	public IpoRemoteServiceException(Throwable cause) {
		super(cause);
	}

}
