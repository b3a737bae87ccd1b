/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A connection to one http or https server. Each request is sent with the timeouts and
 * proxy of the connection and its default headers.
 */
public class HTTPConnection
{
    private static int s_defaultTimeout = 0;
    private static int s_defaultConnectionTimeout = 0;

    private String m_base;
    private int m_timeout = s_defaultTimeout;
    private int m_connectionTimeout = s_defaultConnectionTimeout;
    private Proxy m_proxy = Proxy.NO_PROXY;
    private NVPair[] m_defaultHeaders = new NVPair[0];

    public HTTPConnection(URI uri) throws ProtocolNotSuppException
    {
        String scheme = uri.getScheme().toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https"))
        {
            throw new ProtocolNotSuppException("Unsupported protocol " + scheme);
        }
        m_base = scheme + "://" + uri.getHost() + ((uri.getPort() == -1) ? "" : ":" + uri.getPort());
    }

    /** The read timeout of connections created from now on, in milliseconds. */
    public static void setDefaultTimeout(int time)
    {
        s_defaultTimeout = time;
    }

    /** The connect timeout of connections created from now on, in milliseconds. */
    public static void setDefaultConnectionTimeout(int time)
    {
        s_defaultConnectionTimeout = time;
    }

    public static int getDefaultConnectionTimeout()
    {
        return s_defaultConnectionTimeout;
    }

    public void setCurrentProxy(String host, int port)
    {
        // InetSocketAddress throws on a null host, so null cannot turn the proxy off here as it
        // does in HTTPClient.
        m_proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public void setDefaultHeaders(NVPair[] headers)
    {
        m_defaultHeaders = headers;
    }

    public HTTPResponse Get(String file) throws IOException, ModuleException
    {
        return new HTTPResponse(open("GET", file, null));
    }

    /** Post the form data, URL-encoded, as the body. */
    public HTTPResponse Post(String file, NVPair[] formData) throws IOException, ModuleException
    {
        StringBuffer body = new StringBuffer();
        for (int i = 0; (formData != null) && (i < formData.length); i++)
        {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(formData[i].getName(), StandardCharsets.UTF_8))
                .append("=").append(URLEncoder.encode(formData[i].getValue(), StandardCharsets.UTF_8));
        }
        return Post(file, body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    public HTTPResponse Post(String file, byte[] data, NVPair[] headers) throws IOException, ModuleException
    {
        HttpURLConnection con = open("POST", file, headers);
        con.setFixedLengthStreamingMode(data.length);
        OutputStream out = con.getOutputStream();
        out.write(data);
        out.close();
        return new HTTPResponse(con);
    }

    /**
     * Start a post whose body is what is then written to the stream; the answer is read
     * when the response is asked for.
     */
    public HTTPResponse Post(String file, HttpOutputStream stream, NVPair[] headers) throws IOException, ModuleException
    {
        HttpURLConnection con = open("POST", file, headers);
        con.setFixedLengthStreamingMode(stream.getLength());
        stream.attach(con.getOutputStream());
        return new HTTPResponse(con);
    }

    private HttpURLConnection open(String method, String file, NVPair[] headers) throws IOException
    {
        HttpURLConnection con = (HttpURLConnection) new URL(m_base + file).openConnection(m_proxy);
        con.setRequestMethod(method);
        con.setDoOutput(method.equals("POST"));
        con.setConnectTimeout(m_connectionTimeout);
        con.setReadTimeout(m_timeout);
        for (int i = 0; i < m_defaultHeaders.length; i++)
        {
            con.setRequestProperty(m_defaultHeaders[i].getName(), m_defaultHeaders[i].getValue());
        }
        for (int i = 0; (headers != null) && (i < headers.length); i++)
        {
            con.setRequestProperty(headers[i].getName(), headers[i].getValue());
        }
        return con;
    }
}
