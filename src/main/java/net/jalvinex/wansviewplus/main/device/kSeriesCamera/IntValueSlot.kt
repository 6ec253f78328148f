/*
 * Carries one Int as value; equality and hashing are per instance.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueSlot (val value: Int)
