/*
 * Builds Android drawables, mostly GradientDrawable rounded rectangles with a fill, a stroke or
 * both, and maps tag and category names to colours resolved through a Context. Many public methods
 * only forward to a few builders. createStrokedRoundRect, createSolidRoundRect and
 * getCategoryBackground convert their sizes with DensityUtils.dipToPx, while
 * createStrokeRoundRectPx, createTransparentStrokeDrawable, createRoundDrawable and
 * createCornerRadiiDrawable use pixel values as given. Other helpers set a view background while
 * keeping its padding on pre-Lollipop devices, render a drawable into a Bitmap, rebuild a progress
 * bar's layers in new colours, and find an image's file in the image pipeline's main disk cache.
 * Both static maps are filled once, when the class loads, and every caller shares them.
 */
package com.welvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.View;

import com.welvavan.res.R;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.core.ImagePipeline;
import com.welvavan.image.pipeline.core.ImagePipelineFactory;
import com.welvavan.image.pipeline.request.ImageRequest;

import java.io.File;
import java.util.HashMap;

public class DrawableUtils {

    /**
     * Maps a tag name to a colour resource id for getTagColor. A name that is not present falls
     * back to tag_blue. The map is public and mutable, so an entry added anywhere changes every
     * later lookup.
     */
    public static final HashMap<String, Integer> tagColorMap = new HashMap<>();

    static {
        tagColorMap.put("分类", R.color.tag_green);
        tagColorMap.put("大型", R.color.tag_blue);
        tagColorMap.put("热门", R.color.tag_yellow);
        tagColorMap.put("独家", R.color.tag_violet);
        tagColorMap.put("破解", R.color.tag_orange);
        tagColorMap.put("汉化", R.color.tag_purple);
        // Two tag names share tag_violet2, so those tags cannot be told apart by colour.
        tagColorMap.put("谷歌", R.color.tag_violet2);
        tagColorMap.put("联网", R.color.tag_violet2);
        tagColorMap.put("去广版", R.color.tag_red);
    }

    /**
     * Maps a category name to a colour resource id for getCategoryColor. A name that is not
     * present falls back to text_color_tertiary_new. Several categories share a resource, for
     * example tag_red and tag_yellow.
     */
    public static final HashMap<String, Integer> categoryColorMap;

    static {
        categoryColorMap = new HashMap<>();
        categoryColorMap.put("实用工具", R.color.tag_red);
        categoryColorMap.put("策略塔防", R.color.tag_brown);
        categoryColorMap.put("动作射击", R.color.tag_red);
        categoryColorMap.put("飞行空战", R.color.tag_blue);
        categoryColorMap.put("格斗快打", R.color.tag_yellow);
        categoryColorMap.put("角色扮演", R.color.tag_violet2);
        categoryColorMap.put("酷跑闯关", R.color.tag_yellow);
        categoryColorMap.put("恋爱养成", R.color.tag_orange);
        categoryColorMap.put("模拟经营", R.color.tag_grey);
        categoryColorMap.put("赛车竞速", R.color.tag_red);
        categoryColorMap.put("探秘解谜", R.color.tag_black);
        categoryColorMap.put("体育竞技", R.color.tag_yellow);
        categoryColorMap.put("消除游戏", R.color.tag_violet2);
        categoryColorMap.put("休闲益智", R.color.tag_blue);
        categoryColorMap.put("FC游戏", R.color.tag_blue);
        categoryColorMap.put("GBA游戏", R.color.tag_violet);
        categoryColorMap.put("GBC游戏", R.color.tag_green);
        categoryColorMap.put("MD游戏", R.color.tag_yellow);
        categoryColorMap.put("N64游戏", R.color.tag_blue);
        categoryColorMap.put("NDS游戏", R.color.tag_violet2);
        categoryColorMap.put("PSP游戏", R.color.tag_purple);
        categoryColorMap.put("SFC游戏", R.color.tag_red);
        categoryColorMap.put("MAME", R.color.tag_purple);
        categoryColorMap.put("小工具", R.color.tag_tool);
        categoryColorMap.put("黑科技", R.color.tag_tech);
        categoryColorMap.put("小日常", R.color.tag_daily);
    }

    /**
     * Returns a resolved ARGB colour, not a resource id. HashMap.get accepts null, so a null or
     * unknown tag takes the tag_blue branch instead of throwing.
     */
    public static int getTagColor(String tag, Context context) {
        Integer res = tagColorMap.get(tag);
        if (res != null) {
            return context.getResources().getColor(res);
        }
        return context.getResources().getColor(R.color.tag_blue);
    }

