/*
 * Draws its text as a single column of upright characters, one per row, from the top padding
 * downward and centred across the view width. Setting the text, colour or size updates the shared
 * Paint and requests a redraw. The measured size is the widest character in width and one row
 * height per character in height, plus padding.
 */
package com.elvitix.hlkradartool.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.elvitix.hlkradartool.R

class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 定义属性字段
    var text: String = ""
        set(value) {
            field = value
            invalidate() // 触发重绘
        }

    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            paint.color = value // 更新绘图颜色
            invalidate()
        }

    var textSize: Float = 16f
        set(value) {
            field = value
            paint.textSize = spToPx(value) // 更新绘图字号
            invalidate()
        }

    // 绘图对象
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        // These read the default black and 16 declared above, because those properties are
        // initialized before this Paint; the init block below must follow it since the setters
        // write to paint.
        textSize = spToPx(textSize)
        textAlign = Paint.Align.CENTER
    }

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView)
            this.text = typedArray.getString(R.styleable.VerticalTextView_text) ?: ""
            this.textColor = typedArray.getColor(R.styleable.VerticalTextView_textColor, Color.BLACK)
            // getDimension already returns pixels, while the setter treats the value as sp, so
            // the value is converted back to sp here.
            this.textSize = typedArray.getDimension(R.styleable.VerticalTextView_textSize, spToPx(16f)) / resources.displayMetrics.scaledDensity
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 计算竖排文字的最大宽度和总高度
        var maxWidth = 0f
        text.forEach {
            val charWidth = paint.measureText(it.toString())
            if (charWidth > maxWidth) {
                maxWidth = charWidth
            }
        }
        // Each row is one full font height, bottom minus top; for example, four characters with a
        // row height of 20 px need 80 px before padding.
        val textHeight = paint.fontMetrics.run { bottom - top } * text.length

        // 设置测量尺寸
        setMeasuredDimension(
            resolveSize(maxWidth.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(textHeight.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isEmpty()) return

        val x = width / 2f // 水平居中
        var y = paddingTop.toFloat() // 起始Y坐标（从顶部开始）
        val charHeight = paint.fontMetrics.run { bottom - top }

        // 字符保持直立，逐行向下排列

        // 逐个字符绘制
        text.forEach {
            // 计算字符的绘制位置（垂直居中）
            val charY = y - paint.fontMetrics.top
            // fontMetrics.top is negative, so subtracting it puts the baseline below the row's
            // top; with top -15 and y 10 the character is drawn at 25.
            canvas.drawText(it.toString(), x, charY, paint)
            y += charHeight
        }
    }

    // 将SP转换为像素值
    private fun spToPx(sp: Float): Float {
        // For example, 16 sp at a scaled density of 2 gives 32 px.
        return sp * resources.displayMetrics.scaledDensity
    }
}
