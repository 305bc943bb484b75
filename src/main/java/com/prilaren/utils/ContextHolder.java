package com.prilaren.utils;

/**
 * The application context under the shorter name some callers use; see AppContextHolder.
 */
public class ContextHolder extends AppContextHolder {
}
