/*
 * One-Int holder; not a data class, so no value equality.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueCell (val value: Int)
