/*
 * Lets the user pick a device group from a swipeable pager and create, rename or delete groups
 * through UserApiUnit. Groups start from the application's cached list and are fed to
 * DeviceGroupAdapter, whose save, select and delete callbacks drive the server calls. Server
 * changes reach the adapter only in success callbacks, and failures just close the progress
 * dialog. Choosing a group stores its index per account in preferences and finishes the activity;
 * initData reads that index back.
 */
package net.jalvinex.wansviewplus.main.device.group

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.customview.dialog.GroupNameDialog
import net.jalvinex.wansviewplus.support.customview.viewpagerindicator.CirclePage2Indicator
import net.jalvinex.wansviewplus.support.tools.AccountHelper
import net.jalvinex.wansviewplus.support.utils.ToastUtils
import net.jalvinex.wansviewplus.support.utils.PreferenceStore

class DeviceGroupSelectActivity : BaseTittleActivity() {
    lateinit var viewPager: ViewPager2
    lateinit var groupAdapter: DeviceGroupAdapter
    lateinit var circleIndicator: CirclePage2Indicator
    lateinit var groupList: List<GroupInfoData>
    lateinit var userApiUnit: UserApiUnit
    /**
     * Falls back to an empty list when the application holds no groups.
     */
    private fun loadGroups(): List<GroupInfoData>? {
        return if (((MainApplication.getInstance().groups) == null)) {
            ArrayList()
        } else MainApplication.getInstance().groups
    }

    /**
     * A group already in groupList is renamed on the server. An unknown one, such as a freshly
     * created group, is added to the adapter locally.
     */
    private fun toggleGroup(groupData: GroupInfoData) {
        if (groupList.contains(groupData)) {
            addToServerGroup(groupData)
        } else {
            groupAdapter.addGroup(groupData)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_group_select
    }

    override fun hasTittle(): Boolean {
        return true
    }

    /**
     * Reads viewPager and groupAdapter, so initView must have run first.
     */
    override fun initData() {
        super.initData()
        userApiUnit = UserApiUnit(this)
        groupList = loadGroups()!!
        groupAdapter.setGroups(groupList)
        val store = PreferenceStore.getInstance(this, "ACCOUNT")
        // The key is per account: account id "42" gives "DEVICE_QUALITY_SELECT_POSITION_42".
        // saveSelectedPosition writes the same key.
        val scf = String.format("DEVICE_QUALITY_SELECT_POSITION_%1\$s", AccountHelper.getInstance().getAccountId())
        val position = store.get(scf, 0) as Int
        // Out-of-range indexes are ignored: a stored 5 with three groups leaves the pager on page
        // 0.
        if (position < groupList.size) {
            viewPager.setCurrentItem(position, true)
        }
    }

    override fun initView() {
        super.initView()
        toolbar.setLeftImg(R.mipmap.ic_back)
        toolbar.setRightImg(R.mipmap.ic_add)
        toolbar.setTittle(getString(R.string.device_quad_screen_groups))
        viewPager = findViewById(R.id.vp_view_pager)
        // Pad the pager's inner RecyclerView so neighbouring pages stay visible
        val recyclerView: RecyclerView = viewPager.getChildAt(0) as RecyclerView
        val padding = recyclerView.resources.getDimensionPixelOffset(R.dimen.page_margin)
        recyclerView.setPadding(padding, 5, padding, 5)
        // Lets neighbouring pages draw into the padding instead of being clipped at it.
        recyclerView.clipToPadding = false
        groupAdapter = DeviceGroupAdapter(this)
        viewPager.adapter = groupAdapter
        groupAdapter.setOnGroupActionListener(object : DeviceGroupAdapter.OnGroupActionListener {
            override fun onSave(position: Int) {
                toggleGroup(groupList[position])
            }

            override fun onSelect(position: Int) {
                saveSelectedPosition(position)
            }

            override fun onDelete(position: Int) {
                // Guards against a delete callback arriving when no groups are loaded.
                if (groupList.size > 0) {
                    removeFromServerGroup(groupList[position])
                }
            }
        })
        // Eight matches the group cap in onClickView, so every page stays bound.
        viewPager.setOffscreenPageLimit(8)
        circleIndicator = findViewById(R.id.cpi_circle_indicator)
        circleIndicator.setViewPager(viewPager)
        viewPager.setPageTransformer(ZoomOutPageTransformer())
    }

    override fun onClickView(view: View?) {
        super.onClickView(view)
        when (view?.id) {
            R.id.fl_right -> {
                // A count of exactly eight blocks adding with a toast; below that, the name dialog
                // opens.
                if (groupList.size == 8) {
                    ToastUtils.show(getString(R.string.device_groups_max_tip))
                    return
                }
                showAddGroupDialog()
            }
        }
    }

    private fun showAddGroupDialog() {
        val groupNameDialog = GroupNameDialog(this)
        // The dialog closes once the create request has been started, not when it finishes.
        groupNameDialog.setListener { name: String ->
            createGroup(name)
            groupNameDialog.dismiss()
        }
        groupNameDialog.show()
    }

    private fun createGroup(name: String) {
        val groupInfoData = GroupInfoData()
        groupInfoData.name = name
        progressDialogManager.show(TAG, this)
        userApiUnit.createGroup(name, object : ResultCallback<String?> {
            override fun onFail(code: Int, message: String?) {
                progressDialogManager.dismiss(TAG, 1)
            }

            // The server-issued id is attached before toggleGroup, which adds the unknown group to
            // the adapter. The pager then scrolls to the last index of groupList.
            override fun onSuccess(groupid: String?) {
                progressDialogManager.dismiss(TAG, 1)
                groupInfoData.groupid = (groupid)
                toggleGroup(groupInfoData)
                viewPager.setCurrentItem(groupList.size - 1, true)
            }
        })
    }

    fun addToServerGroup(groupInfoData: GroupInfoData) {
        progressDialogManager.show(TAG, this)
        // Sends the group's current name and id, and the adapter is updated only after the server
        // accepts.
        userApiUnit.renameGroup(groupInfoData.name, groupInfoData.groupid, object : ResultCallback<Any?> {
            override fun onFail(code: Int, message: String?) {
                progressDialogManager.dismiss(TAG, 1)
            }

            override fun onSuccess(result: Any?) {
                progressDialogManager.dismiss(TAG, 1)
                groupAdapter.updateGroup(groupInfoData)
            }
        })
    }

    fun removeFromServerGroup(groupInfoData: GroupInfoData) {
        progressDialogManager.show(TAG, this)
        userApiUnit.deleteGroup(groupInfoData.groupid, object : ResultCallback<Any?> {
            override fun onFail(code: Int, message: String?) {
                progressDialogManager.dismiss(TAG, 1)
            }

            override fun onSuccess(result: Any?) {
                // The page is removed only after the server confirms the deletion, and before the
                // progress dialog closes.
                groupAdapter.removeGroup(groupInfoData)
                progressDialogManager.dismiss(TAG, 1)
            }
        })
    }

    fun saveSelectedPosition(position: Int) {
        val store = PreferenceStore.getInstance(this, "ACCOUNT")
        val scf = String.format("DEVICE_QUALITY_SELECT_POSITION_%1\$s", AccountHelper.getInstance().getAccountId())
        store.put(scf, position)
        // Recording a choice also closes the screen, so selecting a group returns to the previous
        // screen.
        finish()
    }
}
