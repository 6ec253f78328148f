/*
 * Immutable single-Int reference; comparison is by object identity only.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueRef (val value: Int)
