package com.jaltanex.florasaini.interfaces;

import com.jaltanex.florasaini.models.MsgType;

/** Reports how an action ended, with its message. */
public interface OnActionCompleted {
    void actionCompleted(MsgType msgType, String message);
}
