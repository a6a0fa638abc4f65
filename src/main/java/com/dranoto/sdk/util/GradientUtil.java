package com.dranoto.sdk.util;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class GradientUtil {

    /**
     * Vertical gradient over the text height, from opaque white to opaque gray.
     *
     * @param fm the text metrics of a text paint
     * @return the text gradient
     */
    public static LinearGradient createFadeGradient(Paint.FontMetrics fm) {
        int middleColor = 0xFFFFFFFF;
        int endColor = 0xFF8A8A8A;

        // The y range runs from ascent to descent, measured from the line's top. Color stops sit
        // at 30% and 80% of that range. For example, with top -20, ascent -16 and descent 4, the
        // range is y 4 to 24 and the stops fall at y 10 and 20. REPEAT tiles the pattern outside
        // that range.
        return new LinearGradient(0f, fm.ascent - fm.top, 0f, fm.descent - fm.top, new int[]{middleColor, endColor},
                new float[] { 0.3f, 0.8f },Shader.TileMode.REPEAT);
    }

    public static LinearGradient createGlowGradient(Paint.FontMetrics fm) {
        // This is the same gradient as createFadeGradient at about half alpha (0x7F).
        int middleColor = 0x7FFFFFFF;
        int endColor = 0x7F8A8A8A;

        return new LinearGradient(0f, fm.ascent - fm.top, 0f, fm.descent - fm.top, new int[]{middleColor, endColor},
                new float[] { 0.3f, 0.8f },Shader.TileMode.REPEAT);
    }


}
