package oracle.sysman.ccr.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A child process whose output is gathered; its stderr passes through to ours.
 */
public class Process
{
    private java.lang.Process m_process;

    private Process(java.lang.Process process)
    {
        m_process = process;
    }

    /**
     * @param env NAME=value entries, the whole environment of the child; null for ours
     */
    public static Process exec(String[] cmd, String[] env, File dir) throws IOException
    {
        // Each env entry splits at its first '=': "A=b=c" sets A to "b=c". An entry without '='
        // throws StringIndexOutOfBoundsException.
        ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir)
            .redirectError(ProcessBuilder.Redirect.INHERIT);
        if (env != null)
        {
            builder.environment().clear();
            for (int i = 0; i < env.length; i++)
            {
                int ndx = env[i].indexOf('=');
                builder.environment().put(env[i].substring(0, ndx), env[i].substring(ndx + 1));
            }
        }
        return new Process(builder.start());
    }

    /**
     * Read the child's stdout into out and wait for it to end.
     *
     * @return the exit value
     */
    public int waitFor(StringBuffer out) throws IOException, InterruptedException
    {
        Reader in = new InputStreamReader(m_process.getInputStream());
        char[] buffer = new char[4096];
        int length;
        // Stdout is drained to its end before waitFor, so a child that fills the pipe is not left
        // blocked.
        while ((length = in.read(buffer)) > 0)
        {
            out.append(buffer, 0, length);
        }
        in.close();
        return m_process.waitFor();
    }
}
