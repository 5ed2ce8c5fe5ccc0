/*
 * Searches and edits a JDOM element tree by name, depth-first in document order. A dotted name
 * such as "db.url" narrows the search one segment at a time, and the add, set and remove methods
 * first resolve their target with getElementByName. The single-result searches keep their progress
 * in instance fields shared across their recursive calls, which is why JdomToolImpl makes a new
 * helper for each operation. Static methods resolve file paths inside an Eclipse bundle and the
 * platform install directory.
 */
package com.cylano.extension.jdom;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.jdom.Attribute;
import org.jdom.Element;
import org.osgi.framework.Bundle;

public class JdomToolHelper {

    /**
     * The last element found or created. getElementByName returns it once elementFind is set.
     */
    private Element element = null;

    /**
     * Set by whichever recursive call matches, and reset at the start of each call, so it reflects
     * only the current search.
     */
    private boolean elementFind = false;

    /**
     * value and valueFind play the same roles for findValueByName.
     */
    private String value = null;

    private boolean valueFind = false;

    /**
     * 添加xml节点元素 root 为 父节点 val 为 新节点名称 返回element节点
     */
    public Element addNode(Element root, String val) {

        if (root != null) {
            element = new Element(val);

            root.addContent(element);

            return element;
        }

        return null;
    }

    /**
     * 添加xml节点元素 elementName 为 父节点名称 val 为 新节点名称
     * 返回element节点
     */
    public Element addNode(String elementName, String val, Element root) {
        // The parent is the first element matching elementName, plain or dotted. Without a match
        // nothing is added and null is returned.
        Element root_element = getElementByName(elementName, root);
        if (root_element != null) {
            element = new Element(val);

            root_element.addContent(element);

            return element;
        }

        return null;
    }

    /**
     * 添加xml节点元素 parentname 为 父节点名称
     * elementName 为 节点名称
     * val 为 节点值
     * 无返回值
     */
    public void addNode(String parentname, String elementName, String val, Element root) {
        Element root_element = getElementByName(parentname, root);
        if (root_element != null) {
            element = new Element(elementName);
            element.setText(val);
            root_element.addContent(element);
        }
    }

    /**
     * 添加xml节点元素属性
     * parentName 为 节点名称
     * attributeName 为 节点属性
     * val 为 节点属性值
     */
    public void addNodeAttribute(String parentName, String attributeName, String val, Element root) {
        Element root_element = getElementByName(parentName, root);
        if (root_element != null) {
            // setAttribute replaces an existing attribute of the same name, so this also updates.
            root_element.setAttribute(attributeName, val);
        }
    }

    /**
     * 根据元素名称根据属性名称查找属性值
     */
    public String findAttributeValueByElementName(String elementName, String attributeName, Element root) {
        Element e = getElementByName(elementName, root);
        return e == null ? null : e.getAttributeValue(attributeName);
    }

    /**
     * 查找xml标签对应的值(根据最顶级节点查找)
     */
    public String findValueByName(String name, Element root) {
        valueFind = false;
        value = null;

        // Attributes of the current element are checked before its children. For <db
        // name="x"><name>y</name></db>, searching "name" from db returns "x".
        List<?> list = root.getAttributes();
        for (Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
            Attribute attr = (Attribute)iter.next();
            if (attr.getName().equals(name)) {
                value = attr.getValue();
                valueFind = true;
                return value.trim();
            }
        }

        List<Element> children = root.getChildren();
        for (Iterator<Element> iter = children.iterator(); iter.hasNext(); ) {
            // If valueFind was set by the previous child's recursive call, that call found a hit,
            // so later siblings are skipped.
            if (valueFind) {
                return value.trim();
            }
            Element cc = iter.next();
            if (cc.getName().equals(name)) {
                // getValue is the text of all descendants. A matching element with text returns it
                // trimmed, and an empty one is searched further. Example: in <cfg><db><url> jdbc
                // </url></db></cfg>, searching "url" recurses through cfg, db and url and returns
                // "jdbc", which cfg's loop then returns after its last child.
                if (!cc.getValue().equals("") && cc.getValue() != null) {
                    value = cc.getValue();
                    valueFind = true;
                    return value.trim();
                } else {
                    value = findValueByName(name, cc);
                }
            } else {
                value = findValueByName(name, cc);
            }
        }

        // This is null if nothing matched, otherwise the last child's result, which is already
        // trimmed.
        return value;
    }

