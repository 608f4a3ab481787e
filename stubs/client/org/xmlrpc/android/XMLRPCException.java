// Stand-in for org.xmlrpc.android.XMLRPCException (android-xmlrpc library, not served by any registry).
// This is a stand-in: it wraps the failure of the Apache XML-RPC client and keeps its message.
package org.xmlrpc.android;

public class XMLRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLRPCException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
