/*
 * Accepts an email only when it is non-null and the whole string matches Android's
 * Patterns.EMAIL_ADDRESS.
 */
package com.meldaro.washindia.util;

import android.util.Patterns;

public class ValidationMethod {

    public static boolean emailValidation(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
