/*
 * Exposes the server base address as a public static String field.
 */
package com.meldaro.washindia.util;

public class Constants {
    public static String SERVER_PATH = "http://www.laundryservice.example";
}
