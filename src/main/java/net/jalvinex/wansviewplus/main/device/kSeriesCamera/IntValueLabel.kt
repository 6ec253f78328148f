package net.jalvinex.wansviewplus.main.device.kSeriesCamera

/** Wraps one read-only Int (a pairing image), like the other IntValue holders. */
class IntValueLabel(val value: Int)
