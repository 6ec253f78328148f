package net.jalvinex.wansviewplus.main.device.kSeriesCamera

/** The pairing-way artwork of a model: Wi-Fi, cable (0: no cable way) and soft-AP images. */
class WayPage(val wifiImg: Int, val cableImg: Int, val softImg: Int)
