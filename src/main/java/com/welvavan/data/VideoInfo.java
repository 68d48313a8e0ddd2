package com.welvavan.data;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.utils.StringUtils;

/**
 * The video of a post, kept as JSON in the post's voice field: file ids of the video, its
 * preview image and its chosen cover, their urls once uploaded, length, size and frame size.
 */
public class VideoInfo {
    public String imgfid;
    public String videofid;
    public long length;
    public int width;
    public int height;
    public long videoSize;
    public String imgCoverFid;
    public String imgurl;
    public String videourl;
    public String imgCoverUrl;

    public VideoInfo(String imgfid, String videofid, long length) {
        this.imgfid = imgfid;
        this.videofid = videofid;
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    /**
     * The video described by a post's voice text, or null when the text is empty or no video
     * JSON.
     */
    public static VideoInfo convertFromString(String voice) {
        if (StringUtils.isEmpty(voice)) {
            return null;
        }
        try {
            return JsonUtils.fromJson(voice, VideoInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
