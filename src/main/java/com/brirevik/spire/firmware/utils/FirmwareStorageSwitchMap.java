/*
 * Declares a final class with no fields, methods or constructors of its own.
 */
package com.brirevik.spire.firmware.utils;

public final class FirmwareStorageSwitchMap {
}
