/*
 * Lists the account's saved snapshot or recording files in a two-column grid grouped by day, and
 * deletes the selected ones. load rereads the folder on each resume and after a delete, sorts the
 * files newest first and gives each one an ImageInfo with its day and a section number. The
 * toolbar's right text toggles edit mode through setEdit, which also clears any selection.
 * Select-all and delete act on the isCheck flags of the items in infos.
 */
package net.jalvinex.wansviewplus.main.mine.local

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.main.mine.local.adapter.MultimediaAdapter
import net.jalvinex.wansviewplus.main.mine.local.adapter.MultimediaDecoration
import net.jalvinex.wansviewplus.main.mine.local.entity.ImageInfo
import net.jalvinex.wansviewplus.support.tools.account.AccountManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The local album: the snapshots (or, with isVideo, the recordings) saved in the account's folders
 * of StorageManager, newest first, one section per day. "Edit" lets rows be selected and deleted.
 */
class MultimediaActivity : BaseTittleActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, isVideo: Boolean) {
            context.startActivity(Intent(context, MultimediaActivity::class.java).putExtra("isVideo", isVideo))
        }
    }

    private var isVideo = false
    private var editMode = false
    /**
     * Rebuilt in place by load; delete reads the isCheck flags of its items.
     */
    private val infos = ArrayList<ImageInfo>()
    private lateinit var adapter: MultimediaAdapter
    private lateinit var editBar: View
    private lateinit var emptyText: TextView

    override fun getLayoutId() = R.layout.activity_multimedia

    override fun initView() {
        // Read first, because the title, the adapter and folder all depend on it.
        isVideo = intent.getBooleanExtra("isVideo", false)
        toolbar.setLeftImg(R.mipmap.ic_back)
        toolbar.setTittle(if (isVideo) R.string.album_videos else R.string.album_photos)
        toolbar.setRightText(getString(R.string.album_edit))
        editBar = findViewById(R.id.ll_edit)
        emptyText = findViewById(R.id.tv_empty)
        val list = findViewById<RecyclerView>(R.id.rv_multimedia)
        list.layoutManager = GridLayoutManager(this, 2)
        adapter = MultimediaAdapter(isVideo)
        list.adapter = adapter
        list.addItemDecoration(MultimediaDecoration())
        findViewById<View>(R.id.tv_select_all).setOnClickListener(this)
        findViewById<View>(R.id.tv_delete).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up files added or removed while another screen was on
        // top.
        load()
    }

    private fun folder(): File {
        val account = AccountManager.getInstance().getAccountId()
        // The folder depends on the signed-in account id and on isVideo.
        return File(if (isVideo) MainApplication.storageManager.getVideoDirectory(account) else MainApplication.storageManager.getImageDirectory(account))
    }

    private fun load() {
        // listFiles gives null for a missing or unreadable folder, which orEmpty turns into an
        // empty list; subfolders are left out.
        val files = folder().listFiles { file -> file.isFile }.orEmpty().sortedByDescending { it.lastModified() }
        // Locale.US keeps the day text in ASCII digits whatever the app language, so equal days
        // compare equal.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        infos.clear()
        var section = -1
        files.forEach {
            val headTime = day.format(Date(it.lastModified()))
            // Files come newest first, so one day's files sit next to each other and a new section
            // starts only when the day changes: days A, A, B give sections 0, 0, 1.
            if (infos.isEmpty() || infos.last().headTime != headTime) section++
            infos.add(ImageInfo(headTime, section, it.name, it.lastModified()).apply { imagePath = it.absolutePath })
        }
        adapter.refreshData(infos)
        // The empty text shows only when the folder had no files.
        emptyText.visibility = if (infos.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun setEdit(edit: Boolean) {
        editMode = edit
        // Entering or leaving edit mode always starts with nothing selected.
        adapter.deselectAll()
        adapter.setEditMode(edit)
        adapter.notifyDataSetChanged()
        editBar.visibility = if (edit) View.VISIBLE else View.GONE
        toolbar.setRightText(getString(if (edit) R.string.album_cancel else R.string.album_edit))
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            // The same toolbar button enters and cancels edit mode; setEdit swaps its text.
            R.id.rl_right -> setEdit(!editMode)
            R.id.tv_select_all -> {
                adapter.selectAll()
                adapter.notifyDataSetChanged()
            }
            R.id.tv_delete -> {
                // Deletes each checked file through storageManager, then leaves edit mode and
                // rereads the folder, so the grid shows what is left on disk.
                infos.filter { it.isCheck }.forEach { MainApplication.storageManager.deleteFile(it.imagePath) }
                setEdit(false)
                load()
            }
        }
    }
}
