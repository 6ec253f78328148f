/*
 * Stores one read-only Int; two stores with equal value differ.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueStore (val value: Int)
