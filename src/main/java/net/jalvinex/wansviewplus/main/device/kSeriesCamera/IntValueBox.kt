/*
 * Holds a single Int as value; two boxes never compare equal.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueBox (val value: Int)
