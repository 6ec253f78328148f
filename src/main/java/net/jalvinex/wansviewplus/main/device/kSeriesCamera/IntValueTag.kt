/*
 * Single Int tag; default equals, so only the same instance matches.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera

class IntValueTag (val value: Int)
