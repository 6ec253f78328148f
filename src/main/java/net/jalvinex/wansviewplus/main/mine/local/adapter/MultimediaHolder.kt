/*
 * Builds and fills the grid row views for MultimediaAdapter, choosing the layout by viewType. On
 * title rows, bind shows the date only on the left cell of each pair. On body rows it loads the
 * image, shows the selection overlay in edit mode and sets the click action. A click either
 * toggles the row's shared isCheck flag or opens a pager. The pager gets every body row of the
 * clicked section and the clicked row's index within them.
 */
package net.jalvinex.wansviewplus.main.mine.local.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.mine.local.entity.ImageInfo
import net.jalvinex.wansviewplus.main.mine.local.image.ui.ImagePagerActivity
import net.jalvinex.wansviewplus.main.mine.local.video.VideoPagerActivity
import net.jalvinex.wansviewplus.support.utils.ImageLoader
import net.jalvinex.wansviewplus.support.utils.TimeUtils

class MultimediaHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object Factory {
        /**
         * Any viewType other than the three known layouts is inflated as a placeholder.
         */
        fun create(parent: ViewGroup, viewType: Int): MultimediaHolder {
            val view = when (viewType) {
                R.layout.item_multimedia_placeholder -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_multimedia_placeholder, parent, false)
                R.layout.item_multimedia_title -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_multimedia_title, parent, false)
                R.layout.item_multimedia_body -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_multimedia_body, parent, false)
                else -> LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_multimedia_placeholder, parent, false)
            }
            return MultimediaHolder(view)
        }
    }

    /**
     * Each lookup finds only the views its layout contains, so the others are null; the non-null
     * assertions below sit only in the branches whose layout has those views.
     */
    private val titleView = itemView?.findViewById<TextView>(R.id.tv_tittle)
    private val imageView = itemView?.findViewById<ImageView>(R.id.grid_item)
    private val coverView = itemView?.findViewById<View>(R.id.view_cover)
    private val checkBox = itemView?.findViewById<CheckBox>(R.id.checkBox)

    /**
     * Reused by each click on this holder and cleared first, then handed to the pager.
     */
    private val selectedItems = ArrayList<ImageInfo>()

    fun bind(position: Int, mInfos: ArrayList<ImageInfo>, isEdit: Boolean, isVideo: Boolean) {
        val itemInfo = mInfos[position]
        when (itemInfo.viewType) {
            R.layout.item_multimedia_title -> {
                // Title rows come in pairs starting at even positions, so the left one shows the
                // date and the right one is hidden.
                if (position % 2 == 0) {
                    titleView!!.visibility = View.VISIBLE
                    titleView.text = TimeUtils.formatDisplayDate(itemInfo.headTime.replace("-",""));
                } else {
                    titleView!!.visibility = View.GONE
                }
            }
            R.layout.item_multimedia_body -> {
                ImageLoader.getInstance().loadContextUrl(itemView.context, itemInfo.imagePath, imageView)
                if (isEdit) {
                    coverView!!.visibility = View.VISIBLE
                    checkBox!!.visibility = View.VISIBLE
                    // The checkbox mirrors the entry's isCheck, which selectAll and deselectAll
                    // change on the same objects.
                    checkBox.isChecked = itemInfo.isCheck
                } else {
                    coverView!!.visibility = View.GONE
                    checkBox!!.visibility = View.GONE
                    checkBox.isChecked = false
                }
                // The listener captures position and itemInfo from this bind, so a click acts on
                // them until the holder is bound again.
                itemView.setOnClickListener {
                    if (isEdit) {
                        // Toggles the flag on the shared ImageInfo, so the adapter's list sees the
                        // change without a rebind.
                        itemInfo.isCheck = !itemInfo.isCheck
                        checkBox?.isChecked = itemInfo.isCheck
                    } else {
                        val section = itemInfo.section
                        selectedItems.clear()
                        var currentIndex = 0
                        // Collects the body rows of the clicked section in list order, skipping
                        // titles and placeholders.
                        mInfos.forEachIndexed { index, imageInfo ->
                            if (imageInfo.viewType == R.layout.item_multimedia_body && imageInfo.section == section) {
                                if (position == index)
                                    // Records the clicked row's index among the collected rows.
                                    // Example: rows T,T,B,B,B with the click at position 3 give
                                    // currentIndex 1.
                                    currentIndex = selectedItems.size
                                selectedItems.add(imageInfo)
                            }
                        }
                        if (isVideo) {
                            // The clicked view is passed along with the list and starting index.
                            VideoPagerActivity.launch(itemView.context, selectedItems, currentIndex,it)
                        } else {
                            ImagePagerActivity.launch(itemView.context, selectedItems, currentIndex,it)
                        }
                    }
                }
            }
        }
    }
}
