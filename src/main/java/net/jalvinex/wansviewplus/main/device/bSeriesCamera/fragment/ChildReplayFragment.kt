/*
 * Shows one child replay pane at a time in R.id.fl_content: a doorbell pane or a TF-card pane,
 * chosen by the host activity's tab layout. The host must be a BatteryPlayActivity, because
 * onAttach casts to it and setupTabs reads its tabLayout. The device id passes from newInstance
 * through the arguments into each child, and playback calls go to the current child.
 */
package net.jalvinex.wansviewplus.main.device.bSeriesCamera.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.device.bSeriesCamera.BatteryPlayActivity
import net.jalvinex.wansviewplus.main.device.function.controlView.record.RECORD_UI_MODE
import net.jalvinex.wansviewplus.support.core.bean.GroupListBean
import net.jalvinex.wansviewplus.support.core.video.player.CustomMedia

class ChildReplayFragment : BaseReplayFragment() {
    private var tabLayout: TabLayout? = null
    private var tabListener: TabLayout.OnTabSelectedListener? = null
    private var activity: BatteryPlayActivity? = null
    private var currentFragment: BaseChildReplayFragment? = null
    private var deviceId: String? = null
    /**
     * Visibility flag handed to each child pane as it is created.
     */
    private var isShow = true
    val recordType: Int
        get() {
            TODO("Not yet implemented")
        }

    fun setRecordType(recordType: Int) {
        TODO("Not yet implemented")
    }



    fun isRecording(): Boolean {
        TODO("Not yet implemented")
    }



    override fun onZoomChanged(position: Float) {
        TODO("Not yet implemented")
    }

    override fun setUiMode(uiMode: RECORD_UI_MODE?) {
        TODO("Not yet implemented")
    }

    override fun setGroup(info: GroupListBean.GroupInfo?) {
        TODO("Not yet implemented")
    }
     /**
      * Delegated as a refresh of the current child; does nothing before one exists.
      */
     override fun stopPlayback() {
        currentFragment?.refresh()
    }

    /**
     * Requires a current child, which exists from onViewCreated onward; before that the non-null
     * assertion throws.
     */
    override fun getMedia(): CustomMedia =
        currentFragment?.getMedia()!!

    override fun setDate(calendar: Calendar?) {
        TODO("Not yet implemented")
    }

    /**
     * Tab 0 is selected before the listener is added, so that selection does not replace the
     * doorbell pane already committed in onViewCreated. The listener is kept so onDestroyView can
     * detach it.
     */
    private fun setupTabs() {
        tabLayout = activity?.tabLayout
        tabLayout?.let {
            it.getTabAt(0)!!.select()
            val listener = object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    onTabPositionChanged(tab?.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            }
            it.addOnTabSelectedListener(listener)
            tabListener = listener
        }
    }

    /**
     * Position 0 builds a DoorbellReplayFragment, any other position a TfCardReplayFragment, and a
     * null position does nothing. Each call creates a fresh child and gives it the visibility flag
     * before the commit. commitAllowingStateLoss keeps the swap from being rejected after state is
     * saved.
     */
    fun onTabPositionChanged(position: Int?) {
        position?.let {
            currentFragment = if (it == 0) {
                DoorbellReplayFragment.newInstance(this.deviceId)
            } else {
                TfCardReplayFragment.newInstance(this.deviceId)
            }
            currentFragment?.setShow(isShow)
            childFragmentManager.beginTransaction().replace(R.id.fl_content, currentFragment!!)
                    .commitAllowingStateLoss()
        }
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is any other activity type.
        activity = context as BatteryPlayActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_child_replay, container, false)
     }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = arguments?.getString("deviceId")
        currentFragment = DoorbellReplayFragment.newInstance(deviceId)
        currentFragment?.setShow(isShow)
        childFragmentManager.beginTransaction().replace(R.id.fl_content, currentFragment!!)
                .commitAllowingStateLoss()
        setupTabs()
    }

    override fun onDestroyView() {
        // The tab layout belongs to the activity and outlives this view, so the listener is
        // removed here to stop tab changes from swapping children of a destroyed view.
        tabListener?.let { tabLayout?.removeOnTabSelectedListener(it) }
        tabListener = null
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Stores the id under "deviceId", the key onViewCreated reads back.
         */
        fun newInstance(deviceId: String?): ChildReplayFragment? {
            val chainFragment = ChildReplayFragment()
            val args = Bundle()
            args.putString("deviceId", deviceId)
            chainFragment.arguments = args
            return chainFragment
        }
    }
}