    /**
     * DrawableCompat.wrap makes the drawable accept a tint on older platforms. mutate() gives it
     * its own state, so the tint does not spread to other drawables loaded from the same resource.
     * The result can be a different object from originDrawable, so callers must use the returned
     * drawable.
     */
    public static Drawable tintDrawable(@NonNull Drawable originDrawable, int color) {
        Drawable tintDrawable = DrawableCompat.wrap(originDrawable).mutate();
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * A fill colour of 0 is fully transparent ARGB, so only the 1dp outline in the tag's colour
     * shows, with 4dp corners.
     */
    public static Drawable createTagDrawable(Context context,String tag){
        int color = getTagColor(tag, context);
        return createStrokedRoundRect(context, color, 0, 4);
    }

    /**
     * Same transparent-centred outline as createTagDrawable, but the caller gives the colour
     * directly.
     */
    public static Drawable createOutlineDrawable(Context context, int color) {
        return createStrokedRoundRect(context, color, 0, 4);
    }

    /**
     * Builds one GradientDrawable with colorPressed as its fill, a 1dp stroke in color and 4dp
     * corners.
     */
    public static Drawable createPressedOutlineDrawable(Context context, int color, int colorPressed){
        return createStrokedRoundRect(context, color, colorPressed, 4);
    }

    /**
     * Unknown or null categories resolve to text_color_tertiary_new rather than a tag colour.
     */
    @ColorInt
    public static int getCategoryColor(String cate, Context context) {
        Integer res = categoryColorMap.get(cate);
        if (res != null) {
            return context.getResources().getColor(res);
        }
        return context.getResources().getColor(R.color.text_color_tertiary_new);
    }

    /**
     * getCategoryTextColor and getTextColor both return the outline colour itself, so text and
     * border in a category badge match.
     */
    public static int getCategoryTextColor(String cate, Context context) {
        return getCategoryColor(cate, context);
    }

    public static int getTextColor(String cate, Context context) {
        return getCategoryColor(cate, context);
    }

    public static int getTagTextColor(String tag, Context context) {
        return getTagColor(tag, context);
    }

    public static Drawable getTagBackground(Context context, String tag) {
        return createTagDrawable(context, tag);
    }

    public static Drawable createTagBackground(Context context, int color) {
        return createOutlineDrawable(context, color);
    }

    /**
     * An outline in the category's colour; stroke width and radius in dp.
     */
    public static Drawable getCategoryBackground(String cate, Context context, int strokeDp, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DensityUtils.dipToPx(context, strokeDp), getCategoryColor(cate, context));
        // The transparent fill lets the view's content show through, so only the outline is
        // painted.
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(DensityUtils.dipToPx(context, radiusDp));
        return drawable;
    }

    public static Drawable getBackground(String cate, Context context, int strokeDp, float radiusDp) {
        return getCategoryBackground(cate, context, strokeDp, radiusDp);
    }

    /**
     * The category outline with a 1dp stroke and 4dp corners.
     */
    public static Drawable getDefaultCategoryBackground(String cate, Context context) {
        return getCategoryBackground(cate, context, 1, 4);
    }

    /**
     * A button filled with colorNormal, or colorPressed while pressed, with a 1dp stroke; radiusPx
     * is in pixels.
     */
    public static Drawable createButtonBackground(Context context, int colorNormal, int colorPressed, int colorStroke,
            int radiusPx) {
        // Only the stroke width is converted from dp; radiusPx goes to the shape unchanged.
        int stroke = DensityUtils.dipToPx(context, 1);
        StateListDrawable sd = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match. The pressed entry must come
        // before the empty catch-all entry, or the catch-all would always match and the pressed
        // fill would never appear.
        sd.addState(new int[]{android.R.attr.state_pressed},
                createStrokeRoundRectPx(colorStroke, stroke, colorPressed, radiusPx));
        sd.addState(new int[]{}, createStrokeRoundRectPx(colorStroke, stroke, colorNormal, radiusPx));
        return sd;
    }

    /**
     * @param colorStroke 边框颜色
     * @param colorCenter 中间填充颜色
     * @param radius      圆角半径(dp)
     */
    public static Drawable createStrokedRoundRect(Context context, int colorStroke, int colorCenter,
            int radius) {
        // The stroke width is fixed at 1dp, whatever radius is passed. Both sizes are converted
        // with DensityUtils.dipToPx before they are set.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DensityUtils.dipToPx(context, 1), colorStroke);
        drawable.setColor(colorCenter);
        drawable.setCornerRadius(DensityUtils.dipToPx(context, radius));
        return drawable;
    }

