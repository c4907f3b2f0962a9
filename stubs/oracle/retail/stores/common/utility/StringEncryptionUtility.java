// Plain stand-in for the credential store: the secret stored under a key is the value of the Java
// system property of that name.
package oracle.retail.stores.common.utility;

public class StringEncryptionUtility
{
    public char[] getCSFPassword(String key)
    {
        String value = key == null ? null : System.getProperty(key);
        return value == null ? new char[0] : value.toCharArray();
    }
}
