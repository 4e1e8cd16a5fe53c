// Stand-in for an outside library that no package registry serves.
// Here it does not render: it reads the raw SVG resource's root width and height (default 24)
// and keeps the replacement colour, so the icon becomes a plain square of that colour.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern SVG_TAG = Pattern.compile("<svg\\b[^>]*>");

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor) {
        String text = readText(resources, resId);
        String tag = "";
        Matcher m = SVG_TAG.matcher(text);
        if (m.find()) {
            tag = m.group();
        }
        int width = readSize(tag, "width");
        int height = readSize(tag, "height");
        return new SVG(width, height, replaceColor);
    }

    private static String readText(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static int readSize(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']\\s*([0-9]*\\.?[0-9]+)").matcher(tag);
        if (m.find()) {
            int size = (int) Math.ceil(Double.parseDouble(m.group(1)));
            if (size > 0) {
                return size;
            }
        }
        return 24;
    }
}
