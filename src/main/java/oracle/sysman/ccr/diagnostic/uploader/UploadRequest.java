/*
 * Builds the XML text of an upload request that carries one base64-encoded chunk of data, with the
 * chunk's size, its offset and a session timeout. prepareUploadRequest refills the single reused
 * buffer and toString returns its contents, so each call replaces the previous request.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import com.sun.net.ssl.internal.www.protocol.https.BASE64Encoder;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

public class UploadRequest
  extends Request
{
  private static Logger s_logger = Logger.getInstance(UploadRequest.class);
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");
  private StringBuffer m_xmlRequestBuffer = null;
  private static BASE64Encoder encoder = new BASE64Encoder();
  private static final String VERSION = "1.0.0.0.0";

  public UploadRequest()
  {
    // Starts with room for 524288 characters; the buffer still grows if a request is longer than
    // that.
    this.m_xmlRequestBuffer = new StringBuffer(524288);
  }

  private String encodeData(byte[] data, int dataLen)
  {
    // For a 10-byte array with dataLen 6, six bytes are copied and encoded; a dataLen above
    // data.length makes arraycopy throw.
    if (data.length != dataLen)
    {
      // only the first dataLen bytes are payload
      byte[] tempdata = new byte[dataLen];
      System.arraycopy(data, 0, tempdata, 0, dataLen);
      return encoder.encode(tempdata);
    }
    return encoder.encode(data);
  }

  public void prepareUploadRequest(byte[] data, int length, long offset, int timeout)
  {
    // Clearing first lets the same object be reused for the next chunk without XML left over from
    // the last one.
    this.m_xmlRequestBuffer.delete(0, this.m_xmlRequestBuffer.length());
    this.m_xmlRequestBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><UploadRequest VERSION=\"" + VERSION + "\" SESSIONTIMEOUT=\"" + timeout + "\">");

    String source = encodeData(data, length);

    // SIZE is the raw byte count before encoding, not the length of the base64 text.
    this.m_xmlRequestBuffer.append("<Chunk SIZE=\"" + length + "\" OFFSET=\"" + offset + "\">");

    this.m_xmlRequestBuffer.append(source);
    this.m_xmlRequestBuffer.append("</Chunk></UploadRequest>");
  }

  public String toString()
  {
    return this.m_xmlRequestBuffer.toString();
  }
}
