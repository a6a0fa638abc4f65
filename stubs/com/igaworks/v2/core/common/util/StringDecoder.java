// Stand-in for the AdBrix SDK's string decoder that hides strings in its code.
package com.igaworks.v2.core.common.util;

public class StringDecoder {
    // Deliberately NOT a working decoder: the hidden string is returned unchanged, nothing is decoded.
    public static String decode(String encoded) {
        return encoded;
    }
}
