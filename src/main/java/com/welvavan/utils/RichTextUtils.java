/*
 * Splits a post's tagged detail string into a list of typed rich items (text, image, game, gif),
 * and builds on that list to collect image infos or plain text. It also turns an ImageInfo into a
 * PictureUnit and pulls text, pictures and recommendation locations out of already-built
 * RichTextInfo lists. Every parse-based helper calls parseRichText first and then filters its
 * result by item type, so a change to the tag handling there reaches all of them.
 */
package com.welvavan.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvavan.data.topic.ImageInfo;
import com.welvavan.data.topic.RichItem;
import com.welvavan.data.topic.RichTextInfo;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.picture.PictureUnit;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RichTextUtils {

  private static final String TAG = "UtilsRichText";

  private static final String imageCdnBase = "http://cdn.u2.example/";

  /**
   * Item types: 0 text, 1 image, 2 game, 3 gif.
   */
  @NonNull
  public static List<RichItem> parseRichText(String detail) {
    List<RichItem> richList = new ArrayList<>();
    String remain = detail;
    while (StringUtils.isNotEmpty(remain)) {
      RichItem item = null;
      int eIx;
      // Tags are matched only at the very start of the remaining text, and each branch cuts off
      // its closing tag before the loop goes on. For example,
      // "<text>hi</text>x<image>a.jpg,10,20</image>" gives a text item "hi", skips "x" one
      // character at a time, then gives an image item a.jpg with size 10x20.
      if (remain.startsWith("<text>")) {
        eIx = remain.indexOf("</text>");
        if (eIx < 0) {
          // An opening tag with no closing tag ends parsing, and the items found so far are
          // returned.
          return richList;
        }
        item = new RichItem(0);
        String text = remain.substring("<text>".length(), eIx);
        item.setText(text);
        remain = remain.substring(eIx + "</text>".length());
      } else if (remain.startsWith("<image>")) {
        eIx = remain.indexOf("</image>");
        if (eIx < 0) {
          return richList;
        }
        item = new RichItem(1);
        String image = remain.substring("<image>".length(), eIx);
        ImageInfo info = parseImageInfo(image);
        item.setImageInfo(info);
        remain = remain.substring(eIx + "</image>".length());
        // Image bodies that parseImageInfo rejects are consumed but produce no item.
        if (item.getImageInfo() == null)
          item = null;
      } else if (remain.startsWith("<gif>")) {
        eIx = remain.indexOf("</gif>");
        if (eIx < 0) {
          return richList;
        }
        item = new RichItem(3);
        String gifinfo = remain.substring("<gif>".length(), eIx);
        // A gif body must have exactly four comma-separated parts: url, width, height, gif url, as
        // in "a.jpg,10,20,a.gif". Any other count, or a width or height that is not a number,
        // leaves the image info null, so the item is dropped.
        String[] infos = gifinfo.split(",");
        if (infos != null && infos.length == 4) {
          ImageInfo imageInfo = null;
          try {
            imageInfo = new ImageInfo();
            imageInfo.url = infos[0];
            imageInfo.width = Integer.parseInt(infos[1]);
            imageInfo.height = Integer.parseInt(infos[2]);
            imageInfo.gifUrl = infos[3];
          } catch (NumberFormatException ignore) {
            imageInfo = null;
          }
          item.setImageInfo(imageInfo);
        }
        remain = remain.substring(eIx + "</gif>".length());
        if (item.getImageInfo() == null)
          item = null;
      } else if (remain.startsWith("<hlx_game>")) {
        eIx = remain.indexOf("</hlx_game>");
        if (eIx < 0) {
          return richList;
        }
        item = new RichItem(2);
        String gameinfo = remain.substring("<hlx_game>".length(), eIx);
        // The game item is added even when its body is not a number, just without a game id set.
        try {
          int gameId = Integer.parseInt(gameinfo);
          item.setGameId(gameId);
        } catch (NumberFormatException ignore) {
        }
        remain = remain.substring(eIx + "</hlx_game>".length());
      } else {
        // Text outside any known tag is skipped one character per loop pass.
        remain = remain.substring(1);
      }

      if (item != null) {
        richList.add(item);
      }
    }
    return richList;
  }

  public static ArrayList<ImageInfo> getImageInfosFromDetail(String detail) {
    ArrayList<ImageInfo> infos = new ArrayList<>();
    List<RichItem> richList = parseRichText(detail);
    for (RichItem item : richList) {
      // Gif and image items are collected together in document order. The parser drops items whose
      // image info is null, so these entries come from successful parses.
      if (item.getCurrentType() == 3 || item.getCurrentType() == 1) {
        infos.add(item.getImageInfo());
      }
    }
    return infos;
  }

  @NonNull
  public static ArrayList<ImageInfo> getImageInfosFromItems(@NonNull List<RichItem> items) {
    Preconditions.checkNotNull(items);
    ArrayList<ImageInfo> infos = new ArrayList<>();
    for (RichItem item : items) {
      if (item.getCurrentType() == 1 || item.getCurrentType() == 3)
        infos.add(item.getImageInfo());
    }
    return infos;
  }

  public static String extractTextFromDetail(String detail) {
    List<RichItem> richList = parseRichText(detail);
    StringBuilder sb = new StringBuilder();
    for (RichItem item : richList) {
      if (item.getCurrentType() == 0) {
        // Each text piece is followed by a newline, including the last. The result is empty when
        // there are no text items.
        sb.append(item.getText()).append("\n");
      }
    }
    return sb.toString();
  }

  public static ImageInfo parseImageInfo(String imageUrl) {
    try {
      // The string must split into exactly url, width and height. Any other shape returns null. A
      // number that fails to parse, or a null input, is caught, logged, and also returns null.
      String[] imageWithDimen = imageUrl.split(",");
      if (imageWithDimen != null && imageWithDimen.length == 3) {
        ImageInfo info = new ImageInfo();
        info.url = imageWithDimen[0];
        info.width = Integer.parseInt(imageWithDimen[1]);
        info.height = Integer.parseInt(imageWithDimen[2]);
        return info;
      }
    } catch (Exception e) {
      Logger.error(TAG, "parse image err", e);
    }
    return null;
  }

  public static PictureUnit toPictureUnit(ImageInfo info) {
    if (info == null) {
      return null;
    }

    PictureUnit unit = new PictureUnit();
    unit.width = info.width;
    unit.height = info.height;
    unit.gifUrl = info.gifUrl;
    // A non-empty gifUrl is what marks the unit as a gif.
    if (!TextUtils.isEmpty(unit.gifUrl)) {
      unit.setIsGif(true);
    } else {
      unit.setIsGif(false);
    }

    // remote url, otherwise a local path
    if (UriUtils.isHttpOrHttps(UriUtils.parseUri(info.url))) {
      unit.url = info.url;
      // urlToFid
      try {
        URL url = new URL(info.url);
        String path = url.getPath();
        if (path != null && path.length() > 1 && path.startsWith("/")) {
          path = path.substring(1);
        }
        Logger.info(TAG, "fid(%s) url(%s)", path, info.url);
        unit.fid = path;
      } catch (MalformedURLException e) {
        // On a malformed URL the remote url is still set, but the fid stays unset.
        e.printStackTrace();
      }
    } else {
      // Anything that is not http or https is stored as a local file path instead of a url.
      unit.localPath = info.url;
    }

    return unit;
  }

  public
  @NonNull
  static String extractTextContent(List<RichTextInfo> list) {
    String s = "";
    // Returns an empty string, never null, when the list has no elements. Otherwise each text-type
    // entry's content is followed by a newline.
    if (StringUtils.hasElements(list)) {
      StringBuilder sp = new StringBuilder("");
      for (RichTextInfo info : list) {
        if (info.isTextType()) {
          sp.append(info.wordageInfo.content)
              .append("\n");
        }
      }
      s = sp.toString();
    }
    return s;
  }

  public
  @NonNull
  static List<PictureUnit> getPictureUnits(List<RichTextInfo> list) {
    List<PictureUnit> images = new ArrayList<>();
    if (StringUtils.hasElements(list)) {
      for (RichTextInfo info : list) {
        if (info.isImageType()) {
          // The picture units are added as they are, not copies, in list order.
          images.add(info.pictureInfo);
        }
      }
    }
    return images;
  }

  public
  @NonNull
  static List<RichTextInfo.RecommendTopicLocation> getRecommendTopicLocations(List<RichTextInfo> list) {
    List<RichTextInfo.RecommendTopicLocation> locations = new ArrayList<>();
    if (StringUtils.hasElements(list)) {
      for (RichTextInfo info : list) {
        // Only text-type entries carry recommendation lists. Entries with empty lists are skipped,
        // and the remaining lists are appended in list order.
        if (info.isTextType() && StringUtils.hasElements(info.wordageInfo.recommendTopicList)) {
          locations.addAll(info.wordageInfo.recommendTopicList);
        }
      }
    }
    return locations;
  }

  public
  @NonNull
  static List<RichTextInfo.RecommendOthersLocation> getRecommendOthersLocations(List<RichTextInfo> list) {
    List<RichTextInfo.RecommendOthersLocation> remindLocation = new ArrayList<>();
    if (StringUtils.hasElements(list)) {
      for (RichTextInfo info : list) {
        if (info.isTextType() && StringUtils.hasElements(info.wordageInfo.recommendOthersLocationList)) {
          remindLocation.addAll(info.wordageInfo.recommendOthersLocationList);
        }
      }
    }
    return remindLocation;
  }
}
