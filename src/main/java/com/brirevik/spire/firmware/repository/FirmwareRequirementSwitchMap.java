/*
 * A final class declaring no fields, methods or constructors of its own.
 */
package com.brirevik.spire.firmware.repository;

public final class FirmwareRequirementSwitchMap {
}
