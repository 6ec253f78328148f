/*
 * Converts text to and from strings of lowercase hex digits.
 */
package net.jalvinex.wansviewplus.support.utils;

/**
 * 字符串与十六进制文本互相转换
 */

public class HexCodec {

    /**
     * Each digit pair becomes one byte, high digit first, so "4142" gives bytes 0x41 0x42, decoded
     * with the default charset.
     */
    public static String hexToString(String hexStr) {
        char[] hexChars = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];   // 如果 hex 中的字符不是偶数个， 则忽略最后一个
        int m = 0, n = 0;
        final String H = "0123456789abcdef";
        for (int i = 0; i < bytes.length; i++) {
            n = i * 2 + 1;
            m = i * 2;
            int k = H.indexOf(hexChars[m]) * 16 + H.indexOf(hexChars[n]);
            bytes[i] = (byte) (k & 0xFF);
        }
        return new String(bytes);
    }

    /**
     * Appends each char's code in hex without padding, so "AB" gives "4142".
     */
    public static String stringToHex(String av) {
        char[] cArray = av.toCharArray();
        StringBuilder hex = new StringBuilder();
        int temp;
        for (int i = 0; i < cArray.length; i++) {
            temp = cArray[i];
            hex.append(Integer.toHexString(temp));
        }
        return hex.toString();
    }
}
