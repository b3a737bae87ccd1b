/*
 * An abstract serializable base holding two package-level statics: a shared SecureRandom, and the
 * ConfigResponse message bundle from which ConnectionException and InvalidValueException build
 * their messages.
 */
package oracle.sysman.ccr.collector.install;

import java.io.Serializable;
import java.security.SecureRandom;

import oracle.sysman.ccr.common.MessageBundle;

/**
 * One part of the collector's configuration responses.
 */
public abstract class ConfigurationResponseInfo implements Serializable
{
    static SecureRandom s_secureRandom = new SecureRandom();
    static MessageBundle s_msgBundle =
        MessageBundle.getInstance("oracle.sysman.ccr.collector.install.ConfigResponse");
}
