/*
 * Holds an XML file path and returns it unchanged from toString for display.
 */
package com.elratia.network.gui.mapcenter;

public class ConfigFileInfo
{
    private String xmlFilePath;

    public ConfigFileInfo(String xmlFilePath)
    {
        this.xmlFilePath = xmlFilePath;
    }

    public String toString()
    {
        return xmlFilePath;
    }
}
