package com.brirevik.spire.bluetooth.uuid

import com.brirevik.spire.ble.uuid.UuidKey

/*
 * Characteristics of the pairing service that have no key in ble/uuid. The first commit names them
 * but carries no UUIDs for them: these are name-based (v5) UUIDs of "spire-ble:<name>", which a
 * device stand-in must serve under the same values.
 */

/** The client id (the app instance id) the app writes before asking about physical verification. */
object ClientIdCharacteristic : UuidKey<String>("70EBB1FD-7014-5973-9E01-396CC99E0867")

/** True while the device waits to be verified by a press on the device itself; notifies on change. */
object NeedsPhysicalVerificationCharacteristic : UuidKey<Boolean>("69A7CEED-CC87-579A-A7C4-0C7196712569")

/** The unique id of the device. */
object DeviceIdCharacteristic : UuidKey<String>("204312C1-C367-516B-ACAE-E4BEE0D4CDBA")

/** The machine name of the device (MachineVersion.fromMachineName). */
object DeviceNameCharacteristic : UuidKey<String>("038AD7DC-9A8D-5081-AC03-7594CDD21003")

/** The remote API version the device speaks. */
object ApiVersionCharacteristic : UuidKey<String>("44FA7D59-5EB1-50D3-B0F5-9349F74F2D89")

/** The version of the app running on the device. */
object AppVersionCharacteristic : UuidKey<String>("2F58DA3D-F617-51ED-9BEF-E7BE8BAD4BD7")

/** The firmware (Modus) version of the device. */
object FirmwareVersionCharacteristic : UuidKey<String>("A4838D44-E4B0-547E-BA6A-68A5C7CFD35E")

/** The SSID of the network the device is on. */
object NetworkNameCharacteristic : UuidKey<String>("2E1CEBF3-90D1-52D2-98A6-68722EFA9E19")

/** Notifies true when joining the written network failed. */
object WifiConnectionFailedCharacteristic : UuidKey<Boolean>("6595A0D2-DCDF-52B4-94D8-7FBF3F7F1236")

/** Notifies the SSID of the network the device joined. */
object ConnectedNetworkSsidCharacteristic : UuidKey<String>("D10F2621-57E0-5EF3-A550-975B67B17ED0")

/** Index of the page of the Wi-Fi network list to send next (4 bytes, big-endian). */
object WifiNetworkListPageCharacteristic : UuidKey<Int>("0FE59327-53CC-5562-AC3C-781E4A43E9BF")

/** Pages of the Wi-Fi network list: 4-byte index, 2-byte revision (bit 15 = more pages), 2 bytes, JSON payload. */
object WifiNetworkListDataCharacteristic : UuidKey<ByteArray>("9259EE54-9148-5E89-ADC2-FF6733AD11CF")
