/*
 * Hosts a BatteryReplayFragment for the device id in its arguments, inside a plain FrameLayout,
 * and forwards the replay hooks to it: getMedia reads its media and refresh stops its playback.
 * The container id survives recreation through the saved state, so the restored child still finds
 * its view.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia

/**
 * Doorbell page of ChildReplayFragment: the device's cloud recordings, shown by a BatteryReplayFragment.
 */
class DoorbellReplayFragment : BaseChildReplayFragment() {
    private var replay: BatteryReplayFragment? = null
    private var isShow = true
    private var containerId = View.NO_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the id saved with the state; a fresh id on recreation would leave the child
        // fragment that the FragmentManager restores with no container to attach to.
        if (containerId == View.NO_ID) containerId = savedInstanceState?.getInt("containerId", View.NO_ID) ?: View.NO_ID
        if (containerId == View.NO_ID) containerId = View.generateViewId()
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("containerId", containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        replay = BatteryReplayFragment.newInstance(arguments?.getString("deviceId"))
        // replace drops any child already in the container, so a recreated page ends up with only
        // the new replay.
        childFragmentManager.beginTransaction().replace(view.id, replay!!).commitAllowingStateLoss()
    }

    /**
     * Throws if called before onViewCreated has set replay.
     */
    override fun getMedia(): CustomMedia = replay!!.getMedia()

    override fun refresh() {
        replay?.stopPlayback()
    }

    override fun setShow(isShow: Boolean) {
        this.isShow = isShow
    }

    companion object {
        fun newInstance(deviceId: String?): DoorbellReplayFragment {
            val fragment = DoorbellReplayFragment()
            fragment.arguments = Bundle().apply { putString("deviceId", deviceId) }
            return fragment
        }
    }
}
