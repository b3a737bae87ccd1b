/*
 * Stand-in for the upload service and the repeater that the collector talks to, on
 * 127.0.0.1: java -cp ... standin.ServiceStandIn PORT [repeater]
 *
 * GET /em/upload answers 200; POST /em/upload answers 200 with the byte count of the body;
 * POST /emdiag/upload decodes the Chunk of the UploadRequest and answers with its size and
 * OFFSET; any other path answers 404. In repeater mode GET /ocmrepeater/testIt answers 200
 * and every other answer is wrapped in the repeater envelope, its body encrypted with the
 * session key that the request carries.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.netmgr.OCMTunnelCommon;
import oracle.sysman.ccr.util.Utils;

import org.w3c.dom.Element;

public class ServiceStandIn implements HttpHandler
{
    private boolean m_bRepeater;

    private ServiceStandIn(boolean repeater)
    {
        m_bRepeater = repeater;
    }

    /**
     * Start the service on 127.0.0.1; port 0 takes a free port.
     */
    public static HttpServer start(int port, boolean repeater) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ServiceStandIn(repeater));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        boolean repeater = (args.length > 1) && args[1].equals("repeater");
        HttpServer server = start(Integer.parseInt(args[0]), repeater);
        System.out.println("Service stand-in" + (repeater ? " (repeater)" : "") + " listening on http://127.0.0.1:"
                           + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        boolean isPost = exchange.getRequestMethod().equals("POST");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try
        {
            if (m_bRepeater && !isPost && path.equals("/ocmrepeater/testIt"))
            {
                reply(exchange, 200, "repeater ready");
                return;
            }
            if (path.equals("/em/upload"))
            {
                answer = isPost ? "received " + body.length + " bytes" : "upload service ready";
            }
            else if (isPost && path.equals("/emdiag/upload"))
            {
                Element chunk = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getElementsByTagName("Chunk").item(0);
                answer = "decoded " + Base64.getDecoder().decode(chunk.getTextContent()).length
                         + " bytes at offset " + chunk.getAttribute("OFFSET");
            }
            else
            {
                status = 404;
                answer = "no service at " + path;
            }
            if (m_bRepeater)
            {
                String key = exchange.getRequestHeaders().getFirst(OCMTunnelCommon.SESSION_KEY_HEADER);
                if (key != null)
                {
                    answer = Utils.toHex(OCMTunnelCommon.encryptSymmetric(answer.getBytes(), Utils.fromHex(key)));
                }
                answer = "<?xml version=\"1.0\"?><Service_Response><Service_Response_Code CCR_CODE=\"" + status
                         + "\" OCMR_CODE=\"0\"/><Service_Response_Body>" + answer
                         + "</Service_Response_Body></Service_Response>";
                status = 200;
            }
        }
        catch (Exception e)
        {
            status = 400;
            answer = "bad request: " + e;
        }
        reply(exchange, status, answer);
    }

    private static void reply(HttpExchange exchange, int status, String answer) throws IOException
    {
        byte[] data = answer.getBytes();
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
