/*
 * Tests DiscoveryEngine against small Perl scripts named in discover.lst inside a temporary home.
 * The scripts and home are shared, and each test rewrites the list to vary the entries. Output
 * goes either to stdout through main or to a targets file through discover. The tests cover list
 * order, which list lines are skipped, stopping at the first failure under ccr.failOnError, and
 * reporting a failed write.
 */
package oracle.sysman.ccr.collector.targets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DiscoveryEngineTest
{
    private static File s_home;
    private static File s_discoverDir;

    @BeforeClass
    public static void makeHome() throws IOException
    {
        s_home = Files.createTempDirectory("ccrhome").toFile();
        s_discoverDir = new File(s_home, "ccr/sysman/admin/discover");
        s_discoverDir.mkdirs();
        new File(s_home, "ccr/config/default").mkdirs();
        write(new File(s_home, "ccr/config/default/collector.properties"), "perlBin=/usr/bin\n");
        System.setProperty("ORACLE_HOME", s_home.getPath());
        // host.pl names its target after its second argument and echoes CCR_HOME. db.pl echoes its
        // first argument, which the first test shows to be the ccr directory. bad.pl exits 1, and
        // mark.pl creates a file named marked in the directory given as its first argument.
        script("host.pl", "print qq(<Target TYPE=\"host\" NAME=\"$ARGV[1]\" HOME=\"$ENV{CCR_HOME}\"/>\\n);");
        script("db.pl", "print qq(<Target TYPE=\"db\" NAME=\"db1\" ARG=\"$ARGV[0]\"/>\\n);");
        script("bad.pl", "print qq(broken\\n); exit 1;");
        script("mark.pl", "open(F, '>', \"$ARGV[0]/marked\"); close(F);");
    }

    /**
     * The property outlives a test in this JVM, so it is cleared after each one.
     */
    @After
    public void clearFailOnError()
    {
        System.clearProperty("ccr.failOnError");
    }

    private static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes());
    }

    private static void script(String name, String code) throws IOException
    {
        write(new File(s_discoverDir, name), code + "\n");
    }

    private static void list(String text) throws IOException
    {
        write(new File(s_discoverDir, "discover.lst"), text);
    }

    @Test
    public void mainPrintsTargetsInListOrderAndReportsFailures() throws IOException
    {
        // Entries are type|script|flag; the failing entry sits between the other two to show that
        // a failure neither stops the run nor shifts the order.
        list("db|db.pl|N\nfail|bad.pl|N\nhost|host.pl|Y\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // main writes targets to stdout and failures to stderr; both are captured, and restored in
        // finally even if main throws.
        System.setOut(new PrintStream(out));
        System.setErr(new PrintStream(err));
        try
        {
            DiscoveryEngine.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        String ccrHome = new File(s_home, "ccr").getPath();
        String[] lines = out.toString().split("\n");
        assertEquals("<Target TYPE=\"db\" NAME=\"db1\" ARG=\"" + ccrHome + "\"/>", lines[0]);
        // The host name comes from the argument passed to host.pl, so only its two ends are
        // checked.
        assertTrue(lines[1], lines[1].startsWith("<Target TYPE=\"host\" NAME=\""));
        assertTrue(lines[1], lines[1].endsWith(" HOME=\"" + ccrHome + "\"/>"));
        assertTrue(err.toString(), err.toString().contains("Unable to perform discovery using bad.pl Terminated with broken"));
    }

    @Test
    public void listSkipsCommentsBlankAndMalformedLines() throws Exception
    {
        // Comment lines, a commented-out entry, a blank line and a two-field line are skipped; a
        // trailing # comment after a valid entry is dropped, leaving only db.
        list("# type|script|flag\n#host|host.pl|Y\n\nonly|db.pl\ndb|db.pl|N # trailing | comment\n");
        assertEquals("<Targets>\n<Target TYPE=\"db\" NAME=\"db1\" ARG=\"" + new File(s_home, "ccr").getPath() + "\"/>\n</Targets>\n",
                     discoverToFile());
    }

    @Test
    public void failOnErrorStopsAtTheFirstFailure() throws Exception
    {
        File mark = new File(s_home, "ccr/marked");
        // The home is shared, so a marker left by an earlier run is removed first.
        mark.delete();
        list("fail|bad.pl|N\nmark|mark.pl|N\n");
        System.setProperty("ccr.failOnError", "true");
        try
        {
            discoverToFile();
            fail("no failure reported");
        }
        catch (DiscoveryCommandException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("bad.pl"));
        }
        // With failOnError set, the run stops at bad.pl before mark.pl runs; without it, the same
        // list continues and the marker appears.
        assertFalse(mark.exists());

        System.clearProperty("ccr.failOnError");
        discoverToFile();
        assertTrue(mark.exists());
    }

    @Test
    public void aWriteErrorIsReported() throws Exception
    {
        list("db|db.pl|N\n");
        try
        {
            // Writes to /dev/full fail for lack of space, forcing the write-error path.
            DiscoveryEngine.getInstance().discover(new File("/dev/full"));
            fail("no failure reported");
        }
        catch (DiscoveryCommandException e)
        {
            assertEquals("Unable to write the targets.xml file", e.getMessage());
        }
    }

    private static String discoverToFile() throws Exception
    {
        File targets = new File(s_home, "targets.xml");
        DiscoveryEngine.getInstance().discover(targets);
        return new String(Files.readAllBytes(targets.toPath()));
    }
}
