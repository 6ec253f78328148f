/*
 * Draws a two-column timeline layout on top of MultimediaAdapter's rows, relying on the adapter's
 * rule that the left column always holds even positions. getItemOffsets gives each column a wide
 * outer gutter and a narrow inner gap. onDraw draws the timeline line beside left-column rows and
 * a dot beside title rows. onDrawOver paints a sticky date header over the top of the list, which
 * the next group's title pushes upward as it scrolls in. One Paint, linePaint, is shared by every
 * shape, so its color is set before each shape is drawn.
 */
package net.jalvinex.wansviewplus.main.mine.local.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.utils.DisplayUtils

class MultimediaDecoration : RecyclerView.ItemDecoration() {
    /**
     * Height of the sticky header band; the dot centre and the text baseline are both placed from
     * it.
     */
    private val headerHeight = DisplayUtils.dpToPx(MainApplication.getInstance(), 48)

    /**
     * space2 is the outer gutter that holds the timeline, and space1 is the inner gap between
     * columns and the gap below each row.
     */
    private val space2 = DisplayUtils.dpToPx(MainApplication.getInstance(), 24)
    private val space1 = DisplayUtils.dpToPx(MainApplication.getInstance(), 8)

    /**
     * Used for lines, dots and the header background alike; each draw step sets its own color
     * first.
     */
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_line)
        style = Paint.Style.FILL
        strokeWidth = (DisplayUtils.dpToPx(MainApplication.getInstance(), 1) / 2f)
    }
    private val strokeWidth = linePaint.strokeWidth
    private val dotRadius = DisplayUtils.dpToPx(MainApplication.getInstance(), 3)
    /**
     * Horizontal distance of the timeline from the left edge of the gutter; it is also the radius
     * of the header's outer circle.
     */
    private val titleOffset = DisplayUtils.dpToPx(MainApplication.getInstance(), 6)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_first)
        style = Paint.Style.FILL
        textSize = DisplayUtils.spToPx(MainApplication.getInstance(), 14f).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Even positions are the left column: 24dp outside, 8dp toward the centre, with the mirror
        // for odd positions. Every row gets 8dp below and nothing above.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.set(space2, 0, space1, space1)
        } else {
            outRect.set(space1, 0, space2, space1)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val itemNum = parent.childCount
        val adaptGrid = parent.adapter as MultimediaAdapter
        for (index in 0 until itemNum) {
            val child = parent.getChildAt(index)
            //子项边框
            val childLayoutPosition = parent.getChildAdapterPosition(child)
            val itemViewType = adaptGrid.getItemViewType(childLayoutPosition)
            // onDrawOver leaves linePaint in a header color, so the line color is restored for
            // every child.
            linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_line)
            // The line is drawn only beside left-column rows, at titleOffset inside the left
            // gutter. It reaches space1 above and below the row so that the segments of stacked
            // rows join into one line.
            if (childLayoutPosition % 2 == 0) {
                canvas.drawLine(
                    (child.left - space2 + titleOffset).toFloat(),
                    (child.top - space1).toFloat(),
                    (child.left - space2 + titleOffset).toFloat(),
                    (child.bottom + space1).toFloat(),
                    linePaint
                )
            }
            // Only the left title of each pair gets a dot, centred on the row's height.
            if (childLayoutPosition % 2 == 0 && itemViewType == R.layout.item_multimedia_title) {
                canvas.drawCircle(
                    (child.left - space2 + titleOffset).toFloat(),
                    child.top + (child.bottom - child.top) / 2f,
                    dotRadius.toFloat(),
                    linePaint
                )
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // The RecyclerView's own top coordinate is used as the upper edge of the header band on
        // the canvas.
        val top = parent.top
        val adaptGrid = parent.adapter as MultimediaAdapter
        val layoutManager = parent.layoutManager as GridLayoutManager
        val position = layoutManager.findFirstVisibleItemPosition()
        // With no visible item there is no header to draw.
        if (position < 0) {
            return
        }
        val holder = parent.findViewHolderForAdapterPosition(position)
        val view = holder?.itemView
        // The header always shows the group of the first visible row; the text is drawn at that
        // row's left edge, and only when its view exists and the text is not empty.
        val headText = adaptGrid.getHeaderText(position)

        // 使用对文字垂直居中的方式，这里的文字基线等相关依赖headerHeight
        val fontMetrics = textPaint.fontMetrics
        // The next group's title decides whether the header sits fixed or is pushed up; when that
        // title has no laid-out view, nothing is drawn over the list.
        val itemPosition = adaptGrid.findNextSectionTitle(position)
        if (itemPosition > -1) {
            val view2 = parent.findViewHolderForAdapterPosition(itemPosition)?.itemView
            if (view2 != null) {
                // The next title has entered the header band, so the header is drawn as a band of
                // headerHeight ending at that title's top and slides up with it.
                if (view2.top <= top + headerHeight) {
                    val drawTop = top.toFloat()
                    val drawBottom = view2.top.toFloat()
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.white)
                    canvas.drawRect(
                        parent.paddingStart.toFloat(),
                        drawTop,
                        (parent.width - parent.paddingEnd).toFloat(),
                        drawBottom,
                        linePaint
                    )
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_line)
                    canvas.drawLine(
                        parent.paddingStart.toFloat() + titleOffset,
                        drawTop,
                        parent.paddingStart.toFloat() + titleOffset,
                        drawBottom,
                        linePaint
                    )//左线
                    linePaint.color =
                        ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary_transparent)
                    // The centre works out to drawBottom - headerHeight / 2, the middle of a band
                    // ending at drawBottom. Example: with headerHeight 144px and drawBottom 100,
                    // the centre is at 28.
                    canvas.drawCircle(
                        parent.paddingStart.toFloat() + titleOffset,
                        drawBottom / 2f - (headerHeight - drawBottom) / 2f,
                        titleOffset.toFloat(),
                        linePaint
                    )//左圆外层
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary)
                    canvas.drawCircle(
                        parent.paddingStart.toFloat() + titleOffset,
                        drawBottom / 2f - (headerHeight - drawBottom) / 2f,
                        dotRadius.toFloat(),
                        linePaint
                    )//左圆内层
                    if (!headText.isNullOrEmpty()&&view != null) {
                        // Baseline that centres the text within the shifted band: band middle,
                        // minus half the text height (descent - ascent), minus ascent to move from
                        // the text top to the baseline.
                        canvas.drawText(
                            headText,
                            view.left.toFloat(),
                            drawBottom - headerHeight + headerHeight / 2 - (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.ascent,
                            textPaint
                        )
                    }
                } else {
                    // The next title is still below the band, so the full header is drawn fixed at
                    // the top.
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.white)
                    canvas.drawRect(
                        parent.paddingStart.toFloat(),
                        top.toFloat(),
                        (parent.width - parent.paddingEnd).toFloat(),
                        (top + headerHeight).toFloat(),
                        linePaint
                    )
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_line)
                    canvas.drawLine(
                        parent.paddingStart.toFloat() + titleOffset,
                        top.toFloat(),
                        parent.paddingStart.toFloat() + titleOffset,
                        (top + headerHeight).toFloat(),
                        linePaint
                    )//左线
                    linePaint.color =
                        ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary_transparent)
                    canvas.drawCircle(
                        parent.paddingStart.toFloat() + titleOffset,
                        top.toFloat() + headerHeight / 2,
                        titleOffset.toFloat(),
                        linePaint
                    )//左圆外层
                    linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary)
                    canvas.drawCircle(
                        parent.paddingStart.toFloat() + titleOffset,
                        top.toFloat() + headerHeight / 2,
                        dotRadius.toFloat(),
                        linePaint
                    )//左圆内层
                    if (!headText.isNullOrEmpty()&&view != null) {
                        canvas.drawText(
                            headText,
                            view.left.toFloat(),
                            top.toFloat() + headerHeight / 2 - (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.ascent,
                            textPaint
                        )
                    }
                }
            }
        } else {
            // No later title exists, so the header stays fixed at the top.
            linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.white)
            canvas.drawRect(
                parent.paddingStart.toFloat(),
                top.toFloat(),
                (parent.width - parent.paddingEnd).toFloat(),
                (top + headerHeight).toFloat(),
                linePaint
            )
            linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.gray_line)
            canvas.drawLine(
                parent.paddingStart.toFloat() + titleOffset,
                top.toFloat(),
                parent.paddingStart.toFloat() + titleOffset,
                (top + headerHeight).toFloat(),
                linePaint
            )//左线
            linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary_transparent)
            canvas.drawCircle(
                parent.paddingStart.toFloat() + titleOffset,
                top.toFloat() + headerHeight / 2,
                titleOffset.toFloat(),
                linePaint
            )//左圆外层
            linePaint.color = ContextCompat.getColor(MainApplication.getInstance(), R.color.colorPrimary)
            canvas.drawCircle(
                parent.paddingStart.toFloat() + titleOffset,
                top.toFloat() + headerHeight / 2,
                dotRadius.toFloat(),
                linePaint
            )//左圆内层
            if (!headText.isNullOrEmpty()&&view != null) {
                canvas.drawText(
                    headText,
                    view.left.toFloat(),
                    top.toFloat() + headerHeight / 2 - (fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.ascent,
                    textPaint
                )
            }
        }
    }
}
