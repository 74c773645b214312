package com.garneto.axonlib.voice.speex;

import com.garneto.axonlib.LogUtils;

/**
 * The engine's voice codec.
 */
public class Speex {

    public static void init() {
        LogUtils.d("Speex init");
    }
}
