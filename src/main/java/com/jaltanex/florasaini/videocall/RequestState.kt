package com.jaltanex.florasaini.videocall

import com.jaltanex.florasaini.models.NetworkStatus

/** The state of a request VideoCallRequestVM makes, with the message to show or log. */
data class RequestState(val status: NetworkStatus, val message: String?)
