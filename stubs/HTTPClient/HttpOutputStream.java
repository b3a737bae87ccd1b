/*
 * Stand-in for the HTTPClient package: the HTTPClient that Maven Central serves lacks
 * HTTPConnection.getDefaultConnectionTimeout() and setDefaultConnectionTimeout(int), so the
 * members the collector calls are written here over java.net.HttpURLConnection.
 */
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a post, written after the post has started: exactly the given length is
 * sent, and more or fewer bytes are an IOException.
 */
public class HttpOutputStream extends OutputStream
{
    private int m_length;
    private OutputStream m_out = null;

    public HttpOutputStream(int length)
    {
        m_length = length;
    }

    int getLength()
    {
        return m_length;
    }

    void attach(OutputStream out)
    {
        m_out = out;
    }

    private OutputStream out() throws IOException
    {
        if (m_out == null)
        {
            throw new IOException("Stream not attached to a request");
        }
        return m_out;
    }

    public void write(int b) throws IOException
    {
        out().write(b);
    }

    public void write(byte[] data, int offset, int length) throws IOException
    {
        out().write(data, offset, length);
    }

    public void flush() throws IOException
    {
        out().flush();
    }

    public void close() throws IOException
    {
        out().close();
    }
}
