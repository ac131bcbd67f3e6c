package com.brirevik.spire.remote

/**
 * The kind of connection an input uses (TRS, XLR, the internal mic, ...): the Connector enum,
 * under the name the input-meter and recording-state code use.
 */
typealias InputType = Connector
