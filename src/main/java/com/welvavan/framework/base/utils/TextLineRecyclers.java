/*
 * Clears span references held by the framework's static cache of TextLine objects, reached through
 * reflection. The static initializer looks up the sCached array and, on API 16 and later, the
 * three SpanSet fields of TextLine and the spans array of SpanSet. recycle then walks the cache
 * and nulls every slot of each spans array. If a lookup fails, the error is only logged and the
 * fields not reached stay null; recycle's own catch then logs the resulting exception instead of
 * throwing.
 */
package com.welvavan.framework.base.utils;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class TextLineRecyclers {
    private TextLineRecyclers(){}

    public static class TextLineRecycler {

        /**
         * These fields are resolved once per class load and shared by all recycle calls.
         */
        private static Field cachedField = null;
        private static Field characterStyleSpanSetField = null;
        private static Field metricAffectingSpanSetField = null;
        private static Field replacementSpanSetField = null;
        private static Field spansField = null;

        static {
            try {
                Class<?> textLineClass = Class.forName("android.text.TextLine");
                cachedField = textLineClass.getDeclaredField("sCached");
                cachedField.setAccessible(true);
                if (Build.VERSION.SDK_INT >= 16) {
                    characterStyleSpanSetField = textLineClass
                            .getDeclaredField("mCharacterStyleSpanSet");
                    metricAffectingSpanSetField = textLineClass
                            .getDeclaredField("mMetricAffectingSpanSpanSet");
                    replacementSpanSetField = textLineClass
                            .getDeclaredField("mReplacementSpanSpanSet");
                    Class<?> spanSetClass = Class.forName("android.text.SpanSet");
                    spansField = spanSetClass.getDeclaredField("spans");

                    characterStyleSpanSetField.setAccessible(true);
                    metricAffectingSpanSetField.setAccessible(true);
                    replacementSpanSetField.setAccessible(true);
                    spansField.setAccessible(true);
                }
            } catch (Exception e) {
                Log.e("TextLineRecycler", "", e);
            }
        }

        public static void recycle() {
            try {
                Object textLineObjArray = cachedField.get(null);
                if (textLineObjArray != null) {
                    int length = Array.getLength(textLineObjArray);
                    // Locks on the cache array itself while walking its entries.
                    synchronized (textLineObjArray) {
                        for (int i = 0; i < length; i++) {
                            Object textLineObj = Array.get(textLineObjArray, i);
                            if (textLineObj != null && Build.VERSION.SDK_INT > 14) {
                                clearSpans(characterStyleSpanSetField, textLineObj);
                                clearSpans(metricAffectingSpanSetField, textLineObj);
                                clearSpans(replacementSpanSetField, textLineObj);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("TextLineRecycler", "", e);
            }
        }

        /**
         * Nulls each element of the spans array of the SpanSet held in the given field; the array
         * keeps its length and only its contents are dropped.
         */
        private static void clearSpans(Field obj, Object textLineObj)
                throws IllegalArgumentException, IllegalAccessException {
            Object spanSetObj = obj.get(textLineObj);
            Object spansArray = spansField.get(spanSetObj);
            if (spansArray != null) {
                int length = Array.getLength(spansArray);
                for (int i = 0; i < length; i++) {
                    Array.set(spansArray, i, null);
                }
            }
        }

    }
}
