/* Stand-in for the console's string bundle: reads <package of the class>/resources.properties from the
   classpath. getString gives a missing key back as !key! and logs it; getRawString gives null. */
package com.ralnoro.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class WAdminResource
{
    private static final Map<String, ResourceBundle> s_bundles = new HashMap<String, ResourceBundle>();

    private final ResourceBundle m_bundle;
    private final String m_strPackage;

    public WAdminResource(Class cls)
    {
        m_strPackage = cls.getPackage().getName();
        m_bundle = loadBundle(cls);
    }

    private static synchronized ResourceBundle loadBundle(Class cls)
    {
        String strPackage = cls.getPackage().getName();
        if (s_bundles.containsKey(strPackage))
            return s_bundles.get(strPackage);
        ResourceBundle bundle = null;
        try (InputStream in = cls.getResourceAsStream("resources.properties"))
        {
            if (in != null)
                bundle = new PropertyResourceBundle(in);
            else
                Workspace.getDefaultLogger().error("No resources.properties for package " + strPackage);
        }
        catch (IOException e)
        {
            Workspace.getDefaultLogger().error("Cannot read resources.properties of " + strPackage, e);
        }
        s_bundles.put(strPackage, bundle);
        return bundle;
    }

    public String getString(String strKey)
    {
        String strValue = getRawString(strKey);
        if (strValue != null)
            return strValue;
        Workspace.getDefaultLogger().error("Missing resource " + m_strPackage + ": " + strKey);
        return "!" + strKey + "!";
    }

    /** The key's value, or null when the bundle has no such key (callers test for it). */
    public String getRawString(String strKey)
    {
        try
        {
            if (m_bundle != null)
                return m_bundle.getString(strKey);
        }
        catch (MissingResourceException e)
        {
            // no such key
        }
        return null;
    }

    public String formatString(String strKey, Object... args)
    {
        return MessageFormat.format(getString(strKey), args);
    }

    public String messageString(String strKey, String strArg)
    {
        return formatString(strKey, strArg);
    }

    public ImageIcon getImageIcon(String strKey)
    {
        String strPath = getString(strKey);
        URL url = WAdminResource.class.getResource(strPath);
        if (url == null)
        {
            Workspace.getDefaultLogger().error("Missing image " + strPath + " for " + strKey);
            return null;
        }
        return new ImageIcon(url);
    }
}
