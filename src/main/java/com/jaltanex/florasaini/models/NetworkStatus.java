package com.jaltanex.florasaini.models;

/** State of a request a screen waits for. */
public enum NetworkStatus {
    SUCCESS, LOADING, ERROR, FAILED
}
