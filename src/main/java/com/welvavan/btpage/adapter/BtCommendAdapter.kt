/*
 * Feeds a ViewPager with recommendation cards that appear to loop without end. The item count is
 * reported as Int.MAX_VALUE whenever the list is non-empty, and each pager position is folded back
 * onto the list with a modulo. setRecommendList replaces the held copy and notifies the pager.
 * Because getItemPosition always answers POSITION_NONE, every live page is then destroyed and
 * rebuilt from the new data. instantiateItem inflates a card, binds the cover, logo, texts and a
 * click handler, and returns the view itself as the page key, which isViewFromObject and
 * destroyItem rely on.
 */
package com.welvavan.btpage.adapter

import android.content.Context
import android.graphics.Outline
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.welvavan.ActivityLauncher
import com.welvavan.bbs.R
import com.welvavan.btpage.model.HeadRecommendList
import com.welvavan.data.game.ResourceActivityParameter
import com.welvavan.framework.base.image.Config
import com.welvavan.framework.base.image.PaintView
import com.welvavan.framework.base.utils.DensityUtils
import com.welvavan.statistics.StatisticsManager
import com.welvavan.utils.ImageLoadUtils
import com.skin.theme.ThemeUtils

class BtCommendAdapter(private val context: Context) : PagerAdapter() {

    /**
     * Pixel radius shared by the cover image request and the outline clip, so the loaded bitmap
     * and its clip round the same corners.
     */
    private val cornerRadiusPx: Int = DensityUtils.dipToPx(context, 14)
    private val logoSizePx: Int = DensityUtils.dipToPx(context, 12)
    /**
     * One provider serves every page; it reads each view's current width and height, so a single
     * instance fits cards of any size with a 14 dp rounded rectangle.
     */
    private val outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            if (view != null && outline != null) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx.toFloat())
            }
        }
    }

    private val recommendList = ArrayList<HeadRecommendList>()

    /**
     * Hands back the backing list itself, typed read-only, so it reflects later setRecommendList
     * calls.
     */
    fun getRecommendList(): List<HeadRecommendList> {
        return recommendList
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list do
     * not reach the pager until this is called again.
     */
    fun setRecommendList(list: List<HeadRecommendList>) {
        recommendList.clear()
        recommendList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // 有数据时返回最大值以实现无限轮播
        return if (recommendList.isEmpty()) 0 else Int.MAX_VALUE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_bt_home_page_recommend_card, null)
        container.addView(view)
        val ivCover = view.findViewById<PaintView>(R.id.pv_bt_home_page_header_recommend_cover)
        val appLogoImg = view.findViewById<PaintView>(R.id.pv_bt_home_page_header_recommend_app_logo)
        val appTitleText = view.findViewById<TextView>(R.id.tv_bt_home_page_header_recommend_app_name)
        val welfareDescTxt = view.findViewById<TextView>(R.id.tv_bt_home_page_header_recommend_hint)
        val introText = view.findViewById<TextView>(R.id.tv_bt_home_page_header_recommend_label)
        // This cannot divide by zero only because getCount is 0 for an empty list, so no page is
        // requested; for example, position 7 with 3 entries shows entry 1.
        val index = position % recommendList.size
        val recommendEntity = recommendList[index]

        ImageLoadUtils.loadImage(ivCover, recommendEntity.image, Config.NetFormat.FORMAT_640_360, cornerRadiusPx.toFloat(), R.drawable.bg_def_tencent_recommend_banner, R.drawable.bg_def_tencent_recommend_banner)
        // Clipping to the outline rounds the cover view itself, on top of the corner radius passed
        // to the image loader.
        ivCover.outlineProvider = outlineProvider
        ivCover.clipToOutline = true
        // Placeholder and error drawables follow the day or night mode read at bind time; pages
        // already built keep theirs until they are rebuilt.
        ImageLoadUtils.loadImage(appLogoImg, recommendEntity.appLogo, Config.NetFormat.FORMAT_160, logoSizePx.toFloat(),
                if (ThemeUtils.isDayMode()) R.drawable.place_holder_normal else R.drawable.place_holder_night_normal,
                if (ThemeUtils.isDayMode()) R.drawable.err_holder_normal else R.drawable.err_holder_night_normal)
        appTitleText.text = recommendEntity.appTitle
        appTitleText.paint.run {
            isFakeBoldText = true
        }

        welfareDescTxt.text = recommendEntity.appWelfareDesc

        introText.text = wrapKeyword(recommendEntity.keyword)
        view.setOnClickListener {
            onRecommendClicked(recommendEntity)
        }
        return view
    }

    /**
     * Breaks the keyword into lines of two characters. A newline follows every odd index except
     * the last, so "ABCDE" becomes "AB\nCD\nE" and "ABCD" becomes "AB\nCD" with no trailing break.
     */
    private fun wrapKeyword(keyword: String): String {
        if (keyword.isEmpty()) return keyword
        val lastWordIndex = keyword.length - 1
        val builder = StringBuilder()
        keyword.forEachIndexed { index, c ->
            builder.append(c)
            if (1 == index % 2 && lastWordIndex != index) {
                builder.append("\n")
            }
        }
        return builder.toString()
    }

    /**
     * Opens the resource page for the card's app with this page's statistics tags, then logs an
     * event whose name embeds the app title.
     */
    private fun onRecommendClicked(recommendEntity: HeadRecommendList) {
        ActivityLauncher.startResourceActivity(context, ResourceActivityParameter.ResourceActivityParameterBuilder.create()
                .setGameId(recommendEntity.appId)
                .setTongjiPage("page_bt_main")
                .setDownloadStatisticPage("page_bt_main")
                .setDownloadStatisticFrom("banner推荐")
                .build())
        val entId = "首推图-${recommendEntity.appTitle}"
        StatisticsManager.getInstance().trackEvent(entId)
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * The page object is the view returned by instantiateItem, so removing it undoes the addView
     * done there.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
