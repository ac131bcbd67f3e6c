package com.brirevik.spire.firmware.manager

/**
 * Keywords associated with firmware updates
 */
internal val keywords = listOf("update", "raucb")
