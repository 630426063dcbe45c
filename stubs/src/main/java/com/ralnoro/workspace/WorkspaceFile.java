/* Stand-in for the console's application defaults file: named settings kept in memory for the session. */
package com.ralnoro.workspace;

import java.util.Properties;

public class WorkspaceFile
{
    private final Properties m_props = new Properties();

    public boolean getPropertyBoolean(String strKey, boolean bDefault)
    {
        String strValue = m_props.getProperty(strKey);
        return (strValue == null) ? bDefault : Boolean.parseBoolean(strValue);
    }

    public void setPropertyBoolean(String strKey, boolean bValue)
    {
        m_props.setProperty(strKey, String.valueOf(bValue));
    }

    public int getPropertyInt(String strKey, int nDefault)
    {
        String strValue = m_props.getProperty(strKey);
        try
        {
            return (strValue == null) ? nDefault : Integer.parseInt(strValue.trim());
        }
        catch (NumberFormatException e)
        {
            return nDefault;
        }
    }
}
