/*
 * Immutable carrier for a single device id string.
 */
package net.jalvinex.wansviewplus.event

class DeviceIdHolder(val deviceId: String)
