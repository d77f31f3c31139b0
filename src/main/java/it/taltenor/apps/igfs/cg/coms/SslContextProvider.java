package it.taltenor.apps.igfs.cg.coms;

import javax.net.ssl.SSLContext;

/**
 * Supplies the SSLContext of the https connections; the library's caller hands one in.
 */
public interface SslContextProvider {

	SSLContext getSslContext();
}
