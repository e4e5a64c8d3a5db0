/*
 * Holds the server base URL, read from a system property with a built-in default.
 */
package com.garnoro.poltekkes;

public class Config {
    public static final String baseUrl = System.getProperty("simapel.url", "http://203.0.113.10/simapel/");
}
