/*
 * Shows a list of saved snapshots as full-screen pages that can be swiped. The companion holds
 * pieces that VideoPagerActivity reuses. launch and startPager put the infos and start index in
 * the intent and open the screen with a scale-up from the tapped view. pageInfos reads the list
 * back, and showPages wires a ViewPager2 to an adapter, jumps to the index and retitles on each
 * page change. This activity's own adapter shows each file in an ImageView through ImageLoader.
 */
package net.jalvinex.wansviewplus.main.mine.local.image.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.main.mine.local.entity.ImageInfo
import net.jalvinex.wansviewplus.support.utils.ImageLoader

/** A day's snapshots in a pager, opened at the tapped one; the title names the file shown. */
class ImagePagerActivity : BaseTittleActivity() {
    companion object {
        fun launch(context: Context, infos: ArrayList<ImageInfo>, index: Int, from: View) {
            // The list is copied into a new ArrayList so the Serializable extra holds a plain list
            // of ImageInfo, which pageInfos casts back.
            val intent = Intent(context, ImagePagerActivity::class.java).putExtra("infos", ArrayList(infos)).putExtra("index", index)
            startPager(context, intent, from)
        }

        /** Opens a pager growing out of the tapped view. */
        fun startPager(context: Context, intent: Intent, from: View) {
            // The animation grows from the tapped view's own bounds, from its top-left corner to
            // its full width and height.
            val options = ActivityOptionsCompat.makeScaleUpAnimation(from, 0, 0, from.width, from.height)
            // Android throws when an activity is started from a context that is not an Activity
            // without a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, options.toBundle())
        }

        @Suppress("UNCHECKED_CAST")
        fun BaseTittleActivity.pageInfos() = intent.getSerializableExtra("infos") as ArrayList<ImageInfo>

        /** Shows infos in the pager of the screen's layout from the "index" extra, titled by file name. */
        fun <H : RecyclerView.ViewHolder> BaseTittleActivity.showPages(infos: List<ImageInfo>, adapter: RecyclerView.Adapter<H>) {
            toolbar.setLeftImg(R.mipmap.ic_back)
            val pager = findViewById<ViewPager2>(R.id.vp_pager)
            pager.adapter = adapter
            // Registered before setCurrentItem, so the jump to the tapped page also sets that
            // page's file name as the title.
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    toolbar.setTittle(infos[position].imageName)
                }
            })
            // Without smooth scrolling, the pager opens straight at the tapped page rather than
            // scrolling through the ones before it.
            pager.setCurrentItem(intent.getIntExtra("index", 0), false)
        }
    }

    /**
     * Lazy, so the extra is read on first use in initView.
     */
    private val infos by lazy { pageInfos() }

    override fun getLayoutId() = R.layout.activity_multimedia_pager

    override fun initView() {
        showPages(infos, object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = ImageView(parent.context)
                // ViewPager2 requires every page to fill it with match_parent and throws
                // otherwise.
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The file path is passed as the url argument; the target is the ImageView made
                // above.
                ImageLoader.getInstance().loadContextUrl(this@ImagePagerActivity, infos[position].imagePath, holder.itemView as ImageView)
            }

            override fun getItemCount() = infos.size
        })
    }
}
