/*
 * Pixel size of one dp, computed once when the class loads.
 */
package com.solsabex.coretext.utils;

import com.solsabex.framework.utils.DisplayUtils;

public class DensityConstants {
    public static final int ONE_DP = DisplayUtils.dpToPxByAppContext(1.0F);
}
