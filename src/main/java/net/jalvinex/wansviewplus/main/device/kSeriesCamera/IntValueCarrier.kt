/*
 * Single Int carrier with default identity equals and hashCode, not by value.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueCarrier (val value: Int)
