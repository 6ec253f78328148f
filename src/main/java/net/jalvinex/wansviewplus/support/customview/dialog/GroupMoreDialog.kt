/*
 * Shows an edit/delete menu as a dialog docked along the bottom or at the end edge of the screen.
 * The caller sets itemListener and calls showAtEdge, whose show() runs onCreate to inflate and tag
 * both options before the window is sized. A click hands the tag and the map's value for it to the
 * listener, then dismisses.
 */
package net.jalvinex.wansviewplus.support.customview.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.utils.DisplayUtils

class GroupMoreDialog @JvmOverloads
constructor(private val context: Context, themeResId: Int = R.style.FullscreenDialog, private val item: LinkedHashMap<String, Int>): Dialog(context, themeResId), View.OnClickListener {

    // Receives the clicked tag and the item value stored under it, which is null when the map has
    // no key exactly equal to the tag.
    var itemListener: ((key: String, index: Int?) -> Unit)? = null

    private lateinit var textEdit: TextView
    private lateinit var textDelete: TextView

    // The context must be an Activity. With true the window spans the full width at the bottom,
    // two 56dp rows high; otherwise it is a third of the screen wide (1080px gives 360) and full
    // height at the end edge.
    fun showAtEdge(dockLeft: Boolean) {
        // Runs first so the window is created before its animation and size are set.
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
            val height = DisplayUtils.dpToPx(getContext(), 56) * 2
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
            params.width = width / 3
            params.height = height
            params.gravity = Gravity.END
            win.attributes = params
        }
    }


    override fun onClick(v: View?) {
        v?.let {
            val tag = it.tag
            itemListener?.invoke(tag as String, item[tag])
            dismiss()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_group_more)

        textEdit = findViewById(R.id.item_edit)
        textEdit.tag = "edit"
        textDelete = findViewById(R.id.item_delete)
        textDelete.tag = "delete"

        textEdit.setOnClickListener(this)
        textDelete.setOnClickListener(this)

        setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {
    }

}
