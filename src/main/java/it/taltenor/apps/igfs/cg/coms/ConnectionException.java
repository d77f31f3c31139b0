package it.taltenor.apps.igfs.cg.coms;

import java.io.IOException;
import java.net.URL;

/**
 * The connection to the given URL could not be made or was dropped: the next URL may be tried.
 */
public class ConnectionException extends IOException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(URL url, Throwable cause) {
		super(url + ": " + cause.getMessage(), cause);
	}
}
