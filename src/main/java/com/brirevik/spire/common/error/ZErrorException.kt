package com.brirevik.spire.common.error

/**
 * The error zerror, throwError and checkCondition log (and throw when a debugger is attached).
 */
class ZErrorException(message: String) : RuntimeException(message)
