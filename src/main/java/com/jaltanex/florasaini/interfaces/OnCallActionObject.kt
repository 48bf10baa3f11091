/*
 * Declares one callback taking a message type, text and a nullable object.
 */
package com.jaltanex.florasaini.interfaces

import com.jaltanex.florasaini.models.MsgType

interface OnCallActionObject {
    fun actionObjectCompleted(msgType: MsgType, message: String,
                              obj: Any?
    )
}
