/*
 * Reads the binary-encoded AndroidManifest.xml of an APK or of a standalone manifest file through
 * AXmlResourceParser. readUsesSdk opens the APK as a zip and walks the parser events to collect
 * the uses-sdk version attributes. printManifest hands a parser to printXmlTree, which prints
 * elements, namespace declarations and attributes to standard output. attributeValue turns each
 * attribute into text, using complexToFloat and the unit tables for dimensions and fractions. Each
 * entry point opens and closes its own parser and stream, so no parser state is shared between
 * calls.
 */
package com.welvavan.framework.base.utils;

import android.support.annotation.NonNull;
import android.util.TypedValue;

import com.welvavan.framework.base.utils.axmlprinter2.android.content.res.AXmlResourceParser;
import com.welvavan.framework.base.utils.axmlprinter2.xmlpull.v1.XmlPullParserException;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtils {

    /**
     * Multipliers indexed by the two-bit radix field of a complex value; complexToFloat multiplies
     * the value, with its low byte cleared, by one of them.
     */
    private static final float[] RADIX_SCALES = { 0.00390625F, 3.051758E-005F, 1.192093E-007F, 4.656613E-010F };

    private static final String[] UNIT_NAMES = { "px", "dip", "sp", "pt", "in", "mm", "", "" };

    private static final String[] FRACTION_NAMES = { "%", "%p", "", "", "", "", "", "" };

    /**
     * Returns {minSdkVersion, targetSdkVersion, maxSdkVersion} from the APK's manifest. An
     * attribute that is absent gets -1, and so do all three when the zip or manifest can't be
     * read, because those exceptions are printed and swallowed. The loop runs to the end of the
     * document, so a later uses-sdk tag overwrites values taken from an earlier one.
     */
    @NonNull
    public static int[] readUsesSdk(final @NonNull File file) {
        int[] info = {-1, -1, -1};
        ZipFile zipfile = null;
        InputStream is = null;
        AXmlResourceParser xml = null;
        try {
            zipfile = new ZipFile(file);
            ZipEntry entry = zipfile.getEntry("AndroidManifest.xml");
            is = zipfile.getInputStream(entry);
            xml = new AXmlResourceParser();
            xml.open(is);
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("uses-sdk")) {
                        int num = xml.getAttributeCount( );
                        for (int i = 0; i < num; i++) {
                            if (xml.getAttributeName(i).equals("minSdkVersion")) {
                                info[0] = xml.getAttributeIntValue(i, -1);
                            } else if (xml.getAttributeName(i).equals("targetSdkVersion")) {
                                info[1] = xml.getAttributeIntValue(i, -1);
                            } else if (xml.getAttributeName(i).equals("maxSdkVersion")) {
                                info[2] = xml.getAttributeIntValue(i, -1);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // The closes sit in finally so the parser, zip file and stream are released both on
            // success and after a swallowed failure.
            if (xml != null) {xml.close();}
            IoUtils.close(zipfile);
            IoUtils.close(is);
        }
        return info;
    }

    /**
     * Prints a standalone binary manifest file. Unlike readUsesSdk, it lets parse and IO errors
     * reach the caller, but it still closes the parser and stream first.
     */
    public void printManifest(String manifestPath)
            throws XmlPullParserException, IOException {
        AXmlResourceParser xml = new AXmlResourceParser();
        InputStream is = new FileInputStream(manifestPath);
        try {
            xml.open(is);
            printXmlTree(xml);
        } finally {
            xml.close();
            IoUtils.close(is);
        }
    }

    public static void printXmlTree(AXmlResourceParser xml)
            throws XmlPullParserException, IOException {
        StringBuilder indent = new StringBuilder(10);

        int eventType;
        // Each START_TAG adds one tab to indent and each END_TAG removes one, so the indent tracks
        // element nesting.
        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    System.out.printf("%s<%s", indent, xml.getName());
                    System.out.println();
                    indent.append("\t");
                    // Namespace counts are cumulative by depth, so the prefixes declared on this
                    // element are those between the count at the parent depth and the count at the
                    // current depth.
                    int nsStart = xml.getNamespaceCount(xml.getDepth() - 1);
                    int nsEnd = xml.getNamespaceCount(xml.getDepth());
                    for (int i = nsStart; i != nsEnd; i++) {
                        System.out.printf("%sxmlns:%s=\"%s\"", indent, xml.getNamespacePrefix(i),
                                xml.getNamespaceUri(i));
                        System.out.println();
                    }
                    for (int i = 0; i != xml.getAttributeCount(); i++) {
                        System.out.printf("%s%s%s=\"%s\"", indent,
                                namespacePrefix(xml.getAttributePrefix(i)),
                                xml.getAttributeName(i), attributeValue(xml, i));
                        System.out.println();
                    }
                    System.out.printf("%s>", indent);
                    System.out.println();
                    break;
                case XmlPullParser.END_TAG:
                    indent.setLength(indent.length() - 1);
                    System.out.printf("%s</%s>", indent, xml.getName());
                    System.out.println();
                    break;
                case XmlPullParser.TEXT:
                    System.out.printf("%s%s", indent, xml.getText());
                    System.out.println();
                    break;
            }
        }
    }

    private static String namespacePrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {return "";}
        return prefix + ":";
    }

    /**
     * Formats an attribute by its TypedValue type. Theme attributes and references become ? or @
     * followed by an eight-digit hex id. Booleans become true or false (data -1 gives true),
     * colors become # with eight hex digits, and dimensions and fractions become a float plus a
     * unit suffix. Any other type falls back to the raw data and its type code.
     */
    private static String attributeValue(AXmlResourceParser xml, int index) {
        int type = xml.getAttributeValueType(index);
        int data = xml.getAttributeValueData(index);
        if (type == TypedValue.TYPE_ATTRIBUTE) {
            return String.format("?%s%08X", androidNamespacePrefix(data), data);
        } else if (type == TypedValue.TYPE_REFERENCE) {
            return String.format("@%s%08X", androidNamespacePrefix(data), data);
        } else if (type == TypedValue.TYPE_STRING) {
            return xml.getAttributeValue(index);
        } else if (type == TypedValue.TYPE_FLOAT) {
            return String.valueOf(Float.intBitsToFloat(data));
        } else if (type == TypedValue.TYPE_INT_HEX) {
            return String.format("0x%08X", data);
        } else if (type == TypedValue.TYPE_INT_BOOLEAN) {
            return data != 0 ? "true" : "false";
        } else if (type == TypedValue.TYPE_DIMENSION) {
            return Float.toString(complexToFloat(data)) +
                    UNIT_NAMES[data & TypedValue.COMPLEX_UNIT_MASK];
        } else if (type == TypedValue.TYPE_FRACTION) {
            return Float.toString(complexToFloat(data)) +
                    FRACTION_NAMES[data & TypedValue.COMPLEX_UNIT_MASK];
        } else if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return String.format("#%08X", data);
        } else if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
            return String.valueOf(data);
        }
        return String.format("<0x%X, type 0x%02X>", data, type);
    }

    /**
     * Returns android: when the top byte of the id is 1, as in 0x01010000, and an empty prefix
     * otherwise.
     */
    private static String androidNamespacePrefix(int data) {
        String prefix = (data >>> 24) == 1 ? "android:" : "";
        return prefix;
    }


    /**
     * Decodes a packed complex value: the radix bits pick a scale, and the low byte is cleared
     * while the mantissa stays in place. For example, data 0x00000100 has radix (0x100 >> 4) & 3 =
     * 0, so 256 * 0.00390625 gives 1.0.
     */
    public static float complexToFloat(int data) {

        int shift = data >> TypedValue.COMPLEX_RADIX_SHIFT & TypedValue.COMPLEX_RADIX_MASK;
        float radix = RADIX_SCALES[shift];

        // the mantissa stays in the upper 24 bits; the radix scales include the 8-bit shift
        return (data & ~0xff) * radix;

    }
}
