package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Describes one collection step read from a QueryDescriptor element: the fetchlet to run, the
 * properties passed to it and the ValidIf conditions that decide whether it applies to a target.
 */
public class QueryDescriptor implements ValiditySelectorEnabled
{
	static Logger s_log = Logger.getInstance(QueryDescriptor.class);
	static MessageBundle s_bundle  = 
			MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");
		
	//XML definition constructs for Metadata definition
	static final String TAGNAME = "QueryDescriptor";

	private static final String ATTR_FETCHLETID = "FETCHLET_ID";

	// id of the fetchlet that performs the collection
	private String m_fetchletId = null;
	
	private Vector m_properties = null;

	private Element m_elementQD = null;

	private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();


	private static RE					s_propMatch = null;
	static
	{
		try
		{
			s_propMatch = new RE("^([^=]*)=(.*)$");
		}
		catch (RESyntaxException e)
		{
			throw new RuntimeException(
				"Error with creating regular expression - " + e.getMessage());
		}
	}

	private static RE	m_varExpression      = null;
	static
	{
		
		try
		{
			m_varExpression     = new RE("%([^%]+)%");
		}
		catch (RESyntaxException e)
		{
			throw new RuntimeException(
				"Error with creating regular expression - " + e.getMessage());
		}
	
	}

	static final String  ENV_PREFIX       = "ENV";
	static final String  ENV_LD_PRELOAD        = "LD_PRELOAD";
	static final String  ENV_PROP_PERL5LIB   = "PERL5LIB";
	static final String  ENV_PROP_EMDROOT  = "EMDROOT";
	static final String  ENV_PROP_ORACLE_HOME  = "ORACLE_HOME";
	static final String  ENV_PROP_CCR_CONFIG_HOME  = "CCR_CONFIG_HOME";
	static final String  ENV_EMAGENT_PERL_TRACE_DIR   = "EMAGENT_PERL_TRACE_DIR";
	static final String  ENV_EMAGENT_PERL_TRACE_LEVEL   = "EMAGENT_PERL_TRACE_LEVEL";
	static final String  ENV_AGENT_HOME   = "AGENT_HOME";
	static final String  ENV_EMSTATE   = "EMSTATE";
	static final String  TNS_ADMIN   = "TNS_ADMIN";
	static final String  ENV_CCR_HOME      = "CCR_HOME";
	static final String  ENV_CCR_JAVA_HOME      = "CCR_JAVA_HOME";
	static final String  ENV_CRS_HOME      = "CRS_HOME";
        static final String  ENV_USER_ORACLE_HOME   = "USER_ORACLE_HOME";
	static final String  ENV_COMSPEC = "COMSPEC";
	static final String  ENV_SYSTEMROOT = "SYSTEMROOT";
	static final String  ENV_TZ = "TZ";
	static final String  ENV_AGENTPROXYHOME = "AGENTPROXYHOME";
	static final String  ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";
	private   final String ENV_WL_HOME        = "WL_HOME";
	private   final String ENV_BEA_HOME        = "BEA_HOME";
	static final String  ENV_JAVA_HOME      = "JAVA_HOME";

	
	/**
	 * A missing or empty FETCHLET_ID attribute rejects the whole element with a SAXException
	 * before any properties or ValidIf entries are read.
	 */
	public QueryDescriptor(Element elementQD) throws SAXException
	{
		m_properties = 	new Vector();
		m_elementQD = elementQD;
		Attr aNode = (Attr) elementQD.getAttributes().getNamedItem(ATTR_FETCHLETID);
		if (aNode != null)
		{
			m_fetchletId = aNode.getValue();
			if (m_fetchletId == null || m_fetchletId.equals(""))
				throw new SAXException("Invalid value for " + ATTR_FETCHLETID + " in " + TAGNAME);
		}
		else
		{
			throw new SAXException("Invalid value for " + ATTR_FETCHLETID + " in " + TAGNAME);
		}

		addProperties();
		addValidIfs();
	}

