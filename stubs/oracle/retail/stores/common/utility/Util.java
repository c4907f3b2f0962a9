// Stand-in for the shared utility class.
package oracle.retail.stores.common.utility;

import java.util.Arrays;

public class Util
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /** Overwrites the characters so that a secret does not stay in memory. */
    public static void flushCharArray(char[] chars)
    {
        if (chars != null)
        {
            Arrays.fill(chars, '\0');
        }
    }
}
