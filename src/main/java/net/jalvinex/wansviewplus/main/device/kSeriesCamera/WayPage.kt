package net.jalvinex.wansviewplus.main.device.kSeriesCamera

/**
 * The three pairing-way images of one model type; 0 where the type offers no such way.
 */
class WayPage(val wifiImg: Int, val cableImg: Int, val softImg: Int)
