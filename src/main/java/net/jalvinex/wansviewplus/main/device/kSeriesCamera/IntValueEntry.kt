/*
 * Keeps a single read-only Int; equals is the default identity check.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueEntry (val value: Int)
