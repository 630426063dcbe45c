/* Stand-in for the metadata promotion XML utility: escapes text for use inside XML (and XMLSelect literals). */
package com.ralnoro.metadata.promotion;

public class XMLUtil
{
    private XMLUtil()
    {
    }

    public static String cleanStringForXML(String text)
    {
        if (text == null)
        {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&apos;");
    }
}
