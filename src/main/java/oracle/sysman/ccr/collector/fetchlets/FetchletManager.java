/*
 * Creates Fetchlet objects by id. getInstance builds a single shared manager on first call,
 * loading the registry file from this class's package. getFetchlet maps an id to a class name and
 * builds a new object through its no-argument constructor. If the registry cannot be found or
 * read, getInstance throws and the singleton stays unset, so a later call tries again.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Makes fetchlets by id from the registry fetchlets.properties (id=class).
 */
public class FetchletManager
{
    private static final String REGISTRY = "fetchlets.properties";
    private static FetchletManager s_instance = null;

    private Properties m_registry = new Properties();

    private FetchletManager() throws IOException
    {
        // A relative resource name resolves against this class's package, so the registry must sit
        // beside FetchletManager on the classpath.
        InputStream in = FetchletManager.class.getResourceAsStream(REGISTRY);
        if (in == null)
        {
            throw new FileNotFoundException(REGISTRY);
        }
        try
        {
            m_registry.load(in);
        }
        finally
        {
            in.close();
        }
    }

    public static synchronized FetchletManager getInstance() throws FileNotFoundException, IOException
    {
        if (s_instance == null)
        {
            s_instance = new FetchletManager();
        }
        return s_instance;
    }

    public Fetchlet getFetchlet(String id) throws FetchletException
    {
        String className = m_registry.getProperty(id);
        if (className == null)
        {
            throw new FetchletException("Unknown fetchlet " + id);
        }
        try
        {
            // Each call returns a new object. Any reflective failure, or a class that is not a
            // Fetchlet (ClassCastException), is rewrapped with the id.
            return (Fetchlet) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new FetchletException("Unable to create fetchlet " + id, e);
        }
    }
}
