/*
 * Common base for connectors that talk to a web service. It holds the provider URL, timeout,
 * service factory name and credentials, which subclasses read when they open. Subclasses supply
 * send and usually openConnector; updateConnector reconnects by closing and then reopening.
 */
package oracle.retail.stores.commext.connector.webservice;

import java.io.Serializable;

import oracle.retail.stores.commext.connector.Connector;
import oracle.retail.stores.commext.message.MessageException;
import oracle.retail.stores.common.utility.StringEncryptionUtility;

import org.apache.log4j.Logger;

/**
 * Parent class for connectors using Web Services.
 */
public abstract class WebServiceConnector extends Connector {
    /**
     * The logger
     */
    protected static final Logger logger = Logger.getLogger(WebServiceConnector.class);

    protected String providerURL;

    /**
     * Kept as text and parsed on every read by getTimeOutInSeconds.
     */
    protected String timeOutInSeconds;

    protected String serviceFactory;

    protected String userName;

    protected String password;

    protected String passwordWalletKey;

    /**
     * Method to send message over to the web service.
     */
    protected abstract Serializable send(Serializable message) throws MessageException;

    protected void openConnector() throws MessageException {
    }

    protected void updateConnector() throws MessageException {
        closeConnector();
        openConnector();
    }

    protected void closeConnector() {
    }

    public void setProviderURL(String url) {
        providerURL = url;
    }

    public void setTimeOutInSeconds(String timeout) {
        timeOutInSeconds = timeout;
    }

    public String getProviderURL() {
        return providerURL;
    }

    /**
     * A null value gives 0. Text that is not a whole number makes Integer.parseInt throw
     * NumberFormatException on every call.
     */
    public int getTimeOutInSeconds() {
        if (timeOutInSeconds != null) {
            return Integer.parseInt(timeOutInSeconds);
        }
        return 0;
    }

    public String getServiceFactory() {
        return serviceFactory;
    }

    public void setServiceFactory(String serviceFactoryName) {
        this.serviceFactory = serviceFactoryName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * When no password was set, it is looked up once by the wallet key and cached in the field.
     * Setting it back to null makes the next call look it up again.
     */
    public String getPassword() {
        if (password == null) {
            // retrieve password using the wallet key
            StringEncryptionUtility util = new StringEncryptionUtility();
            password = new String(util.getCSFPassword(getPasswordWalletKey()));
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordWalletKey() {
        return passwordWalletKey;
    }

    public void setPasswordWalletKey(String passwordWalletKey) {
        this.passwordWalletKey = passwordWalletKey;
    }

}
