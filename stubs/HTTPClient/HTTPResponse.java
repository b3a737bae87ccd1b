/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to one request, read when it is first asked for; an error status still
 * gives its body.
 */
public class HTTPResponse
{
    private HttpURLConnection m_con;
    private byte[] m_data = null;

    HTTPResponse(HttpURLConnection con)
    {
        m_con = con;
    }

    public int getStatusCode() throws IOException, ModuleException
    {
        return m_con.getResponseCode();
    }

    public String getReasonLine() throws IOException, ModuleException
    {
        return m_con.getResponseMessage();
    }

    public synchronized byte[] getData() throws IOException, ModuleException
    {
        if (m_data == null)
        {
            InputStream in = (getStatusCode() >= 400) ? m_con.getErrorStream() : m_con.getInputStream();
            m_data = (in == null) ? new byte[0] : in.readAllBytes();
            if (in != null)
            {
                in.close();
            }
        }
        return m_data;
    }

    public InputStream getInputStream() throws IOException, ModuleException
    {
        return new ByteArrayInputStream(getData());
    }

    public String getText() throws IOException, ModuleException, ParseException
    {
        // Decodes with the platform charset whatever the Content-Type; HTTPClient's getText takes
        // the charset from that header.
        return new String(getData());
    }
}
