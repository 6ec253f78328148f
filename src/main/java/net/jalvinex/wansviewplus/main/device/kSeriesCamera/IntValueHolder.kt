/*
 * Holds one Int value; equal values still give unequal instances.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueHolder (val value: Int)