    /**
     * 查找xml标签对应的值(根据最顶级节点查找)
     */
    public List<String> findValuesByName(String name, Element root) {
        // Collects every match rather than the first: attribute values and element text,
        // untrimmed, depth-first. A matching element with text is not searched inside, so
        // same-name elements nested in it are not collected.
        List<String> values = new ArrayList<String>();
        List<?> list = root.getAttributes();
        for (Iterator<?> iter = list.iterator(); iter.hasNext(); ) {
            Attribute attr = (Attribute)iter.next();
            if (attr.getName().equals(name)) {
                value = attr.getValue();
                values.add(value);
            }
        }

        List<Element> children = root.getChildren();
        for (Iterator<Element> iter = children.iterator(); iter.hasNext(); ) {
            Element cc = iter.next();
            if (cc.getName().equals(name)) {
                if (!cc.getValue().equals("") && cc.getValue() != null) {
                    value = cc.getValue();
                    values.add(value);
                } else {
                    values.addAll(findValuesByName(name, cc));
                }
            } else {
                values.addAll(findValuesByName(name, cc));
            }
        }

        return values;
    }

    /**
     * 根据XML元素名称查找元素
     */
    public Element getElementByName(String elementName, Element root) {
        // The test indexOf > 0 leaves a name with a leading dot unsplit. Each segment is searched
        // from the previous segment's element, that element included, so "a.a" from an element
        // named a returns that same element. A missing segment ends the loop with null.
        if (elementName.indexOf(".") > 0) {
            Object[] names = splitStr(elementName, ".");
            Element e = root;
            for (int i = 0;i < names.length && e != null;i++) {
                elementFind = false;
                e = getElementByName(names[i].toString(), e);
            }
            return e;
        } else {
            elementFind = false;
            if (root.getName().equals(elementName)) {
                element = root;
                elementFind = true;
                return element;
            }

            List<Element> childElements = root.getChildren();
            for (Iterator<Element> it = childElements.iterator(); it.hasNext(); ) {
                // Stops at the first match in pre-order, which the previous child's call found.
                if (elementFind) {
                    return element;
                }
                Element childElement = it.next();
                element = getElementByName(elementName, childElement);
            }

            // element may still hold an earlier result, so the flag decides.
            return elementFind ? element : null;
        }

    }

    /**
     * 根据XML元素名称查找元素
     */
    public List<Element> getElementsByName(String elementName, Element root) {

        List<Element> elementList = new ArrayList<Element>();
        // A match is added whole and not searched inside. For <a><a/></a>, only the outer a is
        // returned.
        if (!root.getName().equals(elementName)) {
            List<Element> childElements = root.getChildren();

            for (Iterator<Element> it = childElements.iterator(); it.hasNext(); ) {
                Element childElement = it.next();
                elementList.addAll(getElementsByName(elementName, childElement));
            }
        } else {
            elementList.add(root);
        }

        return elementList;
    }

    /**
     * 根据元素名称删除元素
     */
    public void removeElementByName(String elementName, Element root) {
        Element targetElement = getElementByName(elementName, root);

        // Only the first match is removed. A match without a parent element, such as the root,
        // stays in place.
        if (targetElement != null && targetElement.getParentElement() != null) {
            Element e = targetElement.getParentElement();
            e.removeContent(targetElement);
        }
    }

