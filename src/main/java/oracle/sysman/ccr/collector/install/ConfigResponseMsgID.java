/*
 * Message ids of the ConfigResponse resource bundle. Each constant's value is spelled exactly like
 * its name, so it can be passed straight to the bundle as a key. ConnectionException and
 * InvalidValueException hand these ids to ConfigurationResponseInfo's bundle, which formats the
 * text with MessageFormat.
 */
package oracle.sysman.ccr.collector.install;

/**
 * Message ids of the ConfigResponse bundle.
 */
public interface ConfigResponseMsgID
{
    /**
     * Keys are looked up by exact string. If a value here differs from the bundle's key,
     * ResourceBundle.getString throws MissingResourceException when the message is first built.
     */
    public static final String ERR_UNKNOWN_PROXY_HOST = "ERR_UNKNOWN_PROXY_HOST";
    public static final String ERR_UNKNOWN_REPEATER_HOST = "ERR_UNKNOWN_REPEATER_HOST";
    public static final String HTTP_CLIENT_TIMEOUT = "HTTP_CLIENT_TIMEOUT";
    public static final String HTTP_FORBIDDEN = "HTTP_FORBIDDEN";
    public static final String HTTP_INTERNAL_ERROR = "HTTP_INTERNAL_ERROR";
    public static final String HTTP_PROXY_AUTH = "HTTP_PROXY_AUTH";
    public static final String HTTP_UNKNOWN = "HTTP_UNKNOWN";
    public static final String INVALID_PROXY_PORT = "INVALID_PROXY_PORT";
    public static final String INVALID_PROXY_SPECIFICATION = "INVALID_PROXY_SPECIFICATION";
    public static final String INVALID_REPEATER_PATH = "INVALID_REPEATER_PATH";
    public static final String INVALID_REPEATER_PORT = "INVALID_REPEATER_PORT";
    public static final String INVALID_REPEATER_SCHEME = "INVALID_REPEATER_SCHEME";
    /**
     * The VERBOSE_ ids share the bundle with the error ids, and any {n} placeholders in their text
     * are filled from the arguments passed to getMessage.
     */
    public static final String VERBOSE_NET_CONNSTATE = "VERBOSE_NET_CONNSTATE";
    public static final String VERBOSE_NET_PROXY_CONFIG = "VERBOSE_NET_PROXY_CONFIG";
    public static final String VERBOSE_NET_PROXY_UNSPECIFIED = "VERBOSE_NET_PROXY_UNSPECIFIED";
    public static final String VERBOSE_NET_STATE_CONNECTED = "VERBOSE_NET_STATE_CONNECTED";
    public static final String VERBOSE_NET_STATE_DISCONNECTED = "VERBOSE_NET_STATE_DISCONNECTED";
    public static final String VERBOSE_REPEATER_CONFIG = "VERBOSE_REPEATER_CONFIG";
    public static final String VERBOSE_REPEATER_DISABLED = "VERBOSE_REPEATER_DISABLED";
}
