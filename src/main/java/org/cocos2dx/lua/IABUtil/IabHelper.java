/*
 * Maps a billing response code to a "code:text" string.
 */
package org.cocos2dx.lua.IABUtil;

/**
 * In-app billing helpers: readable texts for the Play Billing response codes.
 */
public class IabHelper {
    private static final String[] RESPONSE_DESC = {
            "0:OK",
            "1:User Canceled",
            "2:Service Unavailable",
            "3:Billing Unavailable",
            "4:Item unavailable",
            "5:Developer Error",
            "6:Error",
            "7:Item Already Owned",
            "8:Item not owned",
    };

    public static String getResponseDesc(int code) {
        // Codes 0 to 8 index the table, so 7 gives "7:Item Already Owned"; any other value, such
        // as -1 or 12, gives "12:Unknown response code".
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        return code + ":Unknown response code";
    }
}
