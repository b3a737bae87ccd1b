/*
 * Checks the XML an upload request prints when its chunk is shorter than the data it was given.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class UploadRequestTest
{
    @Test
    public void chunkHoldsOnlyTheFirstLengthBytes()
    {
        UploadRequest request = new UploadRequest();
        // Of the ten bytes, only the first three ("012") should appear Base64-encoded; 12 becomes
        // OFFSET and 60 becomes SESSIONTIMEOUT.
        request.prepareUploadRequest("0123456789".getBytes(), 3, 12, 60);
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><UploadRequest VERSION=\"1.0.0.0.0\" "
                     + "SESSIONTIMEOUT=\"60\"><Chunk SIZE=\"3\" OFFSET=\"12\">"
                     + Base64.getEncoder().encodeToString("012".getBytes()) + "</Chunk></UploadRequest>",
                     request.toString());
    }
}
