/*
 * Loads one properties file at construction and serves every lookup from memory. A missing file
 * gives empty properties, and a read failure gives an unchecked RuntimeException.
 */
package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties of one configuration file. A missing file reads as empty.
 */
public class Config
{
    /**
     * Kept so that ConfigWriter can write back to the same file.
     */
    protected File m_file;
    protected Properties m_props = new Properties();

    public Config(File file)
    {
        m_file = file;
        if (file.exists())
        {
            try
            {
                InputStream in = new FileInputStream(file);
                try
                {
                    m_props.load(in);
                }
                finally
                {
                    // The inner finally closes the stream even when load fails, before the outer
                    // catch rewraps the IOException.
                    in.close();
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException("Unable to read " + file + ": " + e.getMessage());
            }
        }
    }

    public String getProperty(String name)
    {
        return m_props.getProperty(name);
    }
}
