/*
 * Sends requests through a repeater. Construction generates a session key and sets it,
 * hex-encoded, as a default header on the underlying connection, so every request carries it. Each
 * Get or Post runs the parent's request, takes its raw HTTPResponse and rewraps it with the same
 * key through createResponse. Because the key is present, createResponse builds an
 * OCMRepeaterHTTPResponse, which reads the answer with that key.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.IOException;
import java.security.GeneralSecurityException;

import oracle.sysman.ccr.util.Utils;

/**
 * A connection through a repeater: every request carries the connection's session
 * key, and every answer is read from the repeater's envelope with it.
 */
public class OCMRepeaterHTTPConnection extends OCMHTTPConnection
{
    private byte[] m_sessionKey;

    protected OCMRepeaterHTTPConnection(HTTPConnection connection) throws GeneralSecurityException
    {
        super(connection);
        // The key is generated once per connection and reused for all its requests. A key
        // generation failure makes construction throw GeneralSecurityException.
        m_sessionKey = OCMTunnelCommon.generateSessionKey();
        connection.setDefaultHeaders(new NVPair[] {new NVPair(OCMTunnelCommon.SESSION_KEY_HEADER, Utils.toHex(m_sessionKey))});
    }

    public OCMHTTPResponse Get(String uri)
        throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        // Unwraps the parent's response to its raw HTTPResponse, so the repeater response is built
        // on the same answer the parent received.
        return OCMHTTPResponse.createResponse(super.Get(uri).m_response, 2, m_sessionKey);
    }

    public OCMHTTPResponse Post(String uri, CollectionInputStream cis, long actualPayloadLength, NVPair[] parameters)
        throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        // Each Post overload follows the same pattern, forwarding its arguments unchanged to the
        // parent.
        return OCMHTTPResponse.createResponse(super.Post(uri, cis, actualPayloadLength, parameters).m_response, 1, m_sessionKey);
    }

    public OCMHTTPResponse Post(String uri, byte[] data, NVPair[] parameters)
        throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        return OCMHTTPResponse.createResponse(super.Post(uri, data, parameters).m_response, 1, m_sessionKey);
    }

    public OCMHTTPResponse Post(String uri, NVPair[] parameters)
        throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        return OCMHTTPResponse.createResponse(super.Post(uri, parameters).m_response, 1, m_sessionKey);
    }
}
