package com.google.android.ump;

/**
 * Part of the User Messaging Platform stand-in: an error of the consent form, which never comes here.
 */
public class FormError {
}
