package com.jaltanex.florasaini.utils;

/** Which load a NetworkState is about: the first page, a next page, or an empty first page. */
public enum NetworkMessages {
    FIRSTPAGE, NEXTPAGE, NORECORD
}
