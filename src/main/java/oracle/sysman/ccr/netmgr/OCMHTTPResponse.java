package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * The answer to a request of an OCMHTTPConnection.
 */
public class OCMHTTPResponse
{
    protected HTTPResponse m_response;

    protected OCMHTTPResponse(HTTPResponse response)
    {
        // Wraps the response without reading it. Status and body come from the HTTPClient response
        // only when asked for.
        m_response = response;
    }

    /**
     * @param sessionKey the repeater session key, or null for a direct connection
     * @return a repeater response where a session key is given, else a plain one
     */
    static OCMHTTPResponse createResponse(HTTPResponse response, int type, byte[] sessionKey)
        throws IOException, ModuleException, GeneralSecurityException
    {
        // Only the key decides the class; type is not consulted here.
        if (sessionKey != null)
        {
            return new OCMRepeaterHTTPResponse(response, sessionKey);
        }
        return new OCMHTTPResponse(response);
    }

    protected int getStatusCode() throws IOException, ModuleException
    {
        return m_response.getStatusCode();
    }

    protected String getReasonLine() throws IOException, ModuleException
    {
        return m_response.getReasonLine();
    }

    protected InputStream getInputStream() throws IOException, ModuleException
    {
        return m_response.getInputStream();
    }

    protected byte[] getData() throws IOException, ModuleException
    {
        return m_response.getData();
    }

    protected String getText() throws IOException, ModuleException, ParseException
    {
        return m_response.getText();
    }
}
