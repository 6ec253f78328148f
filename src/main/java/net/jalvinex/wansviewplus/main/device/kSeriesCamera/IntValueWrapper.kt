/*
 * Holds one immutable Int; instances compare by identity, not value.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueWrapper (val value: Int)
