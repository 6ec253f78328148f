/*
 * Wraps one immutable Int; instances with equal values remain distinct objects.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueCase (val value: Int)
