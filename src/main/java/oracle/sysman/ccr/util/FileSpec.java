package oracle.sysman.ccr.util;

import java.io.File;

public class FileSpec
{
    /**
     * Join the parts of a path with the platform's separator.
     */
    public static String catfile(String[] parts)
    {
        // parts must hold at least one element; an empty array throws. {"ccr", "log"} gives
        // "ccr/log" on Unix.
        StringBuffer path = new StringBuffer(parts[0]);
        for (int i = 1; i < parts.length; i++)
        {
            path.append(File.separator).append(parts[i]);
        }
        return path.toString();
    }
}
