/*
 * Shows a list of saved recordings as swipeable full-screen pages. It reuses ImagePagerActivity's
 * startPager, pageInfos and showPages, so the intent extras, the scale-up opening and the title
 * changes work the same way. Each page is a frame holding a centred VideoView. Binding only sets
 * the video's path, so nothing plays until the page is tapped, and each tap switches between
 * playing and paused.
 */
package net.jalvinex.wansviewplus.main.mine.local.video

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.main.mine.local.entity.ImageInfo
import net.jalvinex.wansviewplus.main.mine.local.image.ui.ImagePagerActivity
import net.jalvinex.wansviewplus.main.mine.local.image.ui.ImagePagerActivity.Companion.showPages
import net.jalvinex.wansviewplus.main.mine.local.image.ui.ImagePagerActivity.Companion.pageInfos

/** A day's recordings in a pager, opened at the tapped one; tapping a page plays or pauses it. */
class VideoPagerActivity : BaseTittleActivity() {
    companion object {
        fun launch(context: Context, infos: ArrayList<ImageInfo>, index: Int, from: View) {
            // Uses the same extras as ImagePagerActivity.launch, since pageInfos and showPages
            // read infos and index.
            val intent = Intent(context, VideoPagerActivity::class.java).putExtra("infos", ArrayList(infos)).putExtra("index", index)
            ImagePagerActivity.startPager(context, intent, from)
        }
    }

    private val infos by lazy { pageInfos() }

    override fun getLayoutId() = R.layout.activity_multimedia_pager

    /**
     * Sets a colour of its own behind the videos in place of the base screen's.
     */
    override fun setBackgroundColor() = getColor(R.color.video_background)

    override fun initView() {
        showPages(infos, object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val page = FrameLayout(parent.context)
                // Pages must fill the ViewPager2, so the frame is match_parent while the video
                // inside keeps its own height.
                page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val video = VideoView(parent.context)
                page.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
                // The listener sits on the whole frame, so a tap anywhere on the page, not only on
                // the video, plays or pauses.
                page.setOnClickListener { if (video.isPlaying) video.pause() else video.start() }
                return object : RecyclerView.ViewHolder(page) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                ((holder.itemView as ViewGroup).getChildAt(0) as VideoView).setVideoPath(infos[position].imagePath)
            }

            override fun getItemCount() = infos.size
        })
    }
}
