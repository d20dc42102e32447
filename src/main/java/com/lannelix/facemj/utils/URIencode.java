package com.lannelix.facemj.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * JavaScript's encodeURIComponent: UTF-8, with letters, digits and - _ . ! ~ * ' ( ) left as they are.
 */
public class URIencode {

    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder is form encoding: it writes a space as + and also escapes ! ' ( ) ~.
            return URLEncoder.encode(s, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
