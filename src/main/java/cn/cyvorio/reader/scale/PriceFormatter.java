/*
 * Formats a yuan price string with the currency sign and two decimals.
 */
package cn.cyvorio.reader.scale;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 把以元为单位的价格字符串显示成"￥6.00"。
 */
public class PriceFormatter {

    public static String format(String price) {
        try {
            // "6" becomes "￥6.00"; text that does not parse is shown as given after the sign.
            return "￥" + new DecimalFormat("0.00").format(new BigDecimal(price.trim()));
        } catch (Exception e) {
            return "￥" + price;
        }
    }
}
