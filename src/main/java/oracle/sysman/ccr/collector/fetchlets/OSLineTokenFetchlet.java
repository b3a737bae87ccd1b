/*
 * Runs an operating system command and turns its output into a MetricResult. The command line is
 * split on whitespace. Properties named ENV plus a variable name give the environment. Each
 * non-empty output line becomes one row of columns split on a literal delimiter. A failing exit
 * status, an I/O error or an interruption all surface as FetchletException.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.sysman.ccr.util.Process;

/**
 * Runs the property "command" with the ENV-prefixed properties as its environment;
 * each line of its output is a row, split on the property "delimiter" ("|" by default).
 */
public class OSLineTokenFetchlet implements Fetchlet
{
    private static final String ENV_PREFIX = "ENV";

    public MetricResult getMetric(Properties props) throws FetchletException
    {
        // Splitting on whitespace does not honour quotes, so no single argument can hold a space.
        // A missing command gives an empty array.
        StringTokenizer tokens = new StringTokenizer(props.getProperty("command", ""));
        String[] cmd = new String[tokens.countTokens()];
        for (int i = 0; i < cmd.length; i++)
        {
            cmd[i] = tokens.nextToken();
        }
        Vector env = new Vector();
        for (Enumeration names = props.propertyNames(); names.hasMoreElements();)
        {
            String name = (String) names.nextElement();
            // The length check skips a property named exactly ENV. ENVPATH=/bin becomes the
            // variable PATH=/bin, and ENVLANG=C becomes LANG=C.
            if (name.startsWith(ENV_PREFIX) && name.length() > ENV_PREFIX.length())
            {
                env.add(name.substring(ENV_PREFIX.length()) + "=" + props.getProperty(name));
            }
        }
        String[] envArray = new String[env.size()];
        env.copyInto(envArray);

        StringBuffer output = new StringBuffer();
        try
        {
            // A nonzero exit status fails the metric, and whatever waitFor gathered into output
            // goes into the message.
            if (Process.exec(cmd, envArray, null).waitFor(output) != 0)
            {
                throw new FetchletException("Command " + props.getProperty("command") + " failed: " + output);
            }
        }
        catch (IOException e)
        {
            throw new FetchletException("Unable to run " + props.getProperty("command"), e);
        }
        catch (InterruptedException e)
        {
            throw new FetchletException("Interrupted running " + props.getProperty("command"), e);
        }

        MetricResult result = new MetricResult();
        // Pattern.quote makes the delimiter literal, so the default | is not read as regex
        // alternation.
        String delimiter = Pattern.quote(props.getProperty("delimiter", "|"));
        StringTokenizer lines = new StringTokenizer(output.toString(), "\n");
        while (lines.hasMoreTokens())
        {
            // The -1 limit keeps trailing empty columns: "a|b||" gives four columns a, b, "", "".
            // Blank lines never reach here because the tokenizer skips them.
            result.addRow(lines.nextToken().split(delimiter, -1));
        }
        return result;
    }
}
