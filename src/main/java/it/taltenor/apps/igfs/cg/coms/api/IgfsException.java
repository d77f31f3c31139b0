package it.taltenor.apps.igfs.cg.coms.api;

/**
 * A request could not be made or its reply could not be read or trusted.
 */
public class IgfsException extends Exception {

	private static final long serialVersionUID = 1L;

	public IgfsException(String message) {
		super(message);
	}

	public IgfsException(String message, Throwable cause) {
		super(message, cause);
	}

	public IgfsException(Throwable cause) {
		super(cause);
	}
}