    /**
     * Strictly define radius and stroke width in PIXELS
     *
     * @param strokeColor  color
     * @param strokeWidthPx pixels
     * @param solidColor   color
     * @param radiusPx     pixels
     */
    public static Drawable createStrokeRoundRectPx(int strokeColor, int strokeWidthPx, int solidColor, int radiusPx) {
        // No unit conversion happens here, so the same arguments look smaller on denser screens.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(strokeWidthPx, strokeColor);
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public static Drawable createTransparentStrokeDrawable(int strokeColor, int strokeWidthPx, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(strokeWidthPx, strokeColor);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /**
     * Builds exactly what createStrokedRoundRect builds: a 1dp stroke and a dp radius.
     */
    public static Drawable createStrokedRoundRectDp(Context context, int colorStroke, int colorCenter,
            int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DensityUtils.dipToPx(context, 1), colorStroke);
        drawable.setColor(colorCenter);
        drawable.setCornerRadius(DensityUtils.dipToPx(context, radius));
        return drawable;
    }

    public static Drawable createSolidRoundRect(Context context, int color, int radiusDp) {
        // No stroke is set, so the shape is a plain fill.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtils.dipToPx(context, radiusDp));
        return drawable;
    }

    /**
     * Create drawable with solid color and each corner's radius specified.
     * Note: the "radius" is not in dp.
     * @param color fill color
     * @param radiusPxs corner radius in PIXEL. For example, the first two values respectively represents
     *                  top-left corner radius in horizontal and vertical orientation,
     *                  the following two values respectively represents
     *                  top-right corner radius in horizontal and vertical orientation, so on.
     * @return drawable
     */
    public static Drawable createCornerRadiiDrawable(int color, float [] radiusPxs) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The array goes straight to GradientDrawable and is read in pairs per corner, starting at
        // top-left and going clockwise.
        drawable.setCornerRadii(radiusPxs);
        return drawable;
    }

    /**
     * Fill only; radiusDp is converted to pixels.
     */
    public static Drawable createRoundRectDrawable(Context context, int color, int radiusDp) {
        return createSolidRoundRect(context, color, radiusDp);
    }

    public static Drawable createRoundedDrawable(Context context, int color, int radiusDp) {
        return createSolidRoundRect(context, color, radiusDp);
    }

    /**
     * Fill only; radiusPx is already in pixels.
     */
    public static Drawable createRoundDrawable(Context context, int color, int radiusPx) {
        // The context is not read; radiusPx is used as it is.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public static Drawable createRoundRect(Context context, int color, int radiusPx) {
        return createRoundDrawable(context, color, radiusPx);
    }

    /**
     * Same as createCornerRadiiDrawable: eight radii in pixels, two per corner.
     */
    public static Drawable createRoundDrawable(int color, float[] radiusPxs) {
        return createCornerRadiiDrawable(color, radiusPxs);
    }

    /**
     * Same as createStrokeRoundRectPx; all sizes are pixels.
     */
    public static Drawable createRoundRect(int strokeColor, int strokeWidthPx, int solidColor, int radiusPx) {
        return createStrokeRoundRectPx(strokeColor, strokeWidthPx, solidColor, radiusPx);
    }

    public static Drawable createRoundRectDrawable(int strokeColor, int strokeWidthPx, int solidColor, int radiusPx) {
        return createStrokeRoundRectPx(strokeColor, strokeWidthPx, solidColor, radiusPx);
    }

    public static Drawable createStrokeDrawable(int strokeColor, int strokeWidthPx, int solidColor, int radiusPx) {
        return createStrokeRoundRectPx(strokeColor, strokeWidthPx, solidColor, radiusPx);
    }

    /**
     * Same as createTransparentStrokeDrawable; all sizes are pixels.
     */
    public static Drawable createStrokeDrawable(int strokeColor, int strokeWidthPx, int radiusPx) {
        return createTransparentStrokeDrawable(strokeColor, strokeWidthPx, radiusPx);
    }

    /**
     * createStrokeDrawable (three arguments), createStroke and createStrokeRoundRectDrawable all
     * give a transparent fill with only the stroke visible.
     */
    public static Drawable createStroke(int strokeColor, int strokeWidthPx, int radiusPx) {
        return createTransparentStrokeDrawable(strokeColor, strokeWidthPx, radiusPx);
    }

    public static Drawable createStrokeRoundRectDrawable(int strokeColor, int strokeWidthPx, int radiusPx) {
        return createTransparentStrokeDrawable(strokeColor, strokeWidthPx, radiusPx);
    }

