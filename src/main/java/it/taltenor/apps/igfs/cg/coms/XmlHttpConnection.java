package it.taltenor.apps.igfs.cg.coms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP connection that sends XML messages, with optional proxy and SSL configuration.
 */

public class XmlHttpConnection {
	
	static final X509TrustManager[] TRUST_ALL_MANAGERS 	= new X509TrustManager[] {
		new X509TrustManager() {
			public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
			}
			public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} 
	};
	
	static final HostnameVerifier ACCEPT_ALL_HOSTS =  new HostnameVerifier() {
		public boolean verify( String hostname, SSLSession session ) {
			return true;
		}
	};
	
	protected HttpURLConnection			connection;
	protected boolean					defaultTrust			= true;
	protected URL						url						= null;				
	protected int						connectTimeout 			= 5000;				// 5 seconds
	protected int						readTimeout 			= 30000;			// 30 seconds
	protected int						dnsCacheTtl				= 30;				// 30 seconds
	protected Proxy						proxy 					= null;
	protected String					proxyUser 				= null;
	protected String					proxyPassword 			= null;
	protected boolean					proxyAuth 				= false;
	private String						contentType 			= "text/xml; charset=\"utf-8\"";
	private Map<String,String>			headers 				= new HashMap<String,String>();
	private String						requestMethod			= "POST";
	private SslContextProvider	sslContextProvider		= null;

	/**
	 * @param proxy
	 *            proxy to connect through, or null for a direct connection
	 * @param proxyUser
	 *            user name for the proxy
	 * @param proxyPassword
	 *            password for the proxy
	 * @param proxyAuth
	 *            whether to install a default authenticator with the proxy credentials
	 */
	public XmlHttpConnection(Proxy proxy, String proxyUser, String proxyPassword, boolean proxyAuth) {
		this.proxy 		= proxy;
		this.proxyUser 	= proxyUser;
		this.proxyPassword = proxyPassword;
		this.proxyAuth 	= proxyAuth;
	}

	/**
	 * Sets the URL of the web service that we are connecting to.
	 * 
	 * @param url
	 *            of the web service that we are connecting to.
	 * @throws MalformedURLException
	 */
	public void setUrl( String url ) throws MalformedURLException {
		this.url = new URL( url );
	}
	
	public URL getUrl() {
		return this.url;
	}

	public void disableDefaultTrust() {
		this.defaultTrust = false;
	}
	
	/**
	 * Sets the timeout in milliseconds that this connection should wait before giving up.
	 * 
	 * @param timeout
	 *            in milliseconds that this connection should wait before giving up.
	 */
	public void setConnectTimeout( int timeout ) {
		this.connectTimeout = timeout;
	}
	
	public void setSslContextProvider( SslContextProvider sslContextProvider ) {
		this.sslContextProvider = sslContextProvider;
	}

	/**
	 * set the read timeout in milliseconds.
	 * 
	 * @param timeout
	 *            in milliseconds that this connection should wait on reads
	 */
	public void setReadTimeout( int timeout ) {
		this.readTimeout = timeout;
	}
	
	/**
	 * sets the number of seconds to cache DNS lookups.
	 * 
	 * @param nsecs
	 *            before expiring the cache.
	 */
	public void setDnsCacheTtl( int nsecs ) {
		this.dnsCacheTtl = nsecs;
	}

	/**
	 * Sets the content type of the post.
	 * 
	 * @param contentType
	 *            of post
	 */
	public void setContentType( String contentType ) {
		this.contentType = contentType;
	}
	
	/**
	 * Sets the header of the post.
	 * 
	 * @param header
	 *            of post
	 */
	public void setHeader( String name, String value ) {
		this.headers.put(name, value);
	}

	/**
	 * Allows to modify the default 'POST' defined by default
	 * @throws ProtocolException 
	 */
	public void setRequestMethod( String requestMethodType ) throws ProtocolException {
		this.requestMethod = requestMethodType;
	}

	/**
	 * Disconnects this connection.
	 */
	public void disconnect() {
		try { 
			this.connection.disconnect();	
		} catch( Exception dont ) { ; }
	}

	/**
	 * Returns the InputStream of this connection.
	 * 
	 * @return the InputStream of this connection.
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		return this.connection.getInputStream();
	}

	/**
	 * Returns the OutputStream of this connection.
	 * 
	 * @return the OutputStream of this connection.
	 * @throws IOException
	 */
	public OutputStream getOutputStream() throws IOException {
		return this.connection.getOutputStream();
	}

	/*
	 * Opens the connection on first use, then applies timeouts, headers and the request method.
	 */
	private void configure() throws IOException {
		if( null == connection ) {
			Security.setProperty( "networkaddress.cache.ttl", String.valueOf(this.dnsCacheTtl ));

			if (null != proxy ) {
				connection = (HttpURLConnection) this.url.openConnection( proxy );
				if (null != proxyUser && null != proxyPassword) {
					if (this.proxyAuth) {
						Authenticator.setDefault(new Authenticator() {
							public PasswordAuthentication getPasswordAuthentication()
							{
								return (new PasswordAuthentication(proxyUser, proxyPassword.toCharArray()));
							}});
					}
					connection.setRequestProperty( "Proxy-Connection", "keep-alive" );
					String base64Proxy = new String( Base642.encode( ( proxyUser + ":" + proxyPassword ).getBytes( "UTF-8" ) ) );
					connection.setRequestProperty( "Proxy-Authorization", "Basic " + base64Proxy);
				}
			} else {
				this.connection = (HttpURLConnection) this.url.openConnection();
			}
			if( this.connection instanceof HttpsURLConnection ) {
				try {
					if( ! this.defaultTrust ) {
						SSLContext sslContext = SSLContext.getInstance( "TLS" );
						sslContext.init( null, null, new SecureRandom() );
						((HttpsURLConnection) this.connection).setSSLSocketFactory( new ProtocolSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1.3" }) );
					} else if (null != this.sslContextProvider) {
						// the SSLContext instance is supplied by the sslContextProvider
						SSLContext sslContext = this.sslContextProvider.getSslContext();
						((HttpsURLConnection) this.connection).setSSLSocketFactory(sslContext.getSocketFactory());
					}
				} catch( Exception e ) {
					throw new IOException( e.getMessage() );
				}
			}
		}
		connection.setConnectTimeout( this.connectTimeout );
		connection.setReadTimeout( this.readTimeout );
		if( null != contentType ) {
			connection.setRequestProperty( "Content-Type", contentType );
		}
		for (Map.Entry<String,String> e : this.headers.entrySet()) { 
			connection.setRequestProperty( e.getKey() , e.getValue() );
		}
		connection.setUseCaches( false );
		connection.setRequestMethod( this.requestMethod );
	}

	/**
	 * Configures the connection for both output and input.
	 * 
	 * @throws IOException
	 */
	public void prepare() throws IOException {
		configure();
		connection.setDoOutput( true );
		connection.setDoInput( true );
	}

	/**
	 * Enables chunked streaming with a chunk length of 2048 bytes.
	 */
	public void enableDefaultChunkedStreaming() {
		this.enableChunkedStreaming( 2048 );
	}

	public void enableChunkedStreaming( int chunkLen ) {
		connection.setChunkedStreamingMode( chunkLen );
	}

	/**
	 * Sends the message, if any, and returns the response body as text. The connection is then
	 * released, so a later call opens a new one.
	 * 
	 * @param message
	 * @return the response body
	 * @throws IOException
	 */
	public String post(String message) throws IOException {
		String returned;
		BufferedReader in = null;
		try {
			prepare();
			connection.setDoInput( true );
			connection.setDoOutput( null != message );
			if( null != message ) {
				OutputStream os = connection.getOutputStream();
				os.write( message.getBytes( "UTF-8" ) );
				os.flush();
				os.close();
			}
			in 						= new BufferedReader( new InputStreamReader( connection.getInputStream() ) );
			StringWriter stringOut 	= new StringWriter();
			PrintWriter pout 		= new PrintWriter( stringOut );
			String inLine 			= in.readLine();
			while( null != inLine ) {
				pout.println(inLine);
				inLine = in.readLine();
			}
			returned = stringOut.toString();
		} catch( SocketException e ) {
			throw new ConnectionException( getUrl(), e );			
		} catch( IOException e) {
			throw new ReadWriteException( getUrl(), e );
		} finally {
			if( null != in ) {
				try { in.close(); } catch( IOException dont ) { ; }
			}
			// a connection serves one request: the next post opens a new one
			disconnect();
			connection = null;
		}
		return returned;
	}
}