	/**
	 * Read the properties out of the xml and create them
	 * @throws SAXException
	 */
	private void addProperties() throws SAXException
	{
		// getElementsByTagName searches all descendants, not just direct children, so nested
		// Property elements are picked up as well, in document order.
		NodeList list = m_elementQD.getElementsByTagName("Property");
		for (int i = 0; i < list.getLength(); i++)
		{
			Node item = list.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				Property prop = new Property((Element) item);
				addProperty(prop);
			}
			else
			{
				if (s_log.isEnabledFor(Logger.DEBUG))
					s_log.debug("Encountered a non-element Property node");
			}
		}
		
	}
	
	/**
	 * Used internally to add valid elements to the Collection 
	 * @param prop
	 */
	public void addProperty(Property prop)
	{
		m_properties.add(prop);
	}


	/**
	 * Read the ValidIf elements out of the xml and create them
	 * @throws SAXException
	 */
	private void addValidIfs() throws SAXException
	{
		// ValidIf elements are read from any depth below this element, like the Property elements.
		NodeList list = m_elementQD.getElementsByTagName("ValidIf");
		for (int i = 0; i < list.getLength(); i++)
		{
			Node item = list.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				ValidIf vi = new ValidIf((Element) item);
				m_ValidIfList.add(vi);
			}
		}
		
	}



	/**
	 * Performs the actual collection using the instance of our fetchlet.
	 * 
	 * @param target
	 *            Target instance this collection is being executed on
	 * @return MetricResult from provider
	 * @throws FetchletException
	 */
	public MetricResult collect(Target target) throws FetchletException
	{
		return collect(target, true);
	}

	/**
	 * Performs the actual collection using the instance of our fetchlet.
	 * 
	 * @param target
	 *            Target instance this collection is being executed on
	 * @param bAddEnvVars
     *            whether to add the default and environment properties
	 * @return MetricResult from provider
	 * @throws FetchletException
	 */
	public MetricResult collect(Target target, boolean bAddEnvVars) throws FetchletException
	{
		Fetchlet plugin = getFetchletInstance();
		Properties props = new Properties();

		// Grab some default attributes from the target that may be needed by
		// many fetchlet collections
		if (bAddEnvVars)
		{
		    // Get default properties
		    getDefaultProperties(props, target);
		    getDefaultEnvProperties(props);
		}
		
		// Properties are resolved in list order after the defaults, so a Property with the same
		// name overwrites a default or an ENV entry. A null result means a required property had
		// no value and the fetchlet was never called.
		if (getProperties(props, target))
			return plugin.getMetric(props);
		else
			return null;
	}

	private void getDefaultEnvProperties(Properties props)
	{
		String envvar;
		// The returned instance is not used here; the call only makes sure the home configuration
		// is initialized before the values below are read.
		UplinkHomeConfig.getInstance();

		// CCR specific properties

		if ((envvar = System.getProperty(ENV_LD_PRELOAD)) != null) 
		    props.put(ENV_PREFIX + ENV_LD_PRELOAD, envvar);
		if ((envvar = System.getProperty(ENV_PROP_PERL5LIB)) != null) 
		    props.put(ENV_PREFIX + ENV_PROP_PERL5LIB, envvar);
		if ((envvar = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
                    props.put(ENV_PREFIX + ENV_CCR_JAVA_HOME, envvar);
		if ((envvar = System.getProperty(ENV_USER_ORACLE_HOME)) != null)
                    props.put(ENV_PREFIX + ENV_USER_ORACLE_HOME, envvar);

		// Every ENV-prefixed key is built as ENV plus the variable name, for example
		// ENVORACLE_HOME, with no separator.
		props.put(ENV_PREFIX + ENV_CCR_HOME, FileSpec.catfile(new String[]
                        { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH })); 


            
		// SHLIB_VAR holds NAME=VALUE for the shared library path variable
		String newEnvVar = System.getProperty("SHLIB_VAR");
		if ( newEnvVar != null)
		{
		    // SHLIB_VAR must look like NAME=VALUE. "LD_LIBRARY_PATH=/a:/b" adds ENVLD_LIBRARY_PATH
		    // with the value /a:/b. A value with no '=' is silently ignored. The shared
		    // s_propMatch is not synchronized here, unlike m_varExpression.
		    if (s_propMatch.match(newEnvVar))
		    {
			props.put(ENV_PREFIX + s_propMatch.getParen(1), s_propMatch.getParen(2));
		    }
		}
		// EMD specific properties
		
		props.put(ENV_PREFIX + ENV_PROP_EMDROOT, 
		    FileSpec.catfile(new String[]
                     { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));
                props.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_DIR, 
                    FileSpec.catfile(new String[]
                     { AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH }));
                
		if ((envvar = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null) 
		    props.put(ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_LEVEL, envvar);
                if ((envvar = System.getProperty(TNS_ADMIN)) != null) 
                    props.put(ENV_PREFIX + TNS_ADMIN, envvar);
                // CRS_HOME is the only variable that is skipped when it is empty; the others are
                // copied even if they are blank.
                if (((envvar = System.getProperty(ENV_CRS_HOME)) != null)    && envvar.length() > 0)
                    props.put(ENV_PREFIX + ENV_CRS_HOME, envvar);
		  
		props.put(ENV_PREFIX + ENV_PROP_ORACLE_HOME, Collector.getOracleHome());

		props.put(ENV_PREFIX + ENV_PROP_CCR_CONFIG_HOME, Collector.getCCRConfigHome());

                // Windows
                if ((envvar = System.getProperty(ENV_COMSPEC)) != null)
                    props.put(ENV_PREFIX + ENV_COMSPEC, envvar);
                if ((envvar = System.getProperty(ENV_SYSTEMROOT)) != null)
                     props.put(ENV_PREFIX + ENV_SYSTEMROOT, envvar);
                if ((envvar = System.getProperty(ENV_EMSTATE)) != null) 
		     props.put(ENV_PREFIX + ENV_EMSTATE, envvar);
		
                if ((envvar = System.getProperty(ENV_TZ)) != null)
                            props.put(ENV_PREFIX + ENV_TZ, envvar);

                // Always set, to "1" in grid agent mode and "0" otherwise.
                props.put(ENV_PREFIX + ENV_AGENT_HOME, UplinkPath.gridAgentMode() ? "1" : "0");
		

		if ((envvar = System.getProperty(ENV_AGENTPROXYHOME)) != null) 
                    {
                        props.put(ENV_PREFIX + ENV_AGENTPROXYHOME, envvar);
                    }
		if ((envvar = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null) 
                    {
                        props.put(ENV_PREFIX + ENV_JDBC_OCI_SWITCH, envvar);
                    }
		if ((envvar = System.getProperty(ENV_WL_HOME)) != null) 
                    {
                        props.put(ENV_PREFIX + ENV_WL_HOME, envvar);
                    }
		if ((envvar = System.getProperty(ENV_BEA_HOME)) != null) 
                    {
                        props.put(ENV_PREFIX + ENV_BEA_HOME, envvar);
                    }

                // In grid agent mode JAVA_HOME is passed as well, set to the same value as
                // CCR_JAVA_HOME.
                if (UplinkPath.gridAgentMode())
		{
                        if ((envvar = System.getProperty(ENV_CCR_JAVA_HOME)) != null)
                            props.put(ENV_PREFIX + ENV_JAVA_HOME, envvar);
		}

	}

	/**
	 * This method adds default (common attributes) properties for a query
	 * descriptor
	 * 
	 * @param props
	 * @param target
	 */
	private void getDefaultProperties(Properties props, Target target)
	{
		props.put("TYPE_DISPLAY_NAME", TargetManager.getInstance().getTargetTypeDisplayName(target.getTargetType()));
	}

	/**
	 * Returns the fetchlet id associated with the Query Descriptor
	 * 
	 * @return String
	 */
	public String getFetchletId()
	{
		return m_fetchletId;
	}


    /**
     * Returns the fetchlet instance this scope maps to
     * 
     * @return Fetchlet
     * @throws FetchletException
     */
    private Fetchlet getFetchletInstance() throws FetchletException
    {
        FetchletManager fmr = null;

        try
        {
            fmr = FetchletManager.getInstance();
        }
        catch (FileNotFoundException e)
        {
            throw new FetchletException("Unable to load fetchlets registry", e);
        }
        catch (IOException e)
        {
            throw new FetchletException("Error in reading fetchlet registry", e);
        }

        return fmr.getFetchlet(getFetchletId());
    }

	/**
	 * Creates the property set needed to execute this collection
	 * 
	 * @param props
	 * @param target
	 * @return false if a required property has no value
	 * @throws FetchletException
	 */
	private boolean getProperties(Properties props, Target target) throws FetchletException
	{
		Config uplinkHomeConfig = UplinkHomeConfig.getInstance();
		
		for (int i = 0; i < m_properties.size(); i++)
		{
			Property prop = (Property) m_properties.get(i);
			String propName = prop.getName();
			String strValue = prop.getContents();
			String replacedStrValue = null;
			logDuplicateEncountered(props, propName);
			switch (prop.getScopeId())
			{
				case 0:
				{
					replacedStrValue = strValue;
					break;
				}

				case 1:
				{
					// Scope 1 looks up the target's own property; a null result falls through to
					// the optional check below.
					replacedStrValue = target.getTargetProperty(strValue);
					break;
				}

				case 3:
				{
					// Scope 3 is the only scope where a missing value throws instead of honoring
					// isOptional.
					replacedStrValue = uplinkHomeConfig.getProperty(strValue);
					if (replacedStrValue == null)
					{
						throw new FetchletException("Unable to locate Oracle Configuration Manager SYSTEMGLOBAL property " + strValue);
					}
					break;
				}

				case 4:
				{
					TargetManager tManager = TargetManager.getInstance();
					Target hostTarget = null;
					// The host target is the one whose name equals target.getTargetHost(). If no
					// host target matches, the collection throws, even for an optional property.
					Target[] hts = tManager.getTargetInstances("host");
					for (int j = 0; j < hts.length; j++)
						if (target.getTargetHost().equals(hts[j].getTargetName()))
						{
							hostTarget = hts[j];
							break;
						}
					if (hostTarget == null)
					{
						throw new FetchletException("Unable to locate Oracle Configuration Manager HOST scope property " + strValue
								+ " for target " + target.getTargetName());
					}
					replacedStrValue = hostTarget.getTargetProperty(strValue);
					break;
				}

				case 7:
				{
					// Value is already in format that fetchlet expects
					replacedStrValue = strValue;
					break;
				}

				default:
					throw new FetchletException("Unsupported " + TAGNAME + " (" + prop.getScopeId() + ") encountered");
			}

			// Substitution sees only the properties put so far, so a %NAME% reference can resolve
			// only against an earlier property or a default; later ones are not yet present.
			if (replacedStrValue != null)
				props.put(propName, replaceVariables(replacedStrValue, props, target));

			if (replacedStrValue == null && !prop.isOptional())
				return false;
		}
		return true;
	}

	/**
	 * Lookup order: properties already resolved, then the target's properties, then the home
	 * configuration. Returns null if none of them has the name.
	 */
	private String getReplacementForProperty(String property, Properties currentProps, Target target)
	{
		String value = (String) currentProps.get(property);
		if (value != null) 
			return value;
		value = target.getTargetProperty(property);
		if (value != null) 
			return value;
		// Give UplinkHomeConfigProperty a shot
		return UplinkHomeConfig.getInstance().getProperty(property);
	}

	/**
	 * @see oracle.sysman.ccr.collector.targets.metadata.ValiditySelectorEnabled#isElementValid(oracle.sysman.ccr.collector.targets.Target)
	 */
	public boolean isElementValid(Target target) throws SAXException
	{
		return m_ValidIfList.isValid(target);
	}
	
	private void logDuplicateEncountered(Properties props, String prop)
	{
		if (props.containsKey(prop))
		{
			if (s_log.isEnabledFor(Logger.WARN))
			{
				s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR, new String[] { prop });
			}
		}
	}
	
	private String replaceVariables(String in, Properties props, Target target) throws FetchletException
	{
		RE	re;
		int	i = 0;
		String out = in;
		// m_varExpression is static and keeps its match state between calls, so every use has to
		// hold its lock; this includes the getParen and getParenStart calls made after match.
		synchronized(m_varExpression)
		{
			// Each pass matches starting at offset i. With in = "%A%/x" and A = "/u01", the match
			// starts at 0, out becomes "/u01/x", and i becomes 0 + 4 = 4, just past the inserted
			// text.
			while (m_varExpression.match(out, i))
			{
				String modify = m_varExpression.getParen(0);	
				String replace = m_varExpression.getParen(1);
				replace = getReplacementForProperty(replace,props,target);
				if (replace != null)
				{
					try
					{
						// The whole token, for example %A%, is compiled as a pattern and subst
						// replaces every occurrence in out, not only the one just found. Every
						// character that is not a letter or digit is escaped, so the token
						// matches only itself.
						re = new RE(modify.replaceAll("([^A-Za-z0-9])", "\\\\$1"));
						out = re.subst(out, replace);
					}
					catch (RESyntaxException e)
					{
						throw new FetchletException("Invalid variable name encountered in the variable substitution ("+modify+")");
					}
					// Start checking for the next expression beyond 
					// the replaced string.
					i = m_varExpression.getParenStart(0) + replace.length();
				}
				else
				{
					// Beyond this token in the input, there should not
					// be any variable substitution.
					i = m_varExpression.getParenEnd(0);
				}
			}
		}
		return out;
	}


}
