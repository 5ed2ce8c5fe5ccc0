/*
 * Declares the editing and lookup operations on an XML tree held by JDOM. JdomToolImpl implements
 * them against one loaded document and writes each change back to its file.
 */
package com.cylano.extension.jdom;

import java.util.List;

import org.jdom.Element;

public interface JdomTool {

    public void setNodeValue(Element root, String val);

    /**
     * The String forms name the target instead of passing it. The implementation resolves a dotted
     * name such as "a.b" one segment at a time from the root.
     */
    public void setNodeValue(String arrName, String val);

    public void setNodeAttributeValue(Element root, String attribute, String val);

    public void setNodeAttributeValue(String arrName, String attribute, String val);

    public Element addNode(Element root, String val);

    public Element addNode(String arrName, String val);

    public void addNodeAttribute(String arrName, String attribute, String val);

    public Element getNodeByName(String arrName);

    public String getValueByNodeName(String arrName);

    public List<String> getValuesByNodeName(String arrName);

    public String getNodeAttributeValue(String arrName, String attribute);

    public List<String> getNodeAttributeValuesByName(String arrName, String attribute);

    public String getXmlValueByTagName(String arrName);

    public List<String> getXmlvaluesByTagName(String arrName);

    public void removeNodeByName(String arrName);

    public void removeNodeByVal(String arrName, String val);

}
