/*
 * Turns a flat list of ImageInfo entries, grouped by headTime, into the rows of a two-column grid.
 * refreshData puts a pair of title rows before each group, and a placeholder after any group with
 * an odd item count, so every group starts on an even position in the left column.
 * MultimediaHolder draws each row by its viewType. MultimediaDecoration reads position parity,
 * getItemViewType, getHeaderText and findNextSectionTitle to draw the timeline and the sticky date
 * header.
 */
package net.jalvinex.wansviewplus.main.mine.local.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.mine.local.entity.ImageInfo
import net.jalvinex.wansviewplus.support.utils.TimeUtils

class MultimediaAdapter(private val isVideo: Boolean = false) : RecyclerView.Adapter<MultimediaHolder>() {
    private var editMode = false
    /**
     * Rows as shown, including the title and placeholder entries made here; body rows are the very
     * objects passed to refreshData, so isCheck changes are shared with the caller.
     */
    private val imageInfos = ArrayList<ImageInfo>()

    /**
     * Group edges compare the headTime of neighbouring entries; index 0 always opens a group and
     * the last index always closes one.
     */
    fun isFirstOfSection(position: Int, infos: ArrayList<ImageInfo>): Boolean {
        return (position == 0 || infos[position].headTime != infos[position - 1].headTime);
    }

    fun isLastOfSection(position: Int, infos: ArrayList<ImageInfo>): Boolean {
        return position == infos.size - 1 || infos[position].headTime != infos[position + 1].headTime
    }

    /**
     * Scans from the start for the first title row beyond currentPosition + 1, which skips the
     * partner of a title pair starting at currentPosition. Returns -1 when currentPosition is past
     * the end or no such row follows. Example: rows T,T,B,B,T,T with currentPosition 0 give 4.
     */
    fun findNextSectionTitle(currentPosition: Int): Int {
        val size = imageInfos.size
        if (currentPosition < size) {
            for ((index, value) in imageInfos.withIndex()) {
                val itemViewType = value.viewType
                if (itemViewType == R.layout.item_multimedia_title && index > currentPosition + 1) {
                    return index
                }
                if (index + 1 >= size)
                    return -1
            }
        }
        return -1
    }

    /**
     * Strips the dashes from the row's headTime before formatting it; a position outside the list
     * throws.
     */
    fun getHeaderText(position: Int): String? {
        val headTime = imageInfos[position].headTime
        return TimeUtils.formatDisplayDate(headTime.replace("-", ""))
    }

    /**
     * Only body rows are marked, while deselectAll clears every row; neither call notifies the
     * adapter.
     */
    fun selectAll() {
        imageInfos.forEach {
            if (it.viewType == R.layout.item_multimedia_body)
                it.isCheck = true
        }
    }

    fun deselectAll() {
        imageInfos.forEach {
            it.isCheck = false
        }
    }

    fun refreshData(infos: ArrayList<ImageInfo>) {
        imageInfos.clear()
        // The increment comes first and the reset to 0 on a new section value second, so
        // countOfSection is the zero-based index of the item within its section. The count follows
        // section, while first and last follow headTime.
        var oldSection = -1
        var countOfSection = 0
        infos.forEachIndexed { index, imageInfo ->
            countOfSection++
            if (oldSection != imageInfo.section) {
                countOfSection = 0
            }
            oldSection = imageInfo.section
            // A group of one item gets two titles, the body and a placeholder, so the next group
            // still starts in the left column.
            if (isFirstOfSection(index, infos) && isLastOfSection(index, infos)) {
                val imageA = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_title)
                val imageB = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_title)
                imageInfos.add(imageA)
                imageInfos.add(imageB)
                imageInfo.viewType = R.layout.item_multimedia_body
                imageInfos.add(imageInfo)
                val imageC = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_placeholder)
                imageInfos.add(imageC)
            } else if (isFirstOfSection(index, infos)) {
                val image1 = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_title)
                val image2 = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_title)
                imageInfos.add(image1)
                imageInfos.add(image2)
                imageInfo.viewType = R.layout.item_multimedia_body
                imageInfos.add(imageInfo)
            } else if (isLastOfSection(index, infos)) {
                imageInfo.viewType = R.layout.item_multimedia_body
                imageInfos.add(imageInfo)
                // An even zero-based index on the last item means an odd item count, so a
                // placeholder fills the right cell. Example: 3 items give indexes 0,1,2 and rows
                // T,T,B,B,B,P; 2 items give T,T,B,B with no placeholder.
                if (countOfSection % 2 == 0) {
                    val image = ImageInfo(imageInfo.headTime, imageInfo.section, imageInfo.imageName, imageInfo.createTime, R.layout.item_multimedia_placeholder)
                    imageInfos.add(image)
                }
            } else {
                imageInfo.viewType = R.layout.item_multimedia_body
                imageInfos.add(imageInfo)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag, which is read on the next bind; the caller must refresh the list for
     * visible rows to change.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultimediaHolder {
        return MultimediaHolder.create(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        return imageInfos[position].viewType
    }

    override fun getItemCount(): Int {
        return imageInfos.size
    }

    // 重写create与bind
    override fun onBindViewHolder(holder: MultimediaHolder, position: Int) {
        // The whole list is passed so the holder can gather every body row of the clicked section
        // for the pager.
        holder.bind(position, imageInfos, editMode, isVideo)
    }
}
