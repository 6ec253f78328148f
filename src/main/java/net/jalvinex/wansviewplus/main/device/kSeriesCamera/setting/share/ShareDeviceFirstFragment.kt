/*
 * First step of the sharing flow: shows accounts that could receive the current device, fetched
 * from the user API, and lets the user pick one. It takes its ShareModel and its binding variable
 * from the host ShareDeviceActivity, so it works only inside that activity. Tapping a row copies
 * the receiver's type and name into the shared state and moves the activity to the second step
 * without clearing the account.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.databinding.FragmentShareDeviceFirstBinding
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter.TimezoneDecoration
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean
import net.jalvinex.wansviewplus.support.tools.Logger

class ShareDeviceFirstFragment : Fragment() {
    private var binding: FragmentShareDeviceFirstBinding? = null

    lateinit var mViewModel: ShareModel

    private var recyclerView: RecyclerView? = null
    lateinit var adapter: ShareAccountAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_share_device_first,
            container,
            false
        )
        // With the fragment as lifecycle owner, LiveData bound in the layout keeps the views
        // updated.
        binding!!.lifecycleOwner = this
        // The cast throws ClassCastException if the host is not a ShareDeviceActivity.
        binding!!.setShareDeviceActivity(context as ShareDeviceActivity)
        mViewModel = (context as ShareDeviceActivity).shareModel
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep the destroyed view hierarchy alive.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Logger.d("FirstFragment", "resume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rv_recycler)
        // Starts from whatever shareDevices holds now; a null value shows as an empty list until
        // loadShareDevices succeeds and replaces it.
        adapter = ShareAccountAdapter(binding?.shareDeviceActivity!!, mViewModel.shareDevices.value)
        adapter.listener=object :ShareAccountAdapter.OnItemClickListener{
            override fun onItemClick(bean: ShareDeviceBean) {
                binding!!.shareDeviceActivity?.currentType=bean.receiverType
                // Setting the account before selectTypeQuietly matters, because selectType would
                // post an empty account and wipe this name.
                mViewModel.account.value=bean.receiverName
                binding!!.shareDeviceActivity?.selectTypeQuietly(bean.receiverType)
            }
        }

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.addItemDecoration(TimezoneDecoration(activity))
        recyclerView?.adapter = adapter

        loadShareDevices()
    }

    /**
     * Keeps receivers with a non-empty name who do not already have this device, one row per name
     * with the first kept. E.g. shares (dev1,"a"), (dev2,"a"), (dev2,"b"), (dev2,"b") with current
     * device dev1: "a" already has dev1, so both "a" rows drop, leaving one "b" row.
     */
    private fun loadShareDevices() {
        // Matching against the current device is done in the callback, against
        // mViewModel.deviceId.
        UserApiUnit(activity).listDeviceShares("",
            object :ResultCallback<List<ShareDeviceBean?>>{
                override fun onSuccess(data: List<ShareDeviceBean?>?) {
                    if(data!=null){
                        // receivers this device is already shared with
                        val shareList=ArrayList<String>()
                        for(bean in data){
                            // deviceId is read when the response arrives, not when the request was
                            // sent.
                            if(TextUtils.equals(bean?.deviceId,mViewModel.deviceId.value) && !TextUtils.isEmpty(bean?.receiverName.toString())){
                                shareList.add(bean?.receiverName.toString())
                            }
                        }

                        adapter.updateData(data.filter{!TextUtils.isEmpty(it?.receiverName)}
                            .filterNot { shareList.contains(it?.receiverName) }.distinctBy { it?.receiverName } as MutableList<ShareDeviceBean>)
                    }
                }

                // On failure the adapter keeps its previous data.
                override fun onFail(code: Int, msg: String) {
                }
            })
    }

}
