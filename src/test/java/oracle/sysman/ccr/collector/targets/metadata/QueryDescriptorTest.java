/*
 * Builds QueryDescriptor objects from XML snippets and collects them against a database target.
 * That target is found by running discovery once over two Perl scripts in a temporary home. The
 * tests check how property scopes resolve against the target, its host and the home configuration,
 * how ValidIf choices select targets, and how %NAME% variables are substituted. They also check
 * when collection fails, returns null or logs a warning. Rows come back as string arrays and are
 * joined into text, so a whole result compares in one assertion.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.targets.DiscoveryEngine;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryDescriptorTest
{
    private static File s_home;
    private static Target s_db;

    @BeforeClass
    public static void discoverTargets() throws Exception
    {
        s_home = Files.createTempDirectory("ccrhome").toFile();
        File discover = new File(s_home, "ccr/sysman/admin/discover");
        discover.mkdirs();
        new File(s_home, "ccr/config/default").mkdirs();
        new File(s_home, "ccr/state").mkdirs();
        // ccr.site=lab is the home configuration value that SYSTEMGLOBAL scope and %ccr.site% read
        // below.
        write(new File(s_home, "ccr/config/default/collector.properties"), "perlBin=/usr/bin\nccr.site=lab\n");
        write(new File(discover, "discover.lst"), "host|host.pl|Y\ndb|db.pl|Y\n");
        write(new File(discover, "host.pl"), "print qq(<Target TYPE=\"host\" NAME=\"$ARGV[1]\">"
              + "<Property NAME=\"os\" VALUE=\"Linux\"/></Target>\\n);\n");
        write(new File(discover, "db.pl"), "print qq(<Target TYPE=\"db\" NAME=\"db1\" TYPE_DISPLAY_NAME=\"Database\">"
              + "<Property NAME=\"SID\" VALUE=\"orcl\"/><Property NAME=\"version\" VALUE=\"11\"/></Target>\\n);\n");
        System.setProperty("ORACLE_HOME", s_home.getPath());
        // Discovery writes targets.xml before TargetManager is asked for db targets; index 0 is
        // the single target db.pl reports.
        DiscoveryEngine.getInstance().discover(new File(s_home, "ccr/state/targets.xml"));
        s_db = TargetManager.getInstance().getTargetInstances("db")[0];
    }

    private static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes());
    }

    private static QueryDescriptor descriptor(String body) throws Exception
    {
        return descriptor("OSLineToken", body);
    }

    private static QueryDescriptor descriptor(String fetchletId, String body) throws Exception
    {
        // The body goes inside a QueryDescriptor element whose FETCHLET_ID picks the fetchlet; the
        // one-argument form uses OSLineToken.
        String xml = "<QueryDescriptor FETCHLET_ID=\"" + fetchletId + "\">" + body + "</QueryDescriptor>";
        return new QueryDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
    }

    private static String rows(QueryDescriptor qd) throws FetchletException
    {
        Vector rows = qd.collect(s_db).getRows();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < rows.size(); i++)
        {
            // Each row prints as a list, so two rows of three and two fields read like "[a, b,
            // c][d, e]".
            text.append(java.util.Arrays.asList((String[]) rows.get(i)));
        }
        return text.toString();
    }

    @Test
    public void collectRunsTheFetchletOverTheTarget() throws Exception
    {
        // INSTANCE reads SID from the db target, SYSTEMGLOBAL reads ccr.site from the home, and
        // HOST reads os from the host target. The ; delimiter splits each output line into a row,
        // and %TYPE_DISPLAY_NAME% comes from the target's own attribute.
        QueryDescriptor qd = descriptor("<Property NAME=\"TNAME\" SCOPE=\"INSTANCE\">SID</Property>"
            + "<Property NAME=\"SITE\" SCOPE=\"SYSTEMGLOBAL\">ccr.site</Property>"
            + "<Property NAME=\"OS\" SCOPE=\"HOST\">os</Property>"
            + "<Property NAME=\"command\">/usr/bin/perl -e print\"%TNAME%;%SITE%;$ENV{CCR_HOME}\\n%OS%;%TYPE_DISPLAY_NAME%\\n\"</Property>"
            + "<Property NAME=\"delimiter\" SCOPE=\"FETCHLET\">;</Property>"
            + "<ValidIf><CategoryProp NAME=\"version\" CHOICES=\"10|11\"/></ValidIf>");
        assertTrue(qd.isElementValid(s_db));
        assertEquals("[orcl, lab, " + new File(s_home, "ccr").getPath() + "][Linux, Database]", rows(qd));

        // Version 11 is among the choices 10|11, so the first descriptor is valid; a choice of 12
        // alone is not.
        assertFalse(descriptor("<ValidIf><CategoryProp NAME=\"version\" CHOICES=\"12\"/></ValidIf>").isElementValid(s_db));
    }

    @Test
    public void scopesResolveOrFail() throws Exception
    {
        // A missing INSTANCE property makes collect return null, while OPTIONAL="TRUE" lets
        // collection go on without it.
        assertNull(descriptor("<Property NAME=\"X\" SCOPE=\"INSTANCE\">nothing</Property>").collect(s_db));
        assertEquals("[optional]", rows(descriptor("<Property NAME=\"X\" SCOPE=\"INSTANCE\" OPTIONAL=\"TRUE\">nothing</Property>"
                                                   + "<Property NAME=\"command\">/bin/echo optional</Property>")));
        String[] failing = {"<Property NAME=\"X\" SCOPE=\"SYSTEMGLOBAL\">nothing</Property>",
                            "<Property NAME=\"X\" SCOPE=\"HOST\">os</Property>",
                            "<Property NAME=\"X\" SCOPE=\"BOGUS\">x</Property>",
                            "<Property NAME=\"command\">/bin/false</Property>"};
        // A target with no properties, on a host that was never discovered, so every failing scope
        // below has nothing to read.
        Target elsewhere = new Target("db", "db2", new Properties())
        {
            public String getTargetHost()
            {
                return "elsewhere";
            }
        };
        // Each case must throw FetchletException: a missing global key, a host with no discovered
        // target, an unknown scope, and a command that exits non-zero. The empty catch marks the
        // expected outcome.
        for (int i = 0; i < failing.length; i++)
        {
            try
            {
                descriptor(failing[i]).collect(elsewhere);
                fail(failing[i] + " collected");
            }
            catch (FetchletException e)
            {
            }
        }
        try
        {
            descriptor("NoSuchFetchlet", "").collect(s_db);
            fail("unknown fetchlet collected");
        }
        catch (FetchletException e)
        {
        }
    }

    @Test
    public void variablesAreSubstitutedFromEarlierPropertiesTargetAndHomeConfig() throws Exception
    {
        // ALIAS resolves %SID% to orcl-x. %LATER% stays literal because LATER is defined after the
        // command, and %NONE% stays literal because nothing defines it. With no delimiter
        // property, the row splits at '|'.
        assertEquals("[orcl, lab, %LATER%, orcl-x, %NONE%]",
                     rows(descriptor("<Property NAME=\"ALIAS\">%SID%-x</Property>"
                                     + "<Property NAME=\"command\">/bin/echo %SID%|%ccr.site%|%LATER%|%ALIAS%|%NONE%</Property>"
                                     + "<Property NAME=\"LATER\">late</Property>")));
    }

    @Test
    public void aPropertyNameSetTwiceIsWarnedAbout() throws Exception
    {
        final Vector warnings = new Vector();
        // The handler on this class's logger collects every logged message so the test can assert
        // on them.
        Logger.getLogger(QueryDescriptor.class.getName()).addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                warnings.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        descriptor("<Property NAME=\"X\">TYPE_DISPLAY_NAME</Property>"
                   + "<Property NAME=\"command\">/bin/echo</Property>").collect(s_db);
        // A property whose value merely names an attribute logs nothing; one named like the
        // target's own TYPE_DISPLAY_NAME logs a single duplicate warning.
        assertTrue(warnings.toString(), warnings.isEmpty());
        descriptor("<Property NAME=\"TYPE_DISPLAY_NAME\">Mine</Property>"
                   + "<Property NAME=\"command\">/bin/echo</Property>").collect(s_db);
        assertEquals("[" + TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR + ": TYPE_DISPLAY_NAME]", warnings.toString());
    }
}
