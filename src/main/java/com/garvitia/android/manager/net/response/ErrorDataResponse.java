package com.garvitia.android.manager.net.response;

/**
 * The "d" of an answer that carries a message: {"m":"..."}.
 */
public class ErrorDataResponse {
    private String m;

    public String getMessage() {
        return m;
    }
}
