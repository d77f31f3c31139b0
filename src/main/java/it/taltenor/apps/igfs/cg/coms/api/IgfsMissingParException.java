package it.taltenor.apps.igfs.cg.coms.api;

/**
 * A required request parameter is missing or empty.
 */
public class IgfsMissingParException extends IgfsException {

	private static final long serialVersionUID = 1L;

	public IgfsMissingParException(String message) {
		super(message);
	}
}
