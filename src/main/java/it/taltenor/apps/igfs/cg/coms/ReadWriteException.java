package it.taltenor.apps.igfs.cg.coms;

import java.io.IOException;
import java.net.URL;

/**
 * Sending the request to, or reading the reply from, the given URL failed.
 */
public class ReadWriteException extends IOException {

	private static final long serialVersionUID = 1L;

	public ReadWriteException(URL url, Throwable cause) {
		super(url + ": " + cause.getMessage(), cause);
	}
}
