/*
 * Checks how NetworkConfiguration shows its settings, writes them to a connected and a
 * disconnected properties file, survives serialization, and rejects malformed proxy specifications
 * and repeater URIs. All tests share one temporary home, created before the class and published
 * through the ORACLE_HOME system property. The main test walks one configuration through a
 * sequence of settings, rewriting both files after each step and reading them back.
 */
package oracle.sysman.ccr.collector.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import HTTPClient.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.common.ConfigWriter;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkConfigurationTest
{
    private static File s_dir;

    @BeforeClass
    public static void makeHome() throws IOException
    {
        // Runs once, so every test reads the same home; ORACLE_HOME is set only after the files
        // exist.
        s_dir = Files.createTempDirectory("ccrhome").toFile();
        new File(s_dir, "ccr/config").mkdirs();
        Files.write(new File(s_dir, "ccr/config/collector.properties").toPath(),
                    "ccr.endpoint=http://127.0.0.1:9\n".getBytes());
        System.setProperty("ORACLE_HOME", s_dir.getPath());
    }

    private static Properties read(File file) throws IOException
    {
        Properties props = new Properties();
        // A file that was never written reads as empty properties, so an absent file and an empty
        // one look alike to the assertions.
        if (file.exists())
        {
            FileInputStream in = new FileInputStream(file);
            props.load(in);
            in.close();
        }
        return props;
    }

    private static void write(NetworkConfiguration config, File connected, File disconnected)
    {
        ConfigWriter connectedWriter = new ConfigWriter(connected);
        ConfigWriter disconnectedWriter = new ConfigWriter(disconnected);
        // filterConfigurationProperties takes the connected writer first, while
        // addConfigurationProperties takes the disconnected one first.
        NetworkConfiguration.filterConfigurationProperties(connectedWriter, disconnectedWriter, config);
        config.addConfigurationProperties(disconnectedWriter, connectedWriter);
    }

    @Test
    public void settingsAreShownWrittenAndSerialized() throws Exception
    {
        File connected = new File(s_dir, "connected.properties");
        File disconnected = new File(s_dir, "disconnected.properties");
        NetworkConfiguration config = new NetworkConfiguration();

        // NONE means disconnected: only ccr.disconnected=true is written, and the connected file
        // stays empty.
        config.setProxySpecification("NONE");
        write(config, connected, disconnected);
        assertEquals("[Connection state: disconnected]", config.verboseDisplay().toString());
        assertEquals("{ccr.disconnected=true}", read(disconnected).toString());
        assertTrue(read(connected).isEmpty());

        // A user in the specification plus a password makes the state connected; the display masks
        // the password as eight asterisks.
        config.setProxySpecification("scott@localhost:3128");
        config.setProxyCreds("tiger".getBytes());
        write(config, connected, disconnected);
        assertEquals("[Connection state: connected, Proxy: scott/********@localhost:3128]", config.verboseDisplay().toString());
        assertTrue(read(disconnected).isEmpty());
        Properties props = read(connected);
        assertEquals("localhost", props.getProperty(NetworkConfiguration.PROXY_HOST));
        assertEquals("3128", props.getProperty(NetworkConfiguration.PROXY_PORT));
        assertEquals("scott", props.getProperty(NetworkConfiguration.PROXY_USER));
        // The password is stored encrypted with a seed written beside it; decrypting with that
        // seed gives back the clear text.
        assertEquals("tiger", new oracle.sysman.util.crypt.Crypt().decrypt(props.getProperty(NetworkConfiguration.PROXY_PWD),
                                                                          props.getProperty(NetworkConfiguration.PROXY_SEED)));

        // Naming a repeater writes it as the endpoint, flagged as a repeater, and adds a third
        // display line.
        config.setRepeaterURI(new URI("http://localhost:8081"));
        write(config, connected, disconnected);
        assertEquals("Repeater: http://localhost:8081", config.verboseDisplay().get(2));
        assertEquals("http://localhost:8081", read(connected).getProperty("ccr.endpoint"));
        assertEquals("true", read(connected).getProperty("ccr.endpoint.is_repeater"));

        // Declining the repeater removes the endpoint from the connected file.
        config.declineRepeater();
        write(config, connected, disconnected);
        assertEquals("Repeater: declined", config.verboseDisplay().get(2));
        assertNull(read(connected).getProperty("ccr.endpoint"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(config);
        out.close();
        // ISO-8859-1 maps each byte to one character, so the clear password would show up in this
        // text if the stream held it.
        assertFalse(bytes.toString("ISO-8859-1").contains("tiger"));
        NetworkConfiguration copy = (NetworkConfiguration) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The copy still yields the password and the same display, so the password travels in a
        // form the object restores.
        assertEquals("tiger", copy.getUsernamePassword(null, false).getValue());
        assertEquals(config.verboseDisplay(), copy.verboseDisplay());

        // Returning to NONE drops the proxy host from the connected file.
        config.setProxySpecification("NONE");
        write(config, connected, disconnected);
        assertEquals("{ccr.disconnected=true}", read(disconnected).toString());
        assertNull(read(connected).getProperty(NetworkConfiguration.PROXY_HOST));
    }

    @Test
    public void invalidSettingsAreRejected() throws Exception
    {
        NetworkConfiguration config = new NetworkConfiguration();
        String[] badSpecs = {"localhost:port", "nosuchhost.invalid:80", "localhost:0", "localhost:65536"};
        // "localhost:port" fails to parse, the host under .invalid fails lookup, and ports 0 and
        // 65536 fall outside the valid range.
        Class[] errors = {java.text.ParseException.class, UnknownHostException.class,
                          InvalidValueException.class, InvalidValueException.class};
        for (int i = 0; i < badSpecs.length; i++)
        {
            try
            {
                config.setProxySpecification(badSpecs[i]);
                fail(badSpecs[i] + " accepted");
            }
            catch (Exception e)
            {
                // The spec is the assertion message, so a failure names the input that went wrong.
                assertEquals(badSpecs[i], errors[i], e.getClass());
            }
        }
        // A repeater URI must use http or https, with a port in 1..65535 and no path; each case
        // breaks one rule.
        String[] badRepeaters = {"http://localhost:8081/path", "ftp://localhost:8081", "http://localhost:0"};
        String[] messages = {"The repeater URI must not have a path.", "The repeater URI must use http or https.",
                             "The repeater port must be a number from 1 to 65535."};
        for (int i = 0; i < badRepeaters.length; i++)
        {
            try
            {
                config.setRepeaterURI(new URI(badRepeaters[i]));
                fail(badRepeaters[i] + " accepted");
            }
            catch (InvalidValueException e)
            {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }

    @Test
    public void aUserInTheSpecificationRequiresAPassword() throws Exception
    {
        NetworkConfiguration config = new NetworkConfiguration();
        // A password is required only when the specification names a user and no password has been
        // given yet.
        config.setProxySpecification("localhost:3128");
        assertFalse(config.requiresProxyPwd());
        config.setProxySpecification("scott@localhost");
        assertTrue(config.requiresProxyPwd());
        config.setProxyCreds("tiger".getBytes());
        assertFalse(config.requiresProxyPwd());
    }
}
