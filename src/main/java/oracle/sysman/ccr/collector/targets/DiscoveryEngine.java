/*
 * Runs the Perl discovery scripts named in a list file under the collector home and gathers their
 * combined output, which can be returned as a buffer or wrapped in a Targets element and written
 * to a file. A single lazily created instance builds the child-process environment once, in its
 * constructor, from JVM system properties and collector settings, and every script run reuses that
 * array. The public discover() reads the list through getDiscoveryScripts and runs each entry
 * through the private per-script discover. Depending on Collector.failOnError(), a failing script
 * either aborts the whole run or is logged while the rest continue. main runs discovery and prints
 * either the result or the chain of error messages.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class DiscoveryEngine {
	
	// Constants for environmental variables
	final private String ENV_CCR_HOME = "CCR_HOME";
	final private String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";
	final private String ENV_CCR_CONFIG_HOME = "CCR_CONFIG_HOME";
	
    /**
     * Names of variables placed in the child environment; many of them are filled from JVM system
     * properties of the same name, not from the process environment of the collector.
     */
    final private String ENV_CLUSTER_NAME = "CLUSTER_NAME";
    final private String ENV_CRS_HOME = "CRS_HOME";
    final private String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
    final private String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
    final private String ENV_EMDROOT = "EMDROOT";
    final private String ENV_LD_PRELOAD = "LD_PRELOAD";
    final private String ENV_LL_ORACLE_HOME = "LL_ORACLE_HOME";
    final private String ENV_ORACLE_CONFIG_HOME = "ORACLE_CONFIG_HOME";
    
    final private String ENV_ORAINST_LOC = "ORAINST_LOC";
    final private String ENV_PERL5LIB = "PERL5LIB";
    final private String ENV_SYSTEMROOT = "SYSTEMROOT";
    final private String ENV_TNS_ADMIN = "TNS_ADMIN";
    final private String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
    final private String ENV_AGENT_HOME = "AGENT_HOME";
    final private String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";
    final private String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";
    final private String ENV_IAS_CFG_HOME = "IAS_CONFIG_HOME";
    final private String ENV_WL_HOME = "WL_HOME";
    final private String ENV_BEA_HOME = "BEA_HOME";    
    final private String ENV_ORACLE_HOME = "ORACLE_HOME";
    final private String ENV_JAVA_HOME = "JAVA_HOME";
    
    /**
     * Key in the home configuration whose value is the directory that holds the Perl interpreter;
     * the executable name gets the .exe suffix only on Windows.
     */
    final private String PROP_PERLBIN = "perlBin";
    final private String PERL_EXE = "perl";
    final private String EXE_EXT = ".exe";
    
    // user home on Unix platform
    private static final String ENV_HOME = "HOME";
    // Java property holding the user home
    private static final String USER_HOME_PROP = "user.home";
    
    // Name of the file that contains the list of all discovery scripts
	private static final String DISCOVERY_LST = "discover.lst";
    
    /**
     * Compiled once for the class; each match stores its groups inside this object, so a match and
     * the getParen calls that read it must stay together.
     */
    private static RE m_discoverLstPattern 		= null;
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly constructed engine.
     */
    private static volatile DiscoveryEngine m_instance	= null;
    
	/**
	 * Entries of the form NAME=value, built once and passed to every script process; later changes
	 * to system properties are not picked up.
	 */
	private String[] m_envVarsArray 			= null;
	private static Logger s_log 				= Logger.getInstance(DiscoveryEngine.class);
    
	// Initialize the compiled pattern for a discovery list entry:
	// three fields separated by '|'
    static {
    	try {
    		// The lazy groups split on the first two bars and the last group runs to the end, so
    		// "a|b|c|d" gives "a", "b" and "c|d", while a line with fewer than two bars does not
    		// match and is skipped.
    		m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)$");
    	}catch (RESyntaxException e){
    		// Rethrowing unchecked makes a bad pattern fail class initialization instead of
    		// leaving a null pattern behind.
    		throw new RuntimeException("Invalid pattern\n" + e.getMessage());
    	}
    }
    
    // Constructor: initialize the environment array
    // Singleton entry: not to be instantiated from outside this class
    private DiscoveryEngine() {
    	// Because getInstance creates only one engine, this environment stays fixed for the life
    	// of the JVM.
    	m_envVarsArray = getEnvironmentVars();
    }
    
    /**
     * 
     * Method    : discover
     * Scope     : public
     * Purpose   : Run all discovery scripts listed in the discovery list
     *             and collect their output
     * Parameters: void
     * Return    : StringBuffer
     * Exceptions: DiscoveryCommandException
     *
     */
    public StringBuffer discover () throws DiscoveryCommandException {
    	StringBuffer targetData = new StringBuffer();
    	
    	Vector discoveryScripts = getDiscoveryScripts();
    	// Scripts run in list order and their outputs are joined with no separator, so an empty or
    	// missing list yields an empty buffer.
    	for (int i=0; i<discoveryScripts.size(); i++) {
    		try {
    			targetData.append(discover((String)discoveryScripts.get(i)).toString());
    		}
    		catch (DiscoveryCommandException e) {
    			// When failOnError is false, a failing script is only logged and its output, which
    			// is carried only in the exception message, is left out of the result.
    			if (Collector.failOnError()) {
    				throw e;
    			}
    			else {
    				Collector.logExceptionChainToStderr(e);
    			}
    		}
    	}

    	return targetData;
    }
    
    /**
     * 
     * Method    : discover
     * Scope     : public
     * Purpose   : Write the discovered targets to the given file
     * Exceptions: DiscoveryCommandException
     *
     */
    public void discover (File discFile) throws DiscoveryCommandException {
    	try {
    		// The scripts run before the file is opened, so a failed discovery leaves the
    		// previous file as it was.
    		String targets = discover().toString();
    		// Opening the stream truncates the file, so a write error after this point can leave
    		// it partly written.
    		FileOutputStream out = new FileOutputStream(discFile);
    		PrintWriter printWriter = new PrintWriter(out);
    		BufferedWriter writer = new BufferedWriter(printWriter);
    		writer.write("<Targets>\n");
    		writer.write(targets);
    		writer.write("</Targets>\n");
    		// Closing the outer writer flushes the buffered text through the PrintWriter into the
    		// file stream and closes all three.
    		writer.close();
    		// PrintWriter keeps write errors to itself; they are reported here.
    		if (printWriter.checkError()) {
    			throw new IOException("Error writing " + discFile);
    		}
    	}        	
    	catch (FileNotFoundException fnfe) {
    		throw new DiscoveryCommandException("Unable to create list of discovered targets", fnfe);
    	}
    	catch (IOException ie) {
    		throw new DiscoveryCommandException("Unable to write the targets.xml file", ie);
    	}
    }
    
    /**
     * 
     * Method    : discover
     * Scope     : private
     * Purpose   : Run one discovery script
     * Exceptions: DiscoveryCommandException
     *
     */
    private StringBuffer discover (String discovery_script) throws DiscoveryCommandException {
		Config config = UplinkHomeConfig.getInstance();
    	StringBuffer cmdOutput = new StringBuffer();

    	// Script names from the list are resolved against the discovery directory under the
    	// collector home.
    	String script_path = FileSpec.catfile(new String[]{Collector.getOracleHome(), 
    			UplinkPath.DISCOVER_PATH, discovery_script});
    	
    	String perlName = PERL_EXE;
        String osName   = System.getProperty("os.name"); 

        // Only the os.name prefix decides whether the interpreter name gets the Windows executable
        // suffix.
        if (osName.startsWith("Windows")) {
		    perlName += EXE_EXT;
        }

        String perl = FileSpec.catfile(new String[]{config.getProperty(PROP_PERLBIN), perlName});
        
        // The live-link path under the collector home becomes the scripts' first argument and is
        // also exported as CCR_HOME by getEnvironmentVars.
        String linkTo = FileSpec.catfile(new String[]{
		   		      								Collector.getOracleHome(),
		   		      								UplinkPath.LIVE_LINK_PATH
		   		      							});
        /*
         * All discovery scripts MUST have the same parameters list
         * 	1- Collector Home Directory
         * 	2- Host Name
         */
        String[] cmd = {perl, script_path, linkTo, Hostname.getHostname()};
        
        try {
            // The command string is only built when debug logging is on, avoiding the
            // concatenation otherwise.
            if (s_log.isEnabledFor(Logger.DEBUG)) {
   	            s_log.debug("Executing discovery using cmd: ");
    	        String cmdStr = "";
    	        for (int i=0; i<cmd.length; i++) {
    	        	cmdStr += cmd[i] + " ";
    	        }
    	        s_log.debug("  " + cmdStr);
            }
            oracle.sysman.ccr.util.Process p = oracle.sysman.ccr.util.Process.exec(cmd, m_envVarsArray, null);
            // The buffer collects the script's output; a non-zero exit puts that text into the
            // exception message instead of returning it.
            int exitValue = p.waitFor(cmdOutput);
		    if (exitValue != 0 ){
		    	throw new DiscoveryCommandException("Unable to perform discovery using " 
		    			+ discovery_script + " Terminated with " + cmdOutput.toString());
		    }   
        }
      
        catch (InterruptedException e) {
             throw new DiscoveryCommandException("Error in performing discovery using " +
             		discovery_script, e);
        }
        catch (IOException e) {
             throw new DiscoveryCommandException("Error in performing discovery using " +
             		discovery_script, e);
        }
        return cmdOutput;
    }
    
    /**
     * 
     * Method    : getDiscoveryScripts
     * Scope     : private
     * Purpose   : Open the discovery list file and load the Discovery pattern into a Vector
     * Parameters: void
     * Return    : Vector
     * Exceptions: None
     *
     */
    private Vector getDiscoveryScripts () {
    	
    	Vector discoveryList = new Vector();
    	File file = 
    		    new File(
    		    		FileSpec.catfile(new String[] {Collector.getOracleHome(),
						                           UplinkPath.DISCOVER_PATH,
						                           DISCOVERY_LST}));
		BufferedReader dlr = null;
		
		try {
		
			// The list file lives next to the scripts, in the discovery directory under the
			// collector home.
			dlr     = new BufferedReader (new FileReader(file));
		    String rawRec = null;
		    String rec    = null;
		    int ndx       = -1;
		    
	        while ((rawRec = dlr.readLine()) != null) {
	        	// A '#' after the first character cuts off the rest of the line, a '#' in the
	        	// first position blanks the whole line, and a line without '#' is kept whole; for
	        	// example "1|foo.pl|Y # note" becomes "1|foo.pl|Y " and, once trimmed, yields
	        	// script "foo.pl".
	        	if ((ndx = rawRec.indexOf("#")) > 0) {
	        		rec = rawRec.substring(0, ndx);
	        	}
	        	else if (ndx == 0) {
	        		rec = "";
	        	}
	        	else {
	        		rec = rawRec;
	        	}
	            // Blank and comment-only lines are skipped before matching, and lines that do not
	            // match the three-field pattern are silently ignored.
	            if (rec.trim().length() != 0 && m_discoverLstPattern.match(rec.trim())){
	            	String message_type = m_discoverLstPattern.getParen(1);
	            	String script_name = m_discoverLstPattern.getParen(2);
	                String notify_flag = m_discoverLstPattern.getParen(3);
	                // Only the second field is kept, and duplicates are not removed, so a script
	                // listed twice runs twice.
	                discoveryList.add(script_name);
	            }
	        }            
	        // The reader is closed again in the finally block; closing a BufferedReader a second
	        // time has no effect.
	        dlr.close();
	    }
	    catch (FileNotFoundException fnf) {
		    // no static discovery list
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	       // input error on discovery list - continue with the scripts read so far
	    }
		finally {	try {
						if (dlr != null) {
							dlr.close();				
						}
	            	}
	            	catch (IOException e) {
	                	e.printStackTrace();
	            	}
	    }
	        
	    return discoveryList;
    }
    
    /**
     * Builds NAME=value strings in insertion order; the order only affects the debug log and the
     * array handed to the process.
     */
    private String[] getEnvironmentVars() {
    	Vector tmpEnvVarsVector = new Vector();
    	String variable = null;
    	String envVarDef = "";
    	String CRS_Home = null;

    	// Properties in this group are copied whenever they are set at all, even to an empty
    	// string, unlike the CRS_HOME group further down, which also requires a non-empty value.
    	if ((variable = System.getProperty(ENV_LD_PRELOAD)) != null) {
    		envVarDef = ENV_LD_PRELOAD + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
    	
    	if ((variable = System.getProperty(ENV_TNS_ADMIN)) != null) {
    		envVarDef = ENV_TNS_ADMIN + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);      	
    	}
      
    	if ((variable = System.getProperty(ENV_IAS_CFG_HOME)) != null) {
    		envVarDef = ENV_IAS_CFG_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
            
    	if ((variable = System.getProperty(ENV_WL_HOME)) != null) {
    		envVarDef = ENV_WL_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);   	
    	}
    	
    	if ((variable = System.getProperty(ENV_BEA_HOME)) != null) {
    		envVarDef = ENV_BEA_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);      	
    	}
    	 	
    	if ((variable = System.getProperty(ENV_USER_ORACLE_HOME)) != null) {
    		envVarDef = ENV_USER_ORACLE_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);        	
    	}

       	if ((variable = getPerl5LibPath()) != null) {
       		envVarDef = ENV_PERL5LIB + "=" + variable;
       		tmpEnvVarsVector.add(envVarDef);
       	}

    	// Always added, pointing script traces at the log directory under the agent's root state
    	// directory.
    	envVarDef = ENV_EMAGENT_PERL_TRACE_DIR + "=" + FileSpec.catfile(new String[]{
    			AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH});
		tmpEnvVarsVector.add(envVarDef);
			
    	if ((variable = System.getProperty(ENV_CCR_JAVA_HOME)) != null) {
    		envVarDef = ENV_CCR_JAVA_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
	
    	if ((variable = System.getProperty(ENV_CCR_CONFIG_HOME)) != null) {
    		envVarDef = ENV_CCR_CONFIG_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}

    	if ((variable = System.getProperty(ENV_ORACLE_CONFIG_HOME)) != null) {
    		envVarDef = ENV_ORACLE_CONFIG_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);   	
    	}

    	// add LL_ORACLE_HOME
    	envVarDef = ENV_LL_ORACLE_HOME + "=" + Collector.getOracleHome();
    	tmpEnvVarsVector.add(envVarDef);

    	// Same live-link path that discover passes as the scripts' first argument.
    	envVarDef = ENV_CCR_HOME + "=" + FileSpec.catfile(new String[] 
    	            {Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH});
    	tmpEnvVarsVector.add(envVarDef);

    	// This and the following blocks add the variable only when the property is both set and
    	// non-empty.
    	if ((
    			(CRS_Home = System.getProperty(ENV_CRS_HOME)) != null
    			) &&
    			CRS_Home.length() > 0
    			) {
        	envVarDef = ENV_CRS_HOME + "=" + CRS_Home;
        	tmpEnvVarsVector.add(envVarDef);
    	}

    	if ((
    			(variable = System.getProperty(ENV_CLUSTER_NAME)) != null
    			) &&
    			variable.length() > 0
    			) {
    		envVarDef = ENV_CLUSTER_NAME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}

    	if ((
    			(variable = System.getProperty(ENV_ORAINST_LOC)) != null
    			) &&
    			variable.length() > 0
    			) {
    		envVarDef = ENV_ORAINST_LOC + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}

    	if ((
    			(variable = System.getProperty(ENV_SYSTEMROOT)) != null
    			) &&
    			variable.length() > 0
    			) {
    		envVarDef = ENV_SYSTEMROOT + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
	        		
    	// The Java user.home property is exported under the Unix name HOME.
    	if ((variable = System.getProperty(USER_HOME_PROP)) != null) {
    		envVarDef = ENV_HOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}

    	if ((variable = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) 
																	!= null) {
    		envVarDef = ENV_EMAGENT_PERL_TRACE_LEVEL + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
	
    	// The property value is added verbatim, so it must already be a complete NAME=value entry.
    	if ((variable = System.getProperty("SHLIB_VAR")) != null) {
    		envVarDef = variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}

    	// Add AGENT_HOME goodness
		String agentmode = UplinkPath.gridAgentMode() ? "1" : "0";
		envVarDef = ENV_AGENT_HOME + "=" + agentmode;
		tmpEnvVarsVector.add(envVarDef);
							
    	// Add the check for AGENTPROXYHOME env variable
		if ((
               		(variable = System.getProperty(ENV_AGENTPROXYHOME)) != null
    			) &&
    			variable.length() > 0
				) {
			envVarDef = ENV_AGENTPROXYHOME + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
	
    	if ((
    			(variable = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null
    			) &&
    			variable.length() > 0
    			){
    		envVarDef = ENV_JDBC_OCI_SWITCH + "=" + variable;
    		tmpEnvVarsVector.add(envVarDef);
    	}
        	
    	// Only in grid agent mode are ORACLE_HOME and JAVA_HOME added, JAVA_HOME taking the same
    	// value as CCR_JAVA_HOME.
    	if (UplinkPath.gridAgentMode()){
    		envVarDef = ENV_ORACLE_HOME + "=" + Collector.getOracleHome();
    		tmpEnvVarsVector.add(envVarDef);
    		
    		if ((variable = System.getProperty(ENV_CCR_JAVA_HOME)) != null) {
    	    	envVarDef =ENV_JAVA_HOME + "=" + variable;
        		tmpEnvVarsVector.add(envVarDef);
    		}
    	}

    	String [] retEnvVarArray = new String[tmpEnvVarsVector.size()];
    	// Copies the collected entries into an array sized exactly to the count, keeping their
    	// order.
    	tmpEnvVarsVector.copyInto(retEnvVarArray);
    	if (s_log.isEnabledFor(Logger.DEBUG)) {
    		s_log.debug("Discovery environment array is:");
    		for (int i=0; i<retEnvVarArray.length; i++)
    		{
    			s_log.debug("\t" + retEnvVarArray[i]);
    		}
    	}
        return retEnvVarArray;
    }

    public static DiscoveryEngine getInstance() {
    	// The unsynchronized first check skips locking once the engine exists; the second check
    	// inside the lock stops two threads from both constructing it.
    	if(m_instance == null) {
    		synchronized(DiscoveryEngine.class) {
    			if(m_instance == null) {
    				m_instance = new DiscoveryEngine();
    			}
    		}
    	}
    	return m_instance;
    }
    
    private String getPerl5LibPath()
    {
	// PERL5LIB is read from a system property, like the other copied variables, not from the
	// process environment.
	return System.getProperty(ENV_PERL5LIB);
    }
    
    public static final void main (String [] args){
    	DiscoveryEngine disc = getInstance();
		
		try {
	    	// Prints the raw script output without the Targets wrapper that discover(File) adds.
	    	StringBuffer strBuf = disc.discover();
	    	System.out.println(strBuf.toString());
		} catch (DiscoveryCommandException e) {
			Throwable cause = e;
			// Walks the cause chain so that the underlying I/O or interruption message is printed
			// after the discovery message; main then returns normally.
			while (cause != null) {
				System.err.println(cause.getMessage());
				cause = cause.getCause();
			}
		}
	
    }

}
