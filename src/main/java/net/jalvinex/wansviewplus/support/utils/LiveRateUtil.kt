/*
 * Keeps a moving average of the last five byte-rate samples and publishes it as a formatted string
 * such as "1.50 MB/s" through LiveData. addSample is synchronized, so samples arriving from
 * several threads shift the shared history one at a time.
 */
package net.jalvinex.wansviewplus.support.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import net.jalvinex.wansviewplus.support.tools.Logger

object LiveRateUtil {

    /**
     * The newest sample sits at index 0. The array starts as zeros, so the first four samples are
     * averaged together with zeros.
     */
    private val rateHistory = IntArray(5)

    // 最终实时带宽
    private val rateData = MutableLiveData("")
    val rate: LiveData<String>
        get() = rateData

    @Synchronized
    fun addSample(sample: Int) {
        System.arraycopy(rateHistory, 0, rateHistory, 1, rateHistory.size - 1)
        rateHistory[0] = sample
        val avg = rateHistory.toList().average().toInt()

        Logger.log("LiveRateUtil", "array:${rateHistory.toList().map { it / 1024 }}, avg:$avg")
        val unit: String
        if (avg < 1024) {
            unit = "B"
            rateData.postValue("$avg $unit/s")
        } else {
            val avgKbs = avg / 1024
            if (avgKbs < 1024) {
                unit = "KB"
                rateData.postValue("$avgKbs $unit/s")
            } else {
                val mbps = avgKbs / 1024
                if (mbps < 1024) {
                    unit = "MB"
                    // Two decimals come from integer math. For avgKbs 1536, 153600/1024 gives 150,
                    // so part1 is 1 and part2 is 50, posted as "1.50 MB/s".
                    val part1 = avgKbs * 100 / 1024 / 100
                    val part2 = avgKbs * 100 / 1024 % 100
                    rateData.postValue("$part1.${part2.toString().padStart(2, '0')} $unit/s")
                } else {
                    unit = "GB"
                    val part1 = mbps * 100 / 1024 / 100
                    val part2 = mbps * 100 / 1024 % 100
                    rateData.postValue("$part1.${part2.toString().padStart(2, '0')} $unit/s")
                }
            }
        }
    }

}
