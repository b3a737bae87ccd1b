/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

import java.net.URISyntaxException;

/** An absolute URI with a scheme and a host. */
public class URI
{
    private java.net.URI m_uri;

    public URI(String uri) throws ParseException
    {
        try
        {
            m_uri = new java.net.URI(uri);
        }
        catch (URISyntaxException e)
        {
            throw new ParseException(e.getMessage());
        }
        catch (NullPointerException e)
        {
            throw new ParseException("No URI given");
        }
        if (m_uri.getScheme() == null || m_uri.getHost() == null)
        {
            throw new ParseException("Not an absolute URI with a host: " + uri);
        }
    }

    public String getScheme()
    {
        return m_uri.getScheme();
    }

    public String getHost()
    {
        return m_uri.getHost();
    }

    /** @return the port, -1 when none is given */
    public int getPort()
    {
        return m_uri.getPort();
    }

    /** @return the path and query, "" when there is neither */
    public String getPathAndQuery()
    {
        return m_uri.getRawPath() + ((m_uri.getRawQuery() == null) ? "" : "?" + m_uri.getRawQuery());
    }

    public String toExternalForm()
    {
        return m_uri.toString();
    }

    public String toString()
    {
        return toExternalForm();
    }
}
