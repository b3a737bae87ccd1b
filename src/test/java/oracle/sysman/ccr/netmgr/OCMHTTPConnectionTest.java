/*
 * Runs connections against local HTTP servers and checks the status, reason line and body each
 * connection yields. The servers are first ServiceStandIn, once direct and once through the
 * repeater, then fixed repeater envelopes. Each test puts its server in m_server for the After
 * method to stop.
 */
package oracle.sysman.ccr.netmgr;

import static org.junit.Assert.assertEquals;

import HTTPClient.HTTPConnection;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import oracle.sysman.ccr.diagnostic.uploader.UploadRequest;

import org.junit.After;
import org.junit.Test;

import standin.ServiceStandIn;

public class OCMHTTPConnectionTest
{
    private HttpServer m_server;

    @After
    public void stop()
    {
        m_server.stop(0);
    }

    /**
     * Builds on an HTTPConnection to the server's bound port; the test expects the repeater
     * subclass when useRepeater is true.
     */
    private OCMHTTPConnection connect(boolean useRepeater) throws Exception
    {
        return OCMHTTPConnection.createConnection(
            new HTTPConnection(new URI("http://127.0.0.1:" + m_server.getAddress().getPort())), useRepeater);
    }

    @Test
    public void uploadsReachTheServiceDirectAndThroughTheRepeater() throws Exception
    {
        File collection = File.createTempFile("collection", ".jar");
        // 3000 zero bytes, which come back as "received 3000 bytes".
        Files.write(collection.toPath(), new byte[3000]);
        UploadRequest request = new UploadRequest();
        // Four bytes at offset 4096, which ServiceStandIn reports back as the decoded size and the
        // offset.
        request.prepareUploadRequest("diagnostics".getBytes(), 4, 4096, 30);
        NVPair[] params = {new NVPair("name", "a b")};
        // Each mode gets its own ServiceStandIn on a free port, with the direct mode first.
        boolean[] modes = {false, true};
        for (int i = 0; i < modes.length; i++)
        {
            m_server = ServiceStandIn.start(0, modes[i]);
            OCMHTTPConnection con = connect(modes[i]);
            assertEquals(modes[i], con instanceof OCMRepeaterHTTPConnection);
            OCMHTTPResponse response = con.Post("/em/upload", new CollectionInputStream(collection), collection.length(), params);
            assertEquals(200, response.getStatusCode());
            assertEquals("received 3000 bytes", response.getText());
            assertEquals("decoded 4 bytes at offset 4096",
                         con.Post("/emdiag/upload", request.toString().getBytes(), params).getText());
            // Eight bytes is the form data URL-encoded as name=a+b.
            assertEquals("received 8 bytes", con.Post("/em/upload", params).getText());
            assertEquals(200, con.Get("/em/upload").getStatusCode());
            assertEquals(404, con.Get("/none").getStatusCode());
            // Stopped here because the next pass puts a new server into the same field.
            m_server.stop(0);
        }
    }

    /**
     * Answers every path with status 200 and the same envelope; the length counts characters,
     * which equals bytes for these ASCII envelopes.
     */
    private void serve(final String envelope) throws Exception
    {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", (HttpExchange exchange) -> {
            exchange.sendResponseHeaders(200, envelope.length());
            exchange.getResponseBody().write(envelope.getBytes());
            exchange.close();
        });
        m_server.start();
    }

    @Test
    public void repeaterEnvelopeGivesStatusAndReason() throws Exception
    {
        serve("<R><Service_Response_Code CCR_CODE=\"200\" OCMR_CODE=\"5\"/>"
              + "<Service_Response_Message>no route to service</Service_Response_Message></R>");
        // OCMR_CODE 5 is expected to surface as status 905, with the Service_Response_Message text
        // as the reason line.
        OCMHTTPResponse response = connect(true).Get("/em/upload");
        assertEquals(905, response.getStatusCode());
        assertEquals("no route to service", response.getReasonLine());
        m_server.stop(0);

        serve("<R><Service_Response_Code CCR_CODE=\"404\" OCMR_CODE=\"0\"/>"
              + "<Service_Response_Body>(no such upload)</Service_Response_Body></R>");
        // With OCMR_CODE 0, the CCR_CODE is the status; without a message element, the body serves
        // as both the reason line and the text.
        response = connect(true).Get("/em/upload");
        assertEquals(404, response.getStatusCode());
        assertEquals("(no such upload)", response.getReasonLine());
        assertEquals("(no such upload)", response.getText());
    }
}