    /**
     * A top-to-bottom gradient through the colors; radiusPx is in pixels.
     */
    public static Drawable createGradientDrawable(int[] colors, int radiusPx) {
        return createGradientDrawable(colors, radiusPx, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    public static Drawable createGradientDrawable(int[] colors, int radiusPx, GradientDrawable.Orientation orientation) {
        // The colours are laid out along the orientation. For example, {red, blue} with TOP_BOTTOM
        // starts red at the top edge and blends to blue at the bottom.
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /**
     * set background of view, keep padding intact after background set.
     */
    public static void setBackgroundKeepPadding(View view, Drawable drawable) {
        // On pre-Lollipop platforms, setting a background can replace the view's padding with the
        // drawable's own padding. The four values must therefore be read before the call and
        // written back after it; reading them afterwards would capture the replaced values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int paddingTop = view.getPaddingTop();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundDrawable(drawable);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            // From Lollipop on, the background is set directly, with no padding save and restore.
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * set background of view, keep padding intact after background set.
     */
    public static void setBackgroundResKeepPadding(View view, int drawableRes) {
        // Same padding save and restore as setBackgroundKeepPadding, but for a resource id, which
        // is inflated by setBackgroundResource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int paddingTop = view.getPaddingTop();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundResource(drawableRes);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            view.setBackgroundResource(drawableRes);
        }
    }

    /**
     * 把Drawable转为Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // intrinsic width and height. A drawable that is not opaque gets ARGB_8888 to keep its
        // alpha. An opaque one gets RGB_565, which has no alpha channel and uses half the memory
        // per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        if (null == bitmap) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // draw() paints only inside the drawable's bounds, so they are set to the bitmap's full
        // size first; with empty bounds nothing would be drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The normal and pressed shapes differ only in fill; both use a 1dp stroke in colorStorke and
     * a dp radius.
     */
    public static StateListDrawable createSelectorDrawable(Context context, int colorNormal, int colorPressed,
            int colorStorke,
            int radius) {
        Drawable drawableNormal = createStrokedRoundRect(context, colorStorke, colorNormal, radius);
        Drawable drawablePressed = createStrokedRoundRect(context, colorStorke, colorPressed, radius);
        StateListDrawable sd = new StateListDrawable();
        // The first matching entry wins, and order decides the result. A pressed, enabled view
        // that is not focused fails this entry, because focused is required, and matches the next
        // one, so it gets the pressed fill. A pressed, enabled and focused view matches this entry
        // and gets the normal fill.
        sd.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawableNormal);
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        sd.addState(new int[]{android.R.attr.state_focused}, drawableNormal);
        sd.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        sd.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        sd.addState(new int[]{}, drawableNormal);
        return sd;
    }

    //进度条
    public static LayerDrawable createProgressDrawable(Context context, LayerDrawable layerDrawable,
            int colorStroke,
            int colorSecondaryProgress, int colorProgress, int radius) {
        // Builds a new array with one slot per layer of the given LayerDrawable and fills each
        // slot by the layer's id.
        Drawable[] outDrawables = new Drawable[layerDrawable.getNumberOfLayers()];
        Drawable drawable;
        ClipDrawable proDrawable,oidDrawable;
        for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
            switch (layerDrawable.getId(i)) {
                case android.R.id.background:
                    // The background layer gets a transparent fill, so only its outline shows
                    // behind the progress.
                    drawable = createStrokedRoundRect(context, colorStroke, Color.parseColor("#00000000"), radius);
                    outDrawables[i] = drawable;
                    break;
                case android.R.id.progress:
                    // The cast requires the existing progress layer to be a ClipDrawable; any
                    // other type throws ClassCastException.
                    oidDrawable = (ClipDrawable) layerDrawable.getDrawable(i);
                    drawable = createStrokedRoundRect(context, colorStroke, colorProgress, radius);
                    // A ClipDrawable with LEFT gravity and HORIZONTAL orientation shows
                    // level/10000 of the width from the left edge. Copying the old level keeps the
                    // current progress; for example, level 5000 shows the left half.
                    proDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                    proDrawable.setLevel(oidDrawable.getLevel());
                    outDrawables[i] = proDrawable;
                    break;
                case android.R.id.secondaryProgress:
                    // The secondary progress layer is not wrapped in a ClipDrawable, so it has no
                    // level and is drawn at full width.
                    drawable = createStrokedRoundRect(context, colorStroke, colorSecondaryProgress, radius);
                    outDrawables[i] = drawable;
                    break;
            }
        }
        if (outDrawables == null || outDrawables.length == 0) {
            return null;
        }
        return new LayerDrawable(outDrawables);
    }

    public static File getCachedImageFile(Uri uri) {
        // Asks the pipeline's cache key factory for the encoded key of a request for this uri, so
        // the key matches the one used when the image was fetched. That key is then looked up in
        // the main file cache.
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey cacheKey = imagePipeline.getCacheKeyFactory().getEncodedCacheKey(imageRequest, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        // Returns null when the image is not in the disk cache. A cached resource is assumed to be
        // a FileBinaryResource so that its backing File can be returned.
        if (resource != null) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    public static File getCachedImageFileFromString(String uriString) {
        Uri uri;
        // An http or https string is used as a uri. Any other string is treated as a local file
        // path and turned into a file uri before the lookup.
        if (UriUtils.isHttpOrHttps(UriUtils.parseUri(uriString))) {
            uri = UriUtils.parseUri(uriString);
        } else {
            uri = UriUtils.fileUri(new File(uriString));
        }
        return getCachedImageFile(uri);
    }

}
