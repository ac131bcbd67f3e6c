/*
 * Pairs a fetched local file with a task error, and either may be null.
 */
package com.brirevik.spire.remote

public data class GetFileCompletion(val file: java.io.File?, val error: SpireRemoteTaskError?)
