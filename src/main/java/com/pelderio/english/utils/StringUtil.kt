/*
 * Small string helpers: a loose emptiness test, fixed-pattern decimal formatting, and an 11-digit
 * mobile-number pattern check.
 */
package com.pelderio.english.utils

import android.text.TextUtils
import java.text.DecimalFormat

object StringUtil {

    fun isNotEmpty(str: String): Boolean {
        return !isEmpty(str)
    }

    fun isEmpty(str: String?): Boolean {
        // A null, an empty string, or the literal text "null" all count as empty. Otherwise the
        // string is empty when only characters up to a space remain after trimming.
        if((str == null) || (str == "") || (str == "null")) {
            return true
        }
        return str.trim { it <= ' ' }.isEmpty()
    }

    //保留一位小数
    fun float2RetainOne(f: Float): String {
        val pattern = "0.0"
        // DecimalFormat rounds half-even by default. For example, 2.35f is formatted as "2.4" if
        // the float is stored slightly above 2.35.
        val decimalFormat = DecimalFormat(pattern)
        return decimalFormat.format(f)
    }

    //保留两位小数
    fun float2RetainTwo(f: Float): String {
        // The two-digit integer part pads small values, so 5.5f becomes "05.50".
        val pattern = "00.00"
        val decimalFormat = DecimalFormat(pattern)
        return decimalFormat.format(f)
    }

    /**
     * 验证手机号码(宽泛模式)
     */
    fun isMobileNo(mobiles: String): Boolean {
        if (TextUtils.isEmpty(mobiles)) {
            return false
        } else {
            val regex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}"
            // matches requires the whole string to match, so only 11-digit strings with the listed
            // prefixes pass; for example, "13812345678" returns true.
            return mobiles.matches(regex.toRegex())
        }
    }
}
