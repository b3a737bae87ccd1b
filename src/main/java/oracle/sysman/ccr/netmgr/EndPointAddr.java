package oracle.sysman.ccr.netmgr;

import HTTPClient.ParseException;
import HTTPClient.URI;

/**
 * The address of the service the collector talks to, and whether it is a repeater.
 */
public class EndPointAddr
{
    private String m_endPoint;
    private URI m_uri;
    private boolean m_bIsRepeater;

    public EndPointAddr(String uri, boolean isRepeater) throws ParseException
    {
        // The string is kept as given, and the parsed URI is what connections use.
        m_endPoint = uri;
        // A malformed address fails here with ParseException.
        m_uri = new URI(uri);
        m_bIsRepeater = isRepeater;
    }

    public URI getURI()
    {
        return m_uri;
    }

    public boolean getIsRepeater()
    {
        return m_bIsRepeater;
    }

    public String getEndPointString()
    {
        return m_endPoint;
    }
}
