/*
 * Read-only wrapper for one Int; plain class, so equality compares identity.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueBag (val value: Int)
