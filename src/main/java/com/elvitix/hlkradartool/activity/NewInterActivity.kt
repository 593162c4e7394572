/*
 * Tints three images between two red shades as three seek bars move. Each bar's listener passes
 * its progress to one shared method, which interpolates a colour from two AARRGGBB hex strings and
 * applies it as a tint to a mutable wrapper of that bar's drawable. The three source drawables and
 * views are fetched in onCreate before the listeners are attached, so every callback finds them
 * initialised.
 */
package com.elvitix.hlkradartool.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.elvitix.hlkradartool.R

class NewInterActivity : BaseActivity() {
    private lateinit var img1: ImageView
    private lateinit var img2: ImageView
    private lateinit var img3: ImageView
    /**
     * The untinted source drawables are held here so that each progress change tints a fresh
     * wrapper of the same source.
     */
    private lateinit var drawableImg1: Drawable
    private lateinit var drawableImg2: Drawable
    private lateinit var drawableImg3: Drawable
    private lateinit var seekBar1: SeekBar
    private lateinit var seekBar2: SeekBar
    private lateinit var seekBar3: SeekBar
    private val TAG = "NewInterActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_inter)
        img1 = findViewById(R.id.img1)
        img2 = findViewById(R.id.img2)
        img3 = findViewById(R.id.img3)
        seekBar1 = findViewById(R.id.seekBar1)
        seekBar2 = findViewById(R.id.seekBar2)
        seekBar3 = findViewById(R.id.seekBar3)
        // The `!!` makes onCreate throw if any of these resources cannot be loaded.
        drawableImg1 = ContextCompat.getDrawable(mContext, R.drawable.img1)!!
        drawableImg2 = ContextCompat.getDrawable(mContext, R.drawable.img2)!!
        drawableImg3 = ContextCompat.getDrawable(mContext, R.drawable.img3)!!

        // 3. 拖动条监听器，实时变色
        seekBar1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                // The bar's own progress is the interpolation factor. For example, 0 gives
                // #FF110000 and 100 gives #FFFF0000.
                updateTintColorByDrawable(img1, "FF110000","FFFF0000",drawableImg1, seek!!.progress)
            }
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })

        // 3. 拖动条监听器，实时变色
        seekBar2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                updateTintColorByDrawable(img2, "FF110000","FFFF0000",drawableImg2, seek!!.progress)
            }
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })

        // 3. 拖动条监听器，实时变色
        seekBar3.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                updateTintColorByDrawable(img3, "FF110000","FFFF0000",drawableImg3, seek!!.progress)
            }
            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })

        Color.argb(0, 0, 0, 0)
    }

    /**
     * The colour strings must be eight hex digits with no leading '#'. The '#' is added here so
     * that Color.parseColor accepts the result.
     */
    private fun updateTintColorByDrawable(img: ImageView, strStartColor: String,strEndColor: String, drawable: Drawable?, iValue :Int,) {
        var strColor = "#"+getColorHex(strStartColor,strEndColor,iValue)
        // mutate() gives this wrapper its own state, so the tint does not spread to other
        // drawables sharing the same resource.
        val wrappedDrawable = DrawableCompat.wrap(drawable!!).mutate()
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(strColor))
        img.setImageDrawable(wrappedDrawable)
    }

    /**
     * Each RGB channel moves linearly from start to end as iValue/100.0. The step is truncated
     * toward zero. With the reds 0x11=17 and 0xFF=255 at iValue 50, the step is 238*0.5=119, so
     * vR=136=0x88 and the result is FF880000.
     */
    private fun getColorHex(strStartColor: String,strEndColor: String,iValue :Int):String{
        var alpha1 = strStartColor.substring(0,2).toInt(16)
        var red1 = strStartColor.substring(2,4).toInt(16)
        var green1 = strStartColor.substring(4,6).toInt(16)
        var blue1 = strStartColor.substring(6,8).toInt(16)
        var alpha2 = strEndColor.substring(0,2).toInt(16)
        var red2 = strEndColor.substring(2,4).toInt(16)
        var green2 = strEndColor.substring(4,6).toInt(16)
        var blue2 = strEndColor.substring(6,8).toInt(16)
        var vR = red1 + ((red2-red1)*(iValue/100.0)).toInt()
        var vG = green1 + ((green2-green1)*(iValue/100.0)).toInt()
        var vB = blue1 + ((blue2-blue1)*(iValue/100.0)).toInt()

        // The output alpha is always FF, so the result is opaque whatever alpha the inputs carry.
        var strResult = "FF"
        // %02X pads each channel to two uppercase hex digits, keeping the string at eight
        // characters for channel values 0–255.
        strResult += String.format("%02X",Math.abs(vR))
        strResult += String.format("%02X",Math.abs(vG))
        strResult += String.format("%02X",Math.abs(vB))
        Log.e(TAG,"getColorHex,计算数值：vR："+vR+"，vG："+vG+"，vB："+vB+"，颜色："+strResult)

        return strResult
    }
}
