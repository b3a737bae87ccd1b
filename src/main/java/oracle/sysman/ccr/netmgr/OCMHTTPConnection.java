/*
 * Wraps an HTTPClient connection and turns each GET or POST into an OCMHTTPResponse through
 * OCMHTTPResponse.createResponse. createConnection is the factory: it returns either this class
 * or, when a repeater is requested, a subclass loaded by name through reflection around the same
 * HTTPConnection. POSTs come in three forms: streamed from a CollectionInputStream, sent as a byte
 * array, or sent as form parameters. The first two forms also copy the parameters into the URI
 * query string for certain paths.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;

import oracle.sysman.ccr.common.logging.Logger;

public class OCMHTTPConnection
{
  private static Logger s_log = Logger.getInstance(OCMHTTPConnection.class);
  protected HTTPConnection m_connection = null;
  protected static final int PACKAGE_SIZE = 4096;

  protected OCMHTTPConnection(HTTPConnection connection)
  {
    this.m_connection = connection;
  }

  public OCMHTTPResponse Get(String uri)
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
  {
    return OCMHTTPResponse.createResponse(this.m_connection.Get(uri), 2, null);
  }

  public OCMHTTPResponse Post(String uri, CollectionInputStream cis, long actualPayloadLength, NVPair[] parameters)
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
  {
    int length = 0;
    // Copy buffer of PACKAGE_SIZE bytes; a 10000-byte payload goes out as writes of 4096, 4096 and
    // 1808 bytes.
    byte[] buffer = new byte[PACKAGE_SIZE];

    // Only this path also gets the parameters in the query string; for other URIs they are passed
    // to the connection alone.
    if (uri.equals("/em/upload"))
    {
      String paramString = EndPoint.getURLParamString(parameters);
      if (paramString.length() > 0)
      {
        uri = uri + "?" + paramString;
      }
    }

    // The declared length is narrowed to int, so the payload must be below Integer.MAX_VALUE bytes
    // for the length to be kept intact.
    HttpOutputStream hos = new HttpOutputStream((int)actualPayloadLength);
    HTTPResponse response;
    // errors of flush and close are dropped only when another error is already on its way
    boolean written = false;
    try
    {
      // The request is handed the stream before the loop writes any bytes, so the body is produced
      // after Post has returned.
      response = this.m_connection.Post(uri, hos, parameters);

      // Reading stops at the first read that returns zero or less, not only at end of stream.
      while ((length = cis.read(buffer)) > 0)
      {
        hos.write(buffer, 0, length);
      }
      written = true;
    }
    finally
    {
      try
      {
        hos.flush();
      }
      catch (IOException e)
      {
        if (written) throw e;
      }
      finally
      {
        try
        {
          hos.close();
        }
        catch (IOException e)
        {
          if (written) throw e;
        }
      }
    }
    return OCMHTTPResponse.createResponse(response, 1, null);
  }

  public OCMHTTPResponse Post(String uri, byte[] data, NVPair[] parameters)
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
  {
    // Unlike the streaming Post, this one guards against a null parameter string and covers three
    // different paths.
    if ((uri.equals("/emdiag/upload")) || (uri.equals("/emdiag/restartUpload")) || (uri.equals("/emdiag/continuation")))
    {
      String paramString = EndPoint.getURLParamString(parameters);
      if ((paramString != null) && (paramString.length() > 0))
      {
        uri = uri + "?" + paramString;
      }
    }

    return OCMHTTPResponse.createResponse(this.m_connection.Post(uri, data, parameters), 1, null);
  }

  public OCMHTTPResponse Post(String uri, NVPair[] parameters)
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
  {
    return OCMHTTPResponse.createResponse(this.m_connection.Post(uri, parameters), 1, null);
  }

  public static OCMHTTPConnection createConnection(HTTPConnection con, boolean useRepeater)
    throws NetworkException
  {
    if (useRepeater)
    {
      s_log.debug("Creating a OCMRepeaterHTTPConnection object");
      try
      {
        Class repeaterConClass = Class.forName("oracle.sysman.ccr.netmgr.OCMRepeaterHTTPConnection");
        // Takes the first declared constructor and passes the HTTPConnection as its only argument;
        // any reflection failure, including a class that cannot be found, becomes a
        // NetworkException.
        Constructor repeaterConClassConst = repeaterConClass.getDeclaredConstructors()[0];
        return (OCMHTTPConnection)repeaterConClassConst.newInstance(new Object[] { con });
      }
      catch (Exception e)
      {
        s_log.debug("Can't create a repeater response object", e);
        throw new NetworkException("Can't create a repeater connection object", e);
      }
    }
    s_log.debug("Creating a OCMHTTPConnection object");
    return new OCMHTTPConnection(con);
  }

}
