package ru.rt.audioconference.network;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Header lookups on raw Retrofit responses from the login calls.
 */
public class HeaderHelper {
    /**
     * Names match case-insensitively. Only the first matching header is returned, and null if none
     * matches.
     */
    public static String getValue(Response response, String name) {
        for (Header header : response.getHeaders()) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    /** Null when the response sets no cookie. */
    public static String getSessionId(Response response) {
        String cookie = getValue(response, "Set-Cookie");
        // Keeps only the name=value pair, e.g. "SID=1; Path=/" gives "SID=1".
        return cookie != null ? cookie.split(";")[0] : null;
    }

    /** A redirect with no location counts as a failed login. */
    public static boolean isAuth(Response response) {
        String location = getValue(response, "Location");
        // Any Location without "error=true" counts as a successful login.
        return location != null && !location.contains("error=true");
    }
}
