/*
 * Reads a response that came through a repeater, whose XML body wraps the real result. While the
 * constructor runs, the nested SAX handler fills this object's codes, message and body. The
 * constructor then turns a hex body into bytes and decrypts it with the session key, or keeps it
 * as plain text. When the HTTP call itself succeeded, it also replaces the HTTP status with the
 * repeater's verdict. The getters return these stored values and do not read the underlying
 * response again.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class OCMRepeaterHTTPResponse
  extends OCMHTTPResponse
{
  private static Logger s_log = Logger.getInstance(OCMRepeaterHTTPResponse.class);
  /**
   * Repeater errors are reported as 900 plus the OCMR code, so an OCMR_CODE of 5 becomes status
   * 905.
   */
  private static final int OCMR_BASE_ERROR_CODE = 900;
  private int m_ccrStatusCode = 0;
  private int m_ocmrStatusCode = 0;
  private int m_statusCode = 0;
  private String m_reasonLine = null;
  private String m_message = null;
  /**
   * Decoded body bytes; null unless a Service_Response_Body element was parsed.
   */
  private byte[] m_data = null;

  protected OCMRepeaterHTTPResponse(HTTPResponse response, byte[] sessionKey)
    throws IOException, ModuleException, GeneralSecurityException
  {
    super(response);

    this.m_statusCode = response.getStatusCode();
    this.m_reasonLine = response.getReasonLine();

    if (s_log.isDebugEnabled())
    {
      s_log.debug("Repeater status=" + this.m_statusCode + " {" + this.m_reasonLine + "}");
    }

    try
    {
      // The handler writes into this object's fields as it parses; the handler instance itself is
      // not kept.
      new OCMHTTPResponseXMLParser(this);
      if ((this.m_data != null) && (this.m_data.length > 0))
      {
        String hexString = new String(this.m_data);
        // hex encoded body is encrypted, anything else is clear text
        if (Character.isLetterOrDigit(hexString.charAt(0)))
        {
          this.m_data = Utils.fromHex(hexString);
          byte[] bytes = OCMTunnelCommon.decryptSymmetric(this.m_data, sessionKey);
          if (s_log.isDebugEnabled())
          {
            s_log.debug("decrypt data: '" + new String(bytes) + "'");
          }
          this.m_data = bytes;
        }
        else
        {
          this.m_data = hexString.getBytes();
          if (s_log.isDebugEnabled())
          {
            s_log.debug("clear text data: '" + hexString + "'");
          }
        }
      }
    }
    catch (SAXException saxe)
    {
      if (s_log.isDebugEnabled())
      {
        s_log.debug("Error parsing HTTPResponse.");
        StringWriter sw = new StringWriter();
        saxe.printStackTrace(new PrintWriter(sw));
        s_log.debug(sw.toString());
      }
      // a success status without the repeater's answer has no result to give
      if (this.m_statusCode < 300)
      {
        throw new IOException("Error parsing repeater response: " + saxe.getMessage());
      }
    }

    // For example, HTTP 200 with CCR_CODE 404 and OCMR_CODE 0 yields status 404 with the body text
    // as reason line, while HTTP 200 with OCMR_CODE 3 yields 903 with the repeater message. An
    // HTTP status of 300 or more is kept, together with its own reason line.
    if (this.m_statusCode < 300)
    {
      if (this.m_ocmrStatusCode == 0)
      {
        this.m_statusCode = this.m_ccrStatusCode;
        if ((this.m_ccrStatusCode >= 300) && (this.m_data != null))
        {
          this.m_reasonLine = new String(this.m_data);
        }
      }
      else
      {
        this.m_statusCode = (OCMR_BASE_ERROR_CODE + this.m_ocmrStatusCode);
        this.m_reasonLine = this.m_message;
      }
    }
  }

  protected byte[] getData()
    throws IOException, ModuleException
  {
    return this.m_data;
  }

  protected InputStream getInputStream()
    throws IOException, ModuleException
  {
    // Wraps the decoded bytes, not the raw HTTP body; it needs m_data to be non-null, which holds
    // only when a body element was parsed.
    return new ByteArrayInputStream(this.m_data);
  }

  protected String getReasonLine()
  {
    return this.m_reasonLine;
  }

  protected String getRepeaterMessage()
  {
    // Returned as parsed, whatever the final status; null if there was no Service_Response_Message
    // element.
    return this.m_message;
  }

  protected int getStatusCode()
  {
    return this.m_statusCode;
  }

  protected String getText()
    throws IOException, ModuleException, ParseException
  {
    return new String(this.m_data);
  }

  /**
   * Collects text only between the start and end of Service_Response_Message or
   * Service_Response_Body, and reads the two codes from the attributes of Service_Response_Code.
   * Element names are matched without regard to case.
   */
  private static class OCMHTTPResponseXMLParser extends DefaultHandler
  {
    private final OCMRepeaterHTTPResponse outer;
    private StringBuffer m_buffer;

    public OCMHTTPResponseXMLParser(OCMRepeaterHTTPResponse resp)
      throws SAXException
    {
      this.outer = resp; this.m_buffer = null;
      try {
        // The parser is requested by class name; if it cannot be loaded, createXMLReader throws
        // SAXException, which the outer constructor handles like any parse error.
        XMLReader xmlReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
        // do not resolve external entities from the response, if the parser allows turning them off
        try {
          xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException notSupported) {
        }
        xmlReader.setContentHandler(this);
        // Reads the raw response body held by the outer object and closes it whether or not
        // parsing succeeds.
        InputStream is = resp.m_response.getInputStream();
        try {
          xmlReader.parse(new InputSource(is));
        }
        finally {
          is.close();
        }
      }
      catch (IOException ioe) {
        // IO and module errors are rewrapped so that the outer constructor only has to catch
        // SAXException.
        throw new SAXException(ioe.toString()); } catch (ModuleException me) {
        throw new SAXException(me.toString());
      }
    }

    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      if (this.m_buffer != null)
      {
        this.m_buffer.append(ch, start, length);
      }
    }

    public void endDocument()
      throws SAXException
    {
    }

    public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException
    {
      if (qName.equalsIgnoreCase("Service_Response_Message"))
      {
        if (this.m_buffer != null)
        {
          this.outer.m_message = this.m_buffer.toString();
          this.m_buffer = null;
        }
      }
      else if (qName.equalsIgnoreCase("Service_Response_Body"))
      {
        if (this.m_buffer != null)
        {
          // Converted with the platform default charset; the outer constructor then decides
          // whether this text is hex.
          this.outer.m_data = this.m_buffer.toString().getBytes();
          this.m_buffer = null;
        }
      }
    }

    public void startDocument()
      throws SAXException
    {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
      throws SAXException
    {
      if (qName.equalsIgnoreCase("Service_Response_Code")) {
        try
        {
          // A missing or non-numeric attribute makes parseInt throw, which stops the parse with a
          // SAXException. Because CCR_CODE is stored before OCMR_CODE is read, a bad OCMR_CODE
          // leaves only the first code set.
          this.outer.m_ccrStatusCode = Integer.parseInt(attributes.getValue("CCR_CODE"));
          this.outer.m_ocmrStatusCode = Integer.parseInt(attributes.getValue("OCMR_CODE"));
          if (s_log.isDebugEnabled())
          {
            s_log.debug("Parsed status=" + this.outer.m_ccrStatusCode + ", OCMR=" + this.outer.m_ocmrStatusCode);
          }
        }
        catch (Exception e)
        {
          throw new SAXException(e.toString());
        }
      } else {
        if ((qName.equalsIgnoreCase("Service_Response_Message")) || (qName.equalsIgnoreCase("Service_Response_Body")))
        {
          // A fresh buffer per element discards text gathered earlier, so each field gets only the
          // text inside its own element.
          this.m_buffer = new StringBuffer();
        }
      }
    }
  }
}
