package com.garvitia.android.manager.net;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class ResponseParser {

    /**
     * Reads the JSON body into aClass; null when the body is missing or not JSON of that shape.
     */
    public static <T> T ToResponse(byte[] aResponse, Class<T> aClass) {
        if (aResponse == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(aResponse, StandardCharsets.UTF_8), aClass);
        } catch (Exception e) {
            return null;
        }
    }
}
