package com.jaltanex.florasaini.utils;

/** State of a paged list load. */
public enum Status {
    RUNNING, SUCCESS, FAILED
}
