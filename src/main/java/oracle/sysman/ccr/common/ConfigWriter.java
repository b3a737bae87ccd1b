/*
 * A Config whose setProperty and removeProperty write the whole in-memory set back to the file
 * straight away. Reads still come from memory, never from the file again.
 */
package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One configuration file that is changed property by property; each change is
 * written to the file at once.
 */
public class ConfigWriter extends Config
{
    public ConfigWriter(File file)
    {
        super(file);
    }

    public String propertyValue(String name)
    {
        return getProperty(name);
    }

    public void setProperty(String name, String value)
    {
        m_props.setProperty(name, value);
        // Writes the file even when the value is unchanged.
        save();
    }

    public void removeProperty(String name)
    {
        // Removing a name that is absent writes nothing.
        if (m_props.remove(name) != null)
        {
            save();
        }
    }

    private void save()
    {
        try
        {
            OutputStream out = new FileOutputStream(m_file);
            try
            {
                // store writes only the in-memory set, so comments and line order from the
                // original file are not kept.
                m_props.store(out, null);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to write " + m_file + ": " + e.getMessage());
        }
    }
}
