/*
 * Draws a pill-shaped download button whose text, color and clickability follow the download
 * lifecycle. The background is a GradientDrawable wrapped in a RippleDrawable. applyBackground
 * pushes the current color and radius into the gradient and reinstalls the ripple, and every color
 * or radius setter goes through it. Each state setter funnels into setButtonState, which maps
 * Yellow to one color and any other value to green. initColorState carries the color chosen by
 * setUpdateState or resetToDownload into the in-progress states such as waiting, percent, resume
 * and unzip.
 */
package com.welvavan.btpage.component

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.View
import com.welvavan.bbs.R
import com.welvavan.framework.base.exception.DownloadStatusHelper
import com.welvavan.framework.base.utils.DensityUtils
import com.welvavan.resource.ResourceState
import com.welvavan.widget.Constants

/**
 * 圆角绿色下载按钮
 */
class PercentDownloadButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    /**
     * Default size in pixels, used both as the minimum size and as the preferred size in
     * onMeasure.
     */
    private val defaultW = DensityUtils.dpToPx(62)
    private val defaultH = DensityUtils.dpToPx(31)
    private var buttonColor = Color.parseColor("#00C383")
    private var buttonCornerRadius = DensityUtils.dpToPx(66).toFloat()
    /**
     * Built during field initialization with the default radius; init then overrides radius and
     * color from attributes, and applyBackground copies them into this drawable.
     */
    private val buttonBackground: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = buttonCornerRadius
    }
    /**
     * Sticky color for the progress states, changed only by setUpdateState and resetToDownload.
     * Install, open and download change the color shown but leave this value alone.
     */
    private var initColorState: Constants.BtnColor = Constants.BtnColor.Green
    private val ripple: RippleDrawable = RippleDrawable(ColorStateList.valueOf(Color.parseColor("#40FFFFFF")), buttonBackground,
        null)

    /**
     * Styled attributes are read before applyBackground so that the first background uses the XML
     * color and radius; the first state setter later replaces that color.
     */
    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PercentDownloadButton, defStyleAttr, 0)
        buttonColor = a.getColor(R.styleable.PercentDownloadButton_buttonColor, buttonColor)
        buttonCornerRadius = a.getDimension(R.styleable.PercentDownloadButton_cornerRadius, buttonCornerRadius)
        a.recycle()

        minWidth = defaultW
        minimumWidth = defaultW

        minHeight = defaultH
        minimumHeight = defaultH

        applyBackground()
    }

    /**
     * The local color shadows the field and is stored through setButtonColor. Passing enable false
     * turns off isClickable, so the waiting and unzipping states ignore taps.
     */
    private fun setButtonState(text: String, btnColor: Constants.BtnColor, enable: Boolean) {
        var buttonColor = Color.parseColor("#00C383")
        if (btnColor == Constants.BtnColor.Yellow) {
            buttonColor = Color.parseColor("#EFBC0A")
        }
        this.text = text
        isClickable = enable
        setButtonColor(buttonColor)
    }

    /**
     * Must run after any change to buttonColor or buttonCornerRadius, since the gradient keeps its
     * own copies of both.
     */
    private fun applyBackground() {
        buttonBackground.cornerRadius = buttonCornerRadius
        buttonBackground.setColor(buttonColor)
        background = ripple
    }

    fun setInstallState() {
        val btntext = resources.getString(R.string.install)
        setButtonState(btntext, Constants.BtnColor.Yellow, true)
    }

    fun setOpenState() {
        val btntext = resources.getString(R.string.open)
        setButtonState(btntext, Constants.BtnColor.Green, true)
    }

    fun setUpdateState() {
        initColorState = Constants.BtnColor.Yellow
        val btntext = resources.getString(R.string.update)
        setButtonState(btntext, initColorState, true)
    }

    fun setButtonColor(color: Int) {
        buttonColor = color
        applyBackground()
    }

    fun setCornerRadiusDp(radiusDp: Int) {
        buttonCornerRadius = DensityUtils.dpToPx(radiusDp).toFloat()
        applyBackground()
    }

    fun setWaitingState() {
        val btntext = resources.getString(R.string.waiting)
        setButtonState(btntext, initColorState, false)
    }

    /**
     * Error and fail codes show retry, paused shows resume, and every other code also falls back
     * to retry; all three leave the button clickable.
     */
    fun setTaskState(state: ResourceState) {
        if (DownloadStatusHelper.isErrorState(state.getStatusCode()) || DownloadStatusHelper.isFailState(state.getStatusCode())) {
            val btntext = resources.getString(R.string.retry)
            setButtonState(btntext, initColorState, true)
        }
        else if (DownloadStatusHelper.isPausedState(state.getStatusCode())) {
            val btntext = resources.getString(R.string.resume)
            setButtonState(btntext, initColorState, true)
        } else {
            val btntext = resources.getString(R.string.retry)
            setButtonState(btntext, initColorState, true)
        }
    }

    fun setDownloadState() {
        val btntext = resources.getString(R.string.download)
        setButtonState(btntext, Constants.BtnColor.Green, true)
    }

    fun resetToDownload() {
        initColorState = Constants.BtnColor.Green
        val btntext = resources.getString(R.string.download)
        setButtonState(btntext, initColorState, true)
    }


    fun setResumeState() {
        val btntext = resources.getString(R.string.resume)
        setButtonState(btntext, initColorState, true)
    }

    /**
     * The percent string is shown as given, keeps the button clickable and uses the sticky color.
     */
    fun setPercentText(percent: String) {
        setButtonState(percent, initColorState, true)
    }


    fun setUnzipState() {
        setButtonState(resources.getString(R.string.unzip), initColorState, true)
    }

    fun setUnzippingState() {
        setButtonState(resources.getString(R.string.download_unzipping_2), initColorState, false)
    }

    /**
     * super.onMeasure is not called, so the text length does not affect the size. An exact spec
     * wins, and an unspecified spec gives the 62x31 dp default. An at-most spec caps that default,
     * so a 40 dp width limit gives 40 dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            View.resolveSize(defaultW, widthMeasureSpec),
            View.resolveSize(defaultH, heightMeasureSpec)
        )
    }
}
