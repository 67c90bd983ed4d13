package ru.rt.audioconference.network;

import retrofit.client.Header;
import retrofit.client.Response;

public class HeaderHelper {
    public static String getValue(Response response, String name) {
        for (Header header : response.getHeaders()) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    public static String getSessionId(Response response) {
        return getValue(response, "Set-Cookie").split(";")[0];
    }

    public static boolean isAuth(Response response) {
        return !getValue(response, "Location").contains("error=true");
    }
}
