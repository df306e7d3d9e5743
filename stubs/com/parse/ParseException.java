package com.parse;

/**
 * Part of the Parse push stand-in: a failed Parse call, which never comes here.
 */
public class ParseException extends Exception {
}
