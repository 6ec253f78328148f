/*
 * Lets the user pick a quality from up to four fixed options, SD, HD, FHD and 2K, each enabled
 * only when the qualities map holds that name as a key, ignoring case. The map's values are the
 * indices reported back. onCreate wires the options, onStart highlights the one whose index equals
 * selectedQuality, and a click reports the tag and its index before dismissing.
 */
package net.jalvinex.wansviewplus.support.customview.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.utils.DisplayUtils

class QualityDialog @JvmOverloads
constructor(private val context: Context, themeResId: Int = R.style.FullscreenDialog, private val qualities: LinkedHashMap<String, Int>): Dialog(context, themeResId), View.OnClickListener {

    // Read only in onStart, so a change takes effect the next time the dialog starts; while null,
    // every option keeps its layout color.
    var selectedQuality: Int? = null
    var qualityListener: ((key: String, index: Int?) -> Unit)? = null

    private lateinit var textSd: TextView
    private lateinit var textHd: TextView
    private lateinit var textFhd: TextView
    private lateinit var text2k: TextView

    // Scans entries in insertion order and returns the value of the first key equal to the tag
    // ignoring case; a tag that is not a String matches nothing and gives null.
    private fun indexFor(tag: Any?): Int? =
        qualities.entries.firstOrNull { it.key.equals(tag as? String, true) }?.value

    // Walks the view tree depth first. A tagged TextView turns primary when its index equals
    // selectedQuality and gray otherwise, even when its tag maps to no index; untagged views keep
    // their color.
    private fun updateTextColors(view: View?) {
        view?.let {
            if (it is TextView) {
                val tag = it.tag
                if (tag != null) {
                    // Tags are uppercase and the lookup ignores case, so a key in another case
                    // still matches.
                    if (indexFor(tag) == selectedQuality) {
                        it.setTextColor(getContext().resources.getColor(R.color.colorPrimary))
                    } else {
                        it.setTextColor(getContext().resources.getColor(R.color.gray_first))
                    }
                }
            }
            if (it is ViewGroup) {
                for (i in 0 until it.childCount) {
                    updateTextColors(it.getChildAt(i))
                }
            }
        }
    }

    fun showAtEdge(dockLeft: Boolean) {
        show()
        val win = window ?: return
        val windowManager = (context as Activity).windowManager
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(metrics)
        val params: WindowManager.LayoutParams
        if (dockLeft) {
            win.setWindowAnimations(R.style.BottomInOutAnim)
            val width = metrics.widthPixels
            // Counts every map entry, even keys naming no option; three entries with 48dp at 96px
            // give a 288px tall sheet.
            val height = qualities.size * DisplayUtils.dpToPx(getContext(), 48)
            params = win.attributes
            params.width = width
            params.height = height
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            win.attributes = params
        } else {
            win.setWindowAnimations(R.style.RightInOutAnim)
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            params = win.attributes
            // A quarter of the screen width: 1080px gives 270.
            params.width = width / 4
            params.height = height
            params.gravity = Gravity.END
            win.attributes = params
        }
    }


    // Only the four option views get this listener, each tagged with a String, so the cast holds.
    override fun onClick(v: View?) {
        v?.let {
            val tag = it.tag
            // The index is looked up by the uppercase tag, ignoring the case of the map key.
            qualityListener?.invoke(tag as String, indexFor(tag))
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_quality)

        text2k = findViewById(R.id.item_2k)
        textFhd = findViewById(R.id.item_fhd)
        textHd = findViewById(R.id.item_hd)
        textSd = findViewById(R.id.item_sd)

        // Tags are written in uppercase whatever the key's case; keys naming no option are
        // skipped, and case variants of one name set up the same view again.
        for (entry in qualities) {
            if (entry.key.equals("SD", true)) {
                textSd.visibility = View.VISIBLE
                textSd.tag = "SD"
                textSd.setOnClickListener(this)
            } else if (entry.key.equals("HD", true)) {
                textHd.visibility = View.VISIBLE
                textHd.tag = "HD"
                textHd.setOnClickListener(this)
            } else if (entry.key.equals("FHD", true)) {
                textFhd.visibility = View.VISIBLE
                textFhd.tag = "FHD"
                textFhd.setOnClickListener(this)
            } else if (entry.key.equals("2K", true)) {
                text2k.visibility = View.VISIBLE
                text2k.tag = "2K"
                text2k.setOnClickListener(this)
            }
        }

        setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every show, so the highlight follows the value selectedQuality holds at that
        // moment.
        if (selectedQuality != null) {
            updateTextColors(window?.decorView)
        }
    }

    companion object {
    }

}
