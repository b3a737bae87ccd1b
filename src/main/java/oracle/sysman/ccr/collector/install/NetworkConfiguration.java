package oracle.sysman.ccr.collector.install;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.TestMap;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.SSLInitializationException;
import oracle.sysman.ccr.util.Host;
import oracle.sysman.ccr.util.OCMProxySpec;
import oracle.sysman.ccr.util.OCMProxySpecException;
import oracle.sysman.util.crypt.Crypt;

import org.apache.regexp.RE;

/**
 * Network settings of the collector configuration: the proxy host, port and
 * credentials, or the disconnected state, and an optional repeater endpoint.
 * The object also supplies the proxy credentials to HTTPClient when they are
 * requested.
 */
public class NetworkConfiguration extends ConfigurationResponseInfo
	                                        implements AuthorizationPrompter
{
    static final long serialVersionUID = 879263700195084067L;
    public static final String NO_PROXY = "NONE";

    private static final int DEFAULT_PROXY_PORT  = 80;
    private static final int SEC_15 = 15*1000;
    private static final int MAX_PORT_NUMBER = 65535; // Largest valid TCP port number

    static final String NO_REPEATER             = "NONE";

    public static final String PROXY_HOST = "http.proxyHost";
    public static final String PROXY_PORT = "http.proxyPort";
    public static final String PROXY_USER = "http.proxyUser";
    public static final String PROXY_PWD  = "http.proxyPassword";
    public static final String PROXY_SEED = "ccr.proxypswd.seed"; // The seed used to encrypt the proxy password
    public static final String DISCONNECTED = "ccr.disconnected";

    // The subtests allowed for this class
    private static final String SUBTEST_NO_DIRECT_CONNECTION = "noDirectConnection";

    private static final String PROXY_REGEXP = "^((.*?)@)?([^@:]+)(:(\\d+))?$";
    private static final int PROXY_REGEXP_USER = 2;
    private static final int PROXY_REGEXP_HOST = 3;
    private static final int PROXY_REGEXP_PORT = 5;

    private static RE s_proxyRegExp;

    private static int s_nDefaultConnectionTimeout;

    private static Logger s_logger      = Logger.getInstance(NetworkConfiguration.class);
    private static TestMap s_testMap = new TestMap(NetworkConfiguration.class);

    static 
    {
        s_nDefaultConnectionTimeout = HTTPConnection.getDefaultConnectionTimeout();
    }

    // Instance variables for NetworkConfiguration

    private boolean m_bProxyNONE = false;
    private String m_strHost = "";
    private int    m_nPort   = DEFAULT_PROXY_PORT;
    private String m_strUsername = null; // "" is not a valid, if present, then we have a password
    private transient byte[] m_arrayChPwd = null; // "" is a valid, if present, then we have a username
    private String m_strProxySeed = null;
    private String m_strProxyPwdObfuscated = null;
    private String m_strRepeaterURI = null; // If we have a repeater and this is the URI to use
    private transient EndPointAddr m_endPointAddr;

    /**
     * Create a NetworkConfiguration object pointing at the configured OCM service
     * endpoint, with the proxy information reset, and register it as the
     * authorization handler for endpoints.
     *
     * @throws RuntimeException if the configured service endpoint cannot be parsed
     */
    public NetworkConfiguration()
    {
        try {
            m_endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();
        }
        catch (final ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("EndPoint configured as: " + m_endPointAddr.getURI() +
                           " is_repeater = " + m_endPointAddr.getIsRepeater());
        }

        resetProxyInformation();
        EndPoint.setAuthorizationHandler(this);
    }

    void addConfigurationProperties(final ConfigWriter disconnected, final ConfigWriter connected)
    {
        if (m_bProxyNONE) {
            disconnected.setProperty(NetworkConfiguration.DISCONNECTED, Boolean.TRUE.toString()); // add this property only if its disconnected
        }
        else {
            if (m_strHost.trim().length() > 0) { // if a proxy host is given
                connected.setProperty(NetworkConfiguration.PROXY_HOST, m_strHost.trim());

                // Only write the port when it differs from the default port 80.
                if ((m_nPort > 0) && (m_nPort != DEFAULT_PROXY_PORT)) {
                    connected.setProperty(NetworkConfiguration.PROXY_PORT, Integer.toString(m_nPort));
                }

                if ((m_strUsername != null) && (m_strUsername.trim().length() > 0)) {
                    connected.setProperty(NetworkConfiguration.PROXY_USER, m_strUsername);

                    // Write the password into the ccr files
                    if ((m_strProxySeed != null) && (m_strProxySeed.length() > 0)) {
                        // We have already generated the seed and the obfuscated password
                        connected.setProperty(NetworkConfiguration.PROXY_SEED, m_strProxySeed);
                        connected.setProperty(NetworkConfiguration.PROXY_PWD, m_strProxyPwdObfuscated);
                    }
                    else {
                        // Create a seed and a password from the clear password
                        final Crypt crypt = new Crypt();
                        // The seed is a decimal string of a non-negative random long; because this
                        // branch is taken only when no seed exists yet, each write can yield a new
                        // seed and ciphertext for the same password.
                        String seed = Long.toString(Math.abs(s_secureRandom.nextLong()));

                        // m_arrayChPwd must be non-null here whenever a user name is set; an
                        // object read back without a seed and never given a password reaches this
                        // line with a null array.
                        String pwd = crypt.encrypt(new String(m_arrayChPwd),seed);
                        
                        connected.setProperty(NetworkConfiguration.PROXY_SEED, seed);
                        connected.setProperty(NetworkConfiguration.PROXY_PWD, pwd);
                    }
                }
            }
        }

        // NO_REPEATER records an explicit decline; only a real URI is written, and null means no
        // repeater choice was made at all.
        if (m_strRepeaterURI != null) {
            if (!m_strRepeaterURI.equals(NO_REPEATER)) {
                connected.setProperty("ccr.endpoint", m_strRepeaterURI);
                connected.setProperty("ccr.endpoint.is_repeater", Boolean.TRUE.toString());
            }      
        }
    }

    /**
     * Create an endpoint with all the appropriate proxy handling
     * turned on. Note: we may need to test the returned connection in
     * order to verify that we have connectivity. That functionality is
     * not included in this method.
     *
     * @return EndPoint object suitably configured for this object
     */
    private EndPoint connect() throws SSLPeerUnverifiedException, UnknownHostException, IOException
    {
        EndPoint ep = null;
        
        try {
            
            // Both defaults are lowered to 15 seconds so the probe fails quickly. Only the
            // connection timeout is restored in the finally block; the read timeout stays at 15
            // seconds for later connections.
            HTTPConnection.setDefaultTimeout(SEC_15);
            HTTPConnection.setDefaultConnectionTimeout(SEC_15);
            // Only host and port reach the endpoint here; credentials come later through
            // getUsernamePassword, registered as the handler in the constructor.
            ep = new EndPoint(m_endPointAddr, populateProxyProperties());
            if (s_logger.isDebugEnabled()) {
                s_logger.debug("Endpoint created for connection");
            }
        } catch (final SSLInitializationException sslie) {
            throw new RuntimeException(sslie.getMessage());
        } catch (final MalformedURLException murle) {
            throw new RuntimeException(murle.getMessage());
        } catch (final ParseException pe) {
            throw new RuntimeException(pe.getMessage());      
        } catch (final ProtocolNotSuppException e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            // Restores the value captured in the static block, even when EndPoint creation throws.
            HTTPConnection.setDefaultConnectionTimeout(s_nDefaultConnectionTimeout);
        }
        return ep;
    }

    /**
     * This method is used to mark that we should go to OCM and NOT use a repeater.
     */
    public void declineRepeater()
    {
        // Change the base EndPoint to use the OCM server not the repeater
        // and the variable to indicate that we are not supposed to use the repeater.
        m_strRepeaterURI = NetworkConfiguration.NO_REPEATER;
        try {
            m_endPointAddr = new EndPointAddr(UplinkSystemConfig.getOCMServiceEndPoint().getEndPointString(), false);
        } catch (final ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("EndPoint set to: " + m_endPointAddr.getURI() +
                           " is_repeater = " + m_endPointAddr.getIsRepeater());
        }
    }

    static void filterConfigurationProperties(final ConfigWriter connected, final ConfigWriter disconnected, final ConfigurationResponseInfo origObject)
    {
        NetworkConfiguration origNetObj = null;
        if(origObject instanceof NetworkConfiguration) {
            origNetObj = (NetworkConfiguration)origObject;
        }

        // Remove the disconnected marker.
        disconnected.removeProperty(NetworkConfiguration.DISCONNECTED);

        // Get rid of all of the proxy properties that we manipulate explicitly in the
        // NetworkConfiguration class.
        connected.removeProperty(NetworkConfiguration.PROXY_SEED);
        connected.removeProperty(NetworkConfiguration.PROXY_HOST);
        connected.removeProperty(NetworkConfiguration.PROXY_PORT);
        connected.removeProperty(NetworkConfiguration.PROXY_USER);
        connected.removeProperty(NetworkConfiguration.PROXY_PWD);
	String isRepeaterPropVal = connected.propertyValue("ccr.endpoint.is_repeater");

        // Drop a stored repeater endpoint when a repeater URI has been set on the object.
	if (isRepeaterPropVal != null && Boolean.valueOf(isRepeaterPropVal).booleanValue() && origNetObj.m_strRepeaterURI != null) {
		if (s_logger.isDebugEnabled()) {
	    	s_logger.debug("The System Config indicates a repeater property.Removing the endpoint and the is_repeater properties.");
		}
		connected.removeProperty("ccr.endpoint.is_repeater");
	    connected.removeProperty("ccr.endpoint");
    	}
    }

    /**
     * Return a test connection to be used by the application. This method
     * simply returns a <i>null</i> if the current network configuration object
     * indicates that there is no proxy (@see #NO_PROXY). Otherwise it attempts
     * to create a connection to the collector using the values in the current
     * object,
     *
     * @return a non-<i>null</i> connection if it is able to connect to the server
     * 	with the current values, <i>null</i> otherwise
     */
    public EndPoint getConnection()
    {
        EndPoint test = null;

        try {
            // Passing false skips the no-direct-connection subtest, so a test run can still obtain
            // a real connection here.
            test = testConnection(false);
        }
        catch(final IOException ignore) {
            // Do nothing, we are just trying to see if we can connect with
            // these values or not. If the connection attempt fails then
            // the "test" variable will still be set to "null" and we will
            // return that.
        }

        return test;
    }

    /**
     * This is the method that is called by the system when it is asking for the
     * username and password. In our case, we simply return the same values for
     * these items which were passed in to the class.
     *
     * @param authInfo not used
     * @param prevNVP not used
     */
    public NVPair getUsernamePassword(AuthorizationInfo authInfo, boolean prevNVP)
    {
        NVPair nvp = null;

        if (s_logger.isDebugEnabled()) {
            s_logger.debug("Proxy Authorization being requested");
        }

        // A user name alone, or a password alone, yields null, so HTTPClient receives no
        // credentials for a half-filled pair.
        if ((m_strUsername != null) && (m_arrayChPwd != null)) {
            if (s_logger.isDebugEnabled()) {
                s_logger.debug(getClass().getName() +
                               " returning proxy credentials (" + m_strUsername + ", ******)");
            }

            // If either the uname or pword are null, we just leave
            // the NVPair to be null.
            nvp = new NVPair(m_strUsername, new String(m_arrayChPwd));
        }

        return nvp;
    }

    /**
     * Return whether or not this object represents a network connection definition for
     * a system that is disconnected.
     *
     * @return <i>true</i> in all cases that this instance is disconnected, <i>false</i> otherwise
     */
    public boolean isDisconnectedNetConfig()
    {
        return (m_bProxyNONE);
    }

    /**
     * When we are going to serialize the data, we want to make sure that we
     * write out a seed and obfuscated proxy password.
     *
     * @param stream we are writing the serialization information to.
     * @throws IOException if something is wrong with the stream we are writing to.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        if ((m_strUsername != null) && (m_strUsername.trim().length() > 0)) {
            Crypt crypt = new Crypt();
            m_strProxySeed = Long.toString(Math.abs(ConfigurationResponseInfo.s_secureRandom.nextLong()));
            m_strProxyPwdObfuscated = crypt.encrypt(new String(m_arrayChPwd),m_strProxySeed);
        }

        stream.defaultWriteObject();
    }

    /**
     * This is the reverse of writeObject(). It reads in the serialized object
     * and then takes the obfuscated password and translates it into a clear-text
     * password.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        Crypt crypt = new Crypt();
        stream.defaultReadObject();

        // Pull out the seed and actually decrypt
        if ((m_strProxyPwdObfuscated != null) && (m_strProxySeed != null)) {
            m_arrayChPwd = crypt.decrypt(m_strProxyPwdObfuscated,m_strProxySeed).getBytes();
        }
    }

    /**
     * Return a Properties object suitably populated for use for the HTTPConnection. The host is
     * only added when a proxy is in use and <i>m_strHost</i> is not <i>null</i>/empty; the port is
     * added whenever it is not the default. User and password are not included.
     *
     * @return Properties object that is not <i>null</i>
     */
    private Properties populateProxyProperties()
    {
        Properties props = new Properties();
        
        // A disconnected object never passes a host, although a non-default port is still passed.
        if ((!m_bProxyNONE) && (m_strHost != null) && (m_strHost.length() > 0))
        {
            props.put(PROXY_HOST,m_strHost);
        }
        if (m_nPort != DEFAULT_PROXY_PORT) {
            props.put(PROXY_PORT,Integer.toString(m_nPort));
        }
        // User and password are supplied by getUsernamePassword()

        return props;
    }

    /**
     * Return whether or not this object requires proxy password to connect. This
     * can occur if an object is read from disk and no password has been supplied.
     */
    public boolean requiresProxyPwd()
    {
        boolean requiresPwd = false;

        // A blank user name counts as no user, so no password is required for it.
        if ((m_strUsername != null) && (m_strUsername.trim().length() > 0) && (m_arrayChPwd == null)) {
            requiresPwd = true;
        }

        return requiresPwd;
    }

    /**
     * Reset the values stored related to a proxy to the default or
     * cleared state.
     */
    public void resetProxyInformation()
    {
        m_strHost = "";
        m_nPort   = DEFAULT_PROXY_PORT;
        m_strUsername = null;
        m_arrayChPwd = null;
        // Repeater URI and endpoint are left alone; resetRepeaterURI covers those.
        m_bProxyNONE = false;
    }

    /**
     * This method is used to reset the repeater info to NULL.
     */
    public void resetRepeaterURI()
    {
        m_strRepeaterURI = null;
        try {
            m_endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();
        } catch (final ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("EndPoint reset to: " + m_endPointAddr.getURI() +
                           " is_repeater = " + m_endPointAddr.getIsRepeater());
        }
    }

    /**
     * Using this method, one can set/indicate that we should not use a proxy
     * server to connect to the OCM. Doing this will cause the host name and the
     * port number to be set up accordingly. The proxy password and user are also
     * set to <i>null</i>.
     */
    public void setNoProxy()
    {
        resetProxyInformation(); // resets the boolean also.
        // Must follow the reset, which clears the flag.
        m_bProxyNONE = true;
    }

    /**
     * Set the proxy server user name and password in the network configuration.
     *
     * @param userName to store
     * @param password to store
     */
    public void setProxyCreds(String userName, byte[] password) {
        // Any explicit credential setting leaves the disconnected state, though the host is
        // unchanged.
        m_bProxyNONE    = false;
        m_strUsername     = userName;
        m_arrayChPwd    = password;
    }

    /**
     * This method takes a byte-array and sets the current password of the network configuration
     * object to the password we just stored.
     */
    void setProxyCreds(byte[] password)
    {
        m_bProxyNONE = false;
        m_arrayChPwd = password;
    }

    /**
     * Using this method, one can set/modify the current host value
     * for the proxy server. If the value is set to @link #NO_PROXY
     * then we will also set the @code m_bProxyNONE flag.
     *
     * @param hostname to modify the current value
     * @throws UnknownHostException if the value of the host is invalid
     */
    public void setProxyHost(String hostname) throws UnknownHostException
    {
        // The literal NONE is matched case-sensitively, so "none" is checked as a host name and
        // may be rejected.
        if (hostname.equals(NO_PROXY)) {
            setNoProxy();
        }
        else if (!Host.isValidHostname(hostname)) {
            throw new UnknownHostException(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_UNKNOWN_PROXY_HOST,false,new String[] {hostname}));
        }
        else {
            m_bProxyNONE = false;
            m_strHost = hostname;
        }
    }

    /**
     * Using this method, one can set/modify the current port value for the proxy server
     *
     * @param port for the proxy server
     * @throws InvalidValueException if the port is not a valid number
     */
    public void setProxyPort(int port) throws InvalidValueException
    {
        // Accepts 1 to 65535; 0 and negatives are rejected rather than meaning the default.
        if ((port > 0) && (port <= MAX_PORT_NUMBER)) {
            m_bProxyNONE = false;
            m_nPort = port;
        }
        else {
            throw new InvalidValueException(ConfigResponseMsgID.INVALID_PROXY_PORT);
        }
    }

    /**
     * This method sets the proxy server specification.
     *
     * @param strProxySpec proxy specification, or <i>null</i>
     * @throws InvalidValueException if the port in the specification is invalid
     * @throws java.text.ParseException if it is unable to parse the input strProxySpec for some reason
     * @throws UnknownHostException if the host name is specified but is not valid
     */
    void setProxySpecification(final String strProxySpec) throws InvalidValueException,java.text.ParseException,UnknownHostException
    {
        final OCMProxySpec proxySpec = new OCMProxySpec();
        try {
        	proxySpec.validateAndParse(strProxySpec);
        }
        catch (final OCMProxySpecException ocmpse) {
            // Return codes map to exceptions as 1 invalid specification, 2 unknown host, 3 invalid
            // port; any other code is treated as an invalid specification.
            switch (ocmpse.getRetCode()) {
                case 1: // invalid specification
                    throw new java.text.ParseException(s_msgBundle.getMessage(ConfigResponseMsgID.INVALID_PROXY_SPECIFICATION,false),0);

                case 2: // unknown host
                    throw new UnknownHostException(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_UNKNOWN_PROXY_HOST,false,new String[] {ocmpse.getParsedValue()}));

                case 3: // invalid port
                    throw new InvalidValueException(ConfigResponseMsgID.INVALID_PROXY_PORT);

                default:
                    throw new java.text.ParseException(s_msgBundle.getMessage(ConfigResponseMsgID.INVALID_PROXY_SPECIFICATION,false),0);
            }
        }

        // Every proxy field is replaced from the parsed specification, so values set earlier do
        // not survive.
        m_bProxyNONE  = proxySpec.isProxyNone();
        m_nPort       = proxySpec.getProxyPort();
        m_strHost     = proxySpec.getProxyHost();
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("Proxy host set to: " + m_strHost);
        }
        m_strUsername = proxySpec.getProxyUser();
        if (m_strUsername != null) {
            m_strUsername = m_strUsername.trim();
            if (s_logger.isDebugEnabled()) {
                s_logger.debug("Proxy username specified with value of: " + m_strUsername);
            }
        }
        // The password is not part of the specification and must be supplied separately
        m_arrayChPwd  = null;
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("Connection properties will be: " + populateProxyProperties());
        }
    }

    /**
     * Set the repeater URI explicitly. The URI must have a valid scheme, host and
     * port and must not carry a path.
     *
     * @param repeaterURI repeater URI to store
     * @throws InvalidValueException if the URI specified is not formatted correctly
     */
    public void setRepeaterURI(URI repeaterURI)
        throws InvalidValueException
    {
        if (!EndPoint.isValidScheme(repeaterURI.getScheme())) {
        	throw new InvalidValueException(ConfigResponseMsgID.INVALID_REPEATER_SCHEME);
        }
        final String strRepeaterPath = repeaterURI.getPathAndQuery();
        final String strRepeaterHost = repeaterURI.getHost();
        final int    nRepeaterPort = repeaterURI.getPort();
        if (!Host.isValidHostname(strRepeaterHost)) {
            throw new InvalidValueException(ConfigResponseMsgID.ERR_UNKNOWN_REPEATER_HOST, new String[] {strRepeaterHost});
        }
        // Port -1 means the URI carried no port and is accepted; otherwise the range is 1 to
        // 65535, as for the proxy port.
        if (nRepeaterPort != -1 && (nRepeaterPort <= 0 || nRepeaterPort > MAX_PORT_NUMBER)) { // -1 means no port was given
            throw new InvalidValueException(ConfigResponseMsgID.INVALID_REPEATER_PORT);
        }
        // Reject any path on the repeater URI
        if ((strRepeaterPath != null) && (strRepeaterPath.length() > 0)) {
            throw new InvalidValueException(ConfigResponseMsgID.INVALID_REPEATER_PATH);
        }

        m_strRepeaterURI = repeaterURI.toExternalForm();
        try {
            // The endpoint switches to the repeater at once, so later connects use it instead of
            // the OCM service endpoint.
            m_endPointAddr = new EndPointAddr(m_strRepeaterURI, true);
        } catch (final ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        if (s_logger.isDebugEnabled()) {
            s_logger.debug("EndPoint set to: " + m_endPointAddr.getURI() +
                           " is_repeater = " + m_endPointAddr.getIsRepeater());
        }
    }

    /**
     * Test whether or not the current settings can be used to connect by simply creating a connection
     *
     * @return a new @link EndPoint, or <i>null</i> when no proxy is configured
     * 	or the no-direct-connection subtest is active
     * @throws IOException if something is wrong about the stream over which we are writing the data
     * @throws SSLPeerUnverifiedException 
     * @throws UnknownHostException 
     */
    public EndPoint testConnection() throws UnknownHostException, SSLPeerUnverifiedException, IOException
    {
        return testConnection(true);
    }

    private EndPoint testConnection(final boolean bCheckTestMap) throws UnknownHostException, SSLPeerUnverifiedException, IOException
    {
        EndPoint endPointConnection = null;

        // Return null either if we are not supposed to use a proxy server, or we are
        // running in a test mode that tests this failure condition. Also, if the
        // parameter is <i>false</i>, then we interpret that to mean that the call is
        // coming from getConnection() and therefore we want to ignore the test code.
        if (m_bProxyNONE ||
            (bCheckTestMap && s_testMap.isUnderTest(SUBTEST_NO_DIRECT_CONNECTION))) {
            if (s_logger.isDebugEnabled()) {
                s_logger.debug("Returning a NULL to a testConnnection request. " +
                               "ProxyNone: " + m_bProxyNONE + ", subTestEnabled: " + bCheckTestMap +
                               ", underTest: " + s_testMap.isUnderTest(SUBTEST_NO_DIRECT_CONNECTION));
            }
        } else {
	    	endPointConnection = connect();
	    }

        return endPointConnection;
    }

    /**
     * Test connection specifically for proxy issues. If we ever get a response which seems to
     * indicate that the server is responding, then the object is likely to have valid proxy
     * information.
     *
     * @throws ConnectionException object effectively representing a HTTP failure (not a
     * 	transport failure), see constructor for details.
     */
    public EndPoint testProxyConnection() throws ConnectionException
    {
        EndPoint rtnval = null;

        // Nothing to test when the configuration is disconnected.
        if (m_bProxyNONE) {
            return rtnval;
        }

        try {
            rtnval = connect();
            HTTPResponse response = null;
            String  testPath = "/em/upload";

            // A repeater is tested through its own test path.
            if (m_endPointAddr.getIsRepeater()) {
                // Repeaters do not serve the upload path, so each target type is probed at its own
                // path.
                testPath = "/ocmrepeater/testIt";
            }

            response = rtnval.get(testPath);

            final int status = response.getStatusCode();
            if (s_logger.isDebugEnabled()) {
                s_logger.debug("Returned from the get " + testPath + " with a status code of: " + status);
            }
            // Any status below 300 counts as success and the live endpoint is returned; redirects
            // and above become ConnectionException with a specific message where known.
            if (status >= 300) {
                // We should be issuing specific error messages here.
                switch (status) {
                    case 403:
                        throw new ConnectionException(ConfigResponseMsgID.HTTP_FORBIDDEN);

                    case 407:
                        throw new ConnectionException(ConfigResponseMsgID.HTTP_PROXY_AUTH);

                    case 408:
                        throw new ConnectionException(ConfigResponseMsgID.HTTP_CLIENT_TIMEOUT);

                    case 500:
                        throw new ConnectionException(ConfigResponseMsgID.HTTP_INTERNAL_ERROR,new Object[] {Integer.valueOf(status)});

                    default: // unknown or unhandled status code, just dump the strings inline
                        throw new ConnectionException(ConfigResponseMsgID.HTTP_UNKNOWN,new Object[] {Integer.valueOf(status),response.getText()});
                }
            }
            
        }
        catch (final IOException ioe) {
            // IO Exception's should indicate that we were
            // unable to connect for some reason.
        	rtnval = null;
        }
        catch (final ModuleException me) {
            // Translate a module failure into a ConnectionException.
            throw new ConnectionException(ConfigResponseMsgID.HTTP_UNKNOWN,new Object[] {Integer.valueOf(-1),me.getMessage()});
        }
        catch (final ParseException pe) {
            // Throw a Connection Exception here, we could not do the
            // proper formatting of the URI that was being used for
            // the connection. Someone should be able to diagnose why
            // we had a problem from this exception.
            throw new ConnectionException(ConfigResponseMsgID.HTTP_UNKNOWN,new Object[] {Integer.valueOf(-1),pe.getMessage()});
        }

        return rtnval;  // the endpoint if the server responded, <i>null</i> if the connection failed
    }

    /**
     * Return a vector of strings that represents the value of the network configuration object in
     * a human readable form.
     */
    Vector verboseDisplay()
    {
        final Vector displayStrings = new Vector();
        String disconnectedDesc = null;

        if (m_bProxyNONE) {
            disconnectedDesc = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_STATE_DISCONNECTED,false);
        }
        else {
            disconnectedDesc = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_STATE_CONNECTED,false);
        }
        displayStrings.add(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_CONNSTATE,false,new String[] {disconnectedDesc}));

        // The disconnected state is enough if we are disconnected, but IFF we
        // are connected, then we should display the specifics of the same.
        if (!m_bProxyNONE) {
            StringBuffer proxyDescription = new StringBuffer();

            // We have the proxy user and password
            if ((m_strUsername != null) && (m_strUsername.length() > 0)) {
                proxyDescription.append(m_strUsername).append("/********@");
            }
            // We have the host
            if ((m_strHost != null) && (m_strHost.length() > 0)) {
                proxyDescription.append(m_strHost);
                if (m_nPort != DEFAULT_PROXY_PORT) {
                    proxyDescription.append(":" + m_nPort);
                }
            }
            // A connected object with neither user nor host shows a placeholder rather than an
            // empty string.
            if (proxyDescription.length() == 0) {
                proxyDescription.append(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_PROXY_UNSPECIFIED,false));
            }

            displayStrings.add(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_PROXY_CONFIG,false,new String[] {proxyDescription.toString()}));
        }

        if (m_strRepeaterURI != null) {
        	String strRepeaterURI = m_strRepeaterURI;
            // The NONE marker is shown as a localized disabled message rather than the raw value.
            if (strRepeaterURI.equals(NetworkConfiguration.NO_REPEATER)) {
                strRepeaterURI = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REPEATER_DISABLED,false);
            }
            displayStrings.add(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REPEATER_CONFIG,false,new String[] {strRepeaterURI}));
        }

        return displayStrings;
    }
 }