    /**
     * 根据元素名称和元素值删除元素
     */
    public void removeElementByVal(String elementName, String val, Element root) {
        List<Element> targetElementList = getElementsByName(elementName, root);
        // Compares the full descendant text exactly, with no trimming, and removes only the first
        // equal element.
        for (int i = 0;i < targetElementList.size();i++) {
            Element e = targetElementList.get(i);
            if (e.getValue().equals(val)) {
                e.getParentElement().removeContent(e);
                break;
            }
        }

    }

    /**
     * 设置元素属性
     */
    public void setAttributeValue(String attributeName, String val, Element root) {
        if (root != null) {
            root.setAttribute(attributeName, val);
        }

    }

    /**
     * 根据XML元素名称添加元素属性
     */
    public void setAttributeValue(String elementName, String attributeName, String val, Element root) {
        Element targetElement = getElementByName(elementName, root);

        if (targetElement != null) {
            targetElement.setAttribute(attributeName, val);
        }

    }

    /**
     * 根据元素名称设置元素
     */
    public void setElementVal(String elementName, String val, Element root) {
        Element targetElement = getElementByName(elementName, root);

        if (targetElement != null) {
            // setText replaces all of the element's content, child elements included.
            targetElement.setText(val);
        }
    }

    /**
     * 设置元素值
     */
    public void setElementVal(String val, Element root) {
        if (root != null) {
            root.setText(val);
        }
    }

    /**
     * 以指定分隔字符分割字符串 返回字符串数组
     */
    public Object[] splitStr(String in, String separator) {
        Vector<String> v = new Vector<String>();

        String src = in;
        int pos = 0;

        pos = src.indexOf(separator);

        // pos + 1 skips one character, so the separator is taken as one character long, and a
        // separator at index 0 ends the loop. With ".", "a.b.c" gives [a, b, c] and "a..b" gives
        // [a, .b].
        while (pos > 0) {
            v.add(src.substring(0, pos));
            src = src.substring(pos + 1);
            pos = src.indexOf(separator);
        }

        v.add(src);

        return v.toArray();
    }


    /**
     * 获得bundle相对路径下的绝对路径
     * @param filePath:bundle下的文件相对路径
     * @param bundleId:bundle的ID
     * @return String:bundle相对路径下的绝对路径
     */
    public static String getPathByBoundle(String filePath, String bundleId) {
        // Returns null when the bundle is absent, the file is not in it, or conversion to a file
        // URL fails.
        Bundle ideBundle = Platform.getBundle(bundleId);

        URL fileUrl = null;
        if (ideBundle != null) {
            URL url = FileLocator.find(ideBundle, new Path(filePath), null);
            try {
                fileUrl = url == null ? null : FileLocator.toFileURL(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileUrl == null) {
            return null;
        }

        return fileUrl.getFile();
    }


    /**
     * 获得平台安装路径
     */
    public static String getPlatformInstallPath() {
        // On Windows the normalized path loses its trailing slash, so a separator is appended. For
        // example, "/C:/eclipse/" becomes "C:/eclipse" and then "C:/eclipse\".
        String path = checkPathByOs(Platform.getInstallLocation().getURL().getPath());
        return path.endsWith("/") ? path : path + File.separator;
    }

    /**
     * 根据操作系统类型进行路径转换
     * @param path 路径
     * @return 调整后的路径
     */
    public static String checkPathByOs(String path) {
        path = path.replaceAll("//", "/");
        String os = System.getProperty("os.name");
        // On Windows, backslashes become slashes, then one leading and one trailing slash are
        // dropped. For example, "/C:/dir/" becomes "C:/dir".
        if (os.startsWith("Window")) {
            path = path.replaceAll("\\\\", "/");
            if (path.startsWith("/")) {
                path = path.substring(1, path.length());
            }
            if (path.startsWith("\\")) {
                path = path.substring(2, path.length());
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.endsWith("\\")) {
                path = path.substring(0, path.length() - 2);
            }
            return path;
        }
        return path;
    }
}
