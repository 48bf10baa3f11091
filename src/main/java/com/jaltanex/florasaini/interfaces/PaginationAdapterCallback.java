package com.jaltanex.florasaini.interfaces;

/** The list footer asks for the failed page again. */
public interface PaginationAdapterCallback {
    void retryPageLoad();
}
