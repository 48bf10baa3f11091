package com.jaltanex.florasaini.models;

/** Outcome handed to OnActionCompleted. */
public enum MsgType {
    SUCCESS, FAILED
}
