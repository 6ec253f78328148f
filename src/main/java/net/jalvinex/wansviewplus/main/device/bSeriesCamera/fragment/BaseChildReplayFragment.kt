/*
 * Contract for child replay panes: each exposes its media, refreshes on request and takes a
 * visibility flag.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment

import androidx.fragment.app.Fragment
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia

abstract class BaseChildReplayFragment : Fragment() {
    abstract fun getMedia(): CustomMedia
    abstract fun refresh()
    abstract fun setShow(isShow: Boolean)
}
