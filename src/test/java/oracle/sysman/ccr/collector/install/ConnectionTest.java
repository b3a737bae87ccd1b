/*
 * Exercises NetworkConfiguration's connection tests against local HTTP servers on free ports. Each
 * test points a fresh temporary home at its server through the ORACLE_HOME system property. It
 * then checks which calls return a connection, which return null, and how HTTP error statuses turn
 * into ConnectionException messages. The server field is shared with the After method, which stops
 * whatever server the test left running.
 */
package oracle.sysman.ccr.collector.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import HTTPClient.URI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import standin.ServiceStandIn;

public class ConnectionTest
{
    private HttpServer m_server;

    /**
     * System properties outlive a test in the same JVM, so the noDirectConnection flag is cleared
     * here to keep it from leaking into later tests.
     */
    @After
    public void stop()
    {
        System.clearProperty("oracle.sysman.ccr.collector.install.NetworkConfiguration.noDirectConnection");
        if (m_server != null)
        {
            m_server.stop(0);
        }
    }

    /** A configuration whose endpoint is the given server. */
    private static NetworkConfiguration configFor(HttpServer server) throws IOException
    {
        File home = Files.createTempDirectory("ccrhome").toFile();
        new File(home, "ccr/config").mkdirs();
        Files.write(new File(home, "ccr/config/collector.properties").toPath(),
                    ("ccr.endpoint=http://127.0.0.1:" + server.getAddress().getPort() + "\n").getBytes());
        // ORACLE_HOME is process-wide and is set before the configuration is built, so each call
        // repoints every configuration created after it.
        System.setProperty("ORACLE_HOME", home.getPath());
        return new NetworkConfiguration();
    }

    @Test
    public void connectionTestReachesTheService() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        m_server = ServiceStandIn.start(0, false);
        NetworkConfiguration config = configFor(m_server);
        assertNotNull(config.testConnection());
        assertNotNull(config.testProxyConnection());

        // With no proxy set the proxy test returns null; after the proxy settings are reset and
        // the server is stopped, it returns null as well.
        config.setNoProxy();
        assertNull(config.testProxyConnection());

        config.resetProxyInformation();
        m_server.stop(0);
        assertNull(config.testProxyConnection());

        // The server restarted with the flag true answers once the configuration names it as the
        // repeater.
        m_server = ServiceStandIn.start(0, true);
        config.setRepeaterURI(new URI("http://127.0.0.1:" + m_server.getAddress().getPort()));
        assertNotNull(config.testProxyConnection());
    }

    @Test
    public void errorStatusesBecomeConnectionExceptions() throws Exception
    {
        // One-element arrays let the handler lambda read the status chosen by the loop and report
        // the requested path back.
        final int[] status = new int[1];
        final String[] path = new String[1];
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", (HttpExchange exchange) -> {
            path[0] = exchange.getRequestURI().getPath();
            exchange.sendResponseHeaders(status[0], 6);
            exchange.getResponseBody().write("teapot".getBytes());
            exchange.close();
        });
        m_server.start();
        NetworkConfiguration config = configFor(m_server);
        // 403, 407, 408 and 500 have fixed messages; other statuses, such as 418 and 301, give a
        // generic message ending with the response body.
        int[] statuses = {403, 407, 408, 500, 418, 301};
        String[] messages = {"Access to the server is forbidden.",
                             "The proxy requires authentication: give a valid proxy user and password.",
                             "The server timed out waiting for the request.",
                             "The server reported an internal error (HTTP status 500).",
                             "The server answered with HTTP status 418: teapot",
                             "The server answered with HTTP status 301: teapot"};
        for (int i = 0; i < statuses.length; i++)
        {
            status[0] = statuses[i];
            try
            {
                config.testProxyConnection();
                fail(statuses[i] + " accepted");
            }
            catch (ConnectionException e)
            {
                assertEquals(messages[i], e.getMessage());
            }
        }
        // A 202 counts as reachable; the request goes to /em/upload without a repeater and to
        // /ocmrepeater/testIt once one is set.
        status[0] = 202;
        assertNotNull(config.testProxyConnection());
        assertEquals("/em/upload", path[0]);
        config.setRepeaterURI(new URI("http://127.0.0.1:" + m_server.getAddress().getPort()));
        assertNotNull(config.testProxyConnection());
        assertEquals("/ocmrepeater/testIt", path[0]);
    }

    @Test
    public void noDirectConnectionSubtestOnlyStopsTheTest() throws Exception
    {
        m_server = ServiceStandIn.start(0, false);
        NetworkConfiguration config = configFor(m_server);
        // With this flag set, testConnection returns null, yet getConnection still yields a
        // connection.
        System.setProperty("oracle.sysman.ccr.collector.install.NetworkConfiguration.noDirectConnection", "true");
        assertNull(config.testConnection());
        assertNotNull(config.getConnection());
    }

    @Test
    public void credentialsAreGivenOnlyAsAPair() throws Exception
    {
        m_server = ServiceStandIn.start(0, false);
        NetworkConfiguration config = configFor(m_server);
        // A user without a password, or a password without a user, gives no credentials; only the
        // full pair is returned.
        config.setProxyCreds("scott", null);
        assertNull(config.getUsernamePassword(null, true));
        config.setProxyCreds(null, "tiger".getBytes());
        assertNull(config.getUsernamePassword(null, true));
        config.setProxyCreds("scott", "tiger".getBytes());
        assertEquals("scott", config.getUsernamePassword(null, true).getName());
        assertEquals("tiger", config.getUsernamePassword(null, true).getValue());
    }
}
