/*
 * Recognises and decodes theme images, which are files that start with an ASCII magic header
 * followed by image bytes masked one by one with XOR. The header parser reports THEME_FORMAT when
 * the leading bytes match the magic. The decoder then strips that header, unmasks the rest with
 * xorKeyByte and hands the bytes to BitmapFactory. Any decoding error is logged and yields null
 * instead of being thrown.
 */
package com.welvavan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvavan.image.base.format.ImageFormat;
import com.welvavan.image.base.format.ImageFormatCheckerUtils;
import com.welvavan.image.base.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.welvavan.image.base.imagepipeline.image.CloseableStaticBitmap;
import com.welvavan.image.base.imagepipeline.image.QualityInfo;
import com.welvavan.logger.Logger;

import java.io.InputStream;

import javax.annotation.Nullable;

public class ThemeImages {
    private static final String TAG = "ThemeImage";
    public static final String HEADER_MAGIC = "HLXTHEME";
    /**
     * Returned by ThemeHeaderParser when the magic matches.
     */
    public static final ImageFormat THEME_FORMAT = new ImageFormat(HEADER_MAGIC, "hth");
    /**
     * Mask bytes for body positions 0, 1 and 2; every later position uses KEY_BYTE_3.
     */
    private static int KEY_BYTE_0 = 0X00;
    private static int KEY_BYTE_1 = 0X00;
    private static int KEY_BYTE_2 = 0Xba;
    private static int KEY_BYTE_3 = 0Xfc;

    public static ImageFormat.FormatChecker newHeaderParser() {
        return new ThemeHeaderParser();
    }

    public static com.welvavan.image.pipeline.decoder.ImageDecoder newDecoder() {
        return new ThemeImageDecoder();
    }

    public static class ThemeHeaderParser implements ImageFormat.FormatChecker {
        public static final byte[] MAGIC_BYTES = ImageFormatCheckerUtils.asciiBytes(HEADER_MAGIC);

        @Override
        public int getHeaderSize() {
            // One byte per magic character must be available before determineFormat can match.
            return MAGIC_BYTES.length;
        }

        @Nullable
        @Override
        public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
            // A header shorter than the magic cannot match, so null is returned, meaning not this
            // format.
            boolean isMagic = headerSize >= getHeaderSize()
                    && ImageFormatCheckerUtils.startsWithPattern(headerBytes, MAGIC_BYTES);
            return isMagic ? THEME_FORMAT : null;
        }
    }

    public static class ThemeImageDecoder implements com.welvavan.image.pipeline.decoder.ImageDecoder {
        @Override
        public com.welvavan.image.base.imagepipeline.image.CloseableImage decode(final com.welvavan.image.base.imagepipeline.image.EncodedImage encodedImage,
                                                          int length,
                                                          QualityInfo qualityInfo,
                                                          com.welvavan.image.base.imagepipeline.common.ImageDecodeOptions options) {
            CloseableStaticBitmap result = null;
            try {
                Logger.d(TAG, "begin to decode image " + encodedImage);
                InputStream inputStream = encodedImage.getInputStream();
                byte[] headerData = new byte[ImageFormatCheckerUtils.asciiBytes(HEADER_MAGIC).length];
                // The body size is what available() reports before the header is read, minus the
                // header length; the loop below fills it from index 0.
                byte[] imageContent = new byte[inputStream.available() - headerData.length];
                inputStream.read(headerData, 0, headerData.length);
                String headerStr = new String(headerData);
                // Anything without the exact magic text decodes to null.
                if (HEADER_MAGIC.equals(headerStr)) {
                    int index = 0;
                    int value = 0X00;
                    // every byte after the header is XOR-ed with a key byte chosen by its position
                    while ((value = inputStream.read()) != -1) {
                        byte keyValue = xorKeyByte(index);
                        // XOR with the same key byte reverses the mask; for example, indices 3, 4,
                        // 5 and up all share KEY_BYTE_3.
                        imageContent[index] = (byte)(value ^ keyValue);
                        index++;
                    }

                    // decodeByteArray returns null when the unmasked bytes are not a readable
                    // image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
                    result = new CloseableStaticBitmap(bitmap, SimpleBitmapReleaser.getInstance(),
                            com.welvavan.image.base.imagepipeline.image.ImmutableQualityInfo.FULL_QUALITY, 0);
                }
            } catch (Throwable e) {
                // Catches Throwable, so even an out-of-memory error while allocating is logged and
                // reported as a null result.
                Logger.error(TAG, "theme image decode err", e);
            }
            return result;
        }
    }

    /**
     * Maps a body position to its mask byte: positions 0 to 2 each have their own, and all others
     * share the last.
     */
    private static byte xorKeyByte(int index) {
        byte result;
        switch (index) {
            case 0:
                result = (byte)KEY_BYTE_0;
                break;
            case 1:
                result = (byte)KEY_BYTE_1;
                break;
            case 2:
                result = (byte)KEY_BYTE_2;
                break;
            default:
                result = (byte)KEY_BYTE_3;
                break;
        }
        return result;
    }

}
