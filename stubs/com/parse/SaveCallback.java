package com.parse;

/**
 * Part of the Parse push stand-in: hears that a save finished, with null for no error.
 */
public interface SaveCallback {
    void done(ParseException e);
}
