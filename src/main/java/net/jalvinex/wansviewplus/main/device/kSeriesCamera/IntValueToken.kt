/*
 * Wraps one Int; not a data class, so no structural equality.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueToken (val value: Int)
