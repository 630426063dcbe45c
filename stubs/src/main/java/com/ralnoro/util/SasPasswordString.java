/* Stand-in for the library's password string encoding. The stand-in's own reversible scheme (it
   hides a password from casual reading, it is no protection): "{method}" followed by upper-case hex
   of the UTF-8 bytes, each XORed with a key byte made from the method name and the position.
   The console encodes; the server stand-in decodes. */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SasPasswordString
{
    private static final Pattern ENCODED = Pattern.compile("\\{([A-Za-z0-9]+)\\}((?:[0-9A-F]{2})*)");

    /** Encodes the text with the named method (e.g. "sas002"); the result starts "{method}". */
    public static String encode(String method, String text) throws SasPasswordEncodingException
    {
        if (method == null || !method.matches("[A-Za-z0-9]+"))
            throw new SasPasswordEncodingException("Invalid encoding method: " + method);
        if (text == null)
            throw new SasPasswordEncodingException("Nothing to encode");
        byte[] bytes = _xor(text.getBytes(StandardCharsets.UTF_8), method);
        StringBuilder sb = new StringBuilder("{").append(method).append('}');
        for (byte b : bytes)
            sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** True when the string has the encoded form. */
    public static boolean isEncoded(String s)
    {
        return s != null && ENCODED.matcher(s).matches();
    }

    /** The plain text of an encoded string; a string that is not encoded is returned as it is. */
    public static String decode(String s)
    {
        if (s == null)
            return null;
        Matcher m = ENCODED.matcher(s);
        if (!m.matches())
            return s;
        String hex = m.group(2);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(_xor(bytes, m.group(1)), StandardCharsets.UTF_8);
    }

    private static byte[] _xor(byte[] bytes, String method)
    {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            out[i] = (byte) (bytes[i] ^ (method.charAt(i % method.length()) + 31 * i + 0x5A));
        return out;
    }
}
