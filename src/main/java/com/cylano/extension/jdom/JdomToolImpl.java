/*
 * Holds one parsed XML document and the path it was read from. It answers queries through a new
 * JdomToolHelper for each call and rewrites the whole file after each change. An init method must
 * run first, because every other method reads doc and the mutators save to xmlSource. Name lookups
 * start at the document root and follow the helper's depth-first rules, dotted paths included. Two
 * lazily created shared instances are offered, a default one and a separate cache one.
 */
package com.cylano.extension.jdom;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JdomToolImpl implements JdomTool {

    /**
     * Assigned only in getDefault, on the first call, and then reused.
     */
    private static JdomToolImpl instance;

    /**
     * A second shared instance with its own document. isCacheExist tells whether getCacheDefault
     * has created it yet.
     */
    private static JdomToolImpl cacheInstance;

    /**
     * Replaced by each successful init call and null until then, so query and edit calls made
     * before init fail.
     */
    private Document doc;

    /**
     * The file that every save writes to. Only the path-based init methods set it, so after
     * initXmlSource(InputStream) saves go to whatever path an earlier init set.
     */
    private String xmlSource;

    public JdomToolImpl() {

    }

    /**
     * 添加节点 root 为 父节点
     * val 为 新节点名称
     */
    @Override
    public Element addNode(Element root, String val) {
        // A fresh helper is made for each call because the helper keeps its search state in
        // fields.
        JdomToolHelper helper = new JdomToolHelper();

        Element e = helper.addNode(root, val);

        // The file is saved even when root is null and nothing was added, so it is rewritten
        // unchanged.
        saveToXmlFile(xmlSource);

        return e;
    }

    /**
     * 添加节点 name 为 父节点名称
     * val 为 新节点名称
     */
    @Override
    public Element addNode(String name, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        // The parent is looked up by name or dotted path from the root. The method returns null,
        // with nothing added, when the parent is not found.
        Element e = helper.addNode(name, val, doc.getRootElement());

        saveToXmlFile(xmlSource);

        return e;
    }

    /**
     * 添加节点 parent 为 父节点名称
     * name 为 节点名称
     * val 为 节点值
     */
    public void addNode(String parent, String name, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        helper.addNode(parent, name, val, doc.getRootElement());

        saveToXmlFile(xmlSource);
    }

    /**
     * 添加节点属性 name 为 元素名称
     * attribute 为 元素属性
     * val 为 元素属性值
     */
    @Override
    public void addNodeAttribute(String name, String attribute, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        helper.addNodeAttribute(name, attribute, val, doc.getRootElement());

        saveToXmlFile(xmlSource);
    }

    /**
     * Created on first use and returned on every later call.
     */
    public static JdomToolImpl getDefault() {
        if (instance == null) {
            instance = new JdomToolImpl();
        }
        return instance;
    }

    public static boolean isCacheExist() {
        if (cacheInstance == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * The same lazy pattern as getDefault, kept on cacheInstance.
     */
    public static JdomToolImpl getCacheDefault() {
        if (cacheInstance == null) {
            cacheInstance = new JdomToolImpl();
        }
        return cacheInstance;
    }

    public List<Element> getElementsByName(String elementName) {
        JdomToolHelper helper = new JdomToolHelper();
        return helper.getElementsByName(elementName, doc.getRootElement());
    }

    /**
     * 获取指定节点属性值 attribute 为 元素属性
     */
    public String getNodeAttributeValue(Element e, String attribute) {
        // Reads the given element directly, with no search. Returns null when the attribute is
        // absent.
        Attribute attributeEle = e.getAttribute(attribute);
        if (attributeEle != null) {
            return attributeEle.getValue();
        } else {
            return null;
        }
    }

    /**
     * 获取指定节点属性值 arrName 为 元素名称
     * attribute 为 元素属性
     */
    @Override
    public String getNodeAttributeValue(String arrName, String attribute) {
        JdomToolHelper helper = new JdomToolHelper();

        return helper.findAttributeValueByElementName(arrName, attribute, doc.getRootElement());
    }

    /**
     * 获取指定节点属性值 parent 为 父节点
     * arrName 为 元素名称
     * attribute 为 元素属性
     */
    public List<String> getNodeAttributeValuesByName(Element parent, String arrName, String attribute) {
        List<String> values = new ArrayList<String>();
        JdomToolHelper helper = new JdomToolHelper();
        // The search covers the whole document, not just parent's subtree. Matches are then kept
        // only if their direct parent equals the given element, and a kept match lacking the
        // attribute adds null.
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            if (e.getParentElement().equals(parent)) {
                values.add(e.getAttributeValue(attribute));
            }
        }
        return values;
    }

    /**
     * 获取指定节点属性值 arrName 为 元素名称
     * attribute 为 元素属性
     */
    @Override
    public List<String> getNodeAttributeValuesByName(String arrName, String attribute) {
        List<String> values = new ArrayList<String>();
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            // A missing attribute adds null, so the list has one entry per element found, in
            // document order.
            values.add(e.getAttributeValue(attribute));
        }
        return values;
    }

    /**
     * 根据名称获取指定元素 arrName 为 元素名称
     */
    public Element getNodeByArrName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();
        return helper.getElementByName(arrName, doc.getRootElement());
    }

    /**
     * 根据值获取指定元素 parent 为 父节点
     * arrName 为 元素名称
     * attribute 为 元素属性
     * attributeVal 为 元素属性值
     */
    public Element getNodeByAttributeValue(Element parent, String arrName, String attribute, String attributeVal) {
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            String val = e.getAttributeValue(attribute);

            // This compares getParent rather than getParentElement. The first element whose
            // attribute equals attributeVal and whose parent equals parent is returned.
            if (val != null && val.equals(attributeVal) && e.getParent().equals(parent)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 根据值获取指定元素 arrName 为 元素名称
     * attribute 为 元素属性
     * attributeVal 为 元素属性值
     */
    public Element getNodeByAttributeValue(String arrName, String attribute, String attributeVal) {
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            String val = e.getAttributeValue(attribute);

            // The null check skips elements lacking the attribute, and the first match in document
            // order wins.
            if (val != null && val.equals(attributeVal)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 根据值获取指定元素 arrName 为 元素名称
     * attribute 为 元素属性
     * attributeVal 为 元素属性值
     */
    public Element getNodeByAttributeValue1(String arrName, String attribute, String attributeVal, String attribute1, String attributeVal1) {
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            String val = e.getAttributeValue(attribute);
            String val1 = e.getAttributeValue(attribute1);

            // Both attribute pairs must match on the same element.
            if (val != null && val.equals(attributeVal) && val1 != null && val1.equals(attributeVal1)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 获取指定XML元素名称元素 arrName 为 元素名称
     */
    @Override
    public Element getNodeByName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();

        return helper.getElementByName(arrName, doc.getRootElement());
    }

    public Element getRootElement() {
        return doc.getRootElement();
    }

    /**
     * 根据名称获取指定元素值 arrName 为 元素名称
     */
    @Override
    public String getValueByNodeName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();

        // getValue returns the concatenated text of the element and all its descendants,
        // untrimmed. The element is the first match by name or dotted path.
        return helper.getElementByName(arrName, doc.getRootElement()).getValue();
    }

    /**
     * 根据名称获取指定元素值 arrName 为 元素名称
     */
    @Override
    public List<String> getValuesByNodeName(String arrName) {
        List<String> values = new ArrayList<String>();
        JdomToolHelper helper = new JdomToolHelper();
        // Per getElementsByName, elements nested inside a same-name match are not included.
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());
        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            values.add(e.getValue());
        }
        return values;
    }

    /**
     * 获取xml标签下的值 arrName 为 标签名
     */
    @Override
    public String getXmlValueByTagName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();

        // Unlike getValueByNodeName, attributes named arrName also match, empty elements are
        // searched further, and the result is trimmed. Returns null when nothing matches.
        return helper.findValueByName(arrName, doc.getRootElement());
    }

    /**
     * 获取xml标签下的值 arrName 为 标签名
     */
    @Override
    public List<String> getXmlvaluesByTagName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();

        return helper.findValuesByName(arrName, doc.getRootElement());
    }

    /**
     * xmlSource is set before parsing. If the parse fails, later saves already point at the new
     * path while doc keeps its previous document.
     */
    public void initXmlSource(String xmlSource) {
        this.xmlSource = xmlSource;

        SAXBuilder builder = new SAXBuilder();

        //不加载外部引用(xsd/dtd) 使用静默模式
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {
                return new InputSource(new StringReader(""));
            }
        });

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(xmlSource);
            // Any failure, including a missing file, is rethrown as IllegalArgumentException, and
            // the stream is closed in finally either way.
            doc = builder.build(inputStream);
        } catch (JDOMException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like initXmlSource(String) but parses with LineNumSAXBuilder, and a missing file
     * surfaces as FileNotFoundException instead of IllegalArgumentException.
     */
    public void initLineNumXmlSource(String xmlSource) throws FileNotFoundException {
        this.xmlSource = xmlSource;

        LineNumSAXBuilder builder = new LineNumSAXBuilder();

        //不加载外部引用(xsd/dtd) 使用静默模式
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {
                return new InputSource(new StringReader(""));
            }
        });

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(xmlSource);
            doc = builder.build(inputStream);
        } catch (FileNotFoundException e) {
            // A new FileNotFoundException is thrown, so the original exception's message is not
            // carried along.
            throw new FileNotFoundException();
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves xmlSource unchanged and does not close the stream here. Parse errors are wrapped in
     * IllegalArgumentException as in the path form.
     */
    public void initXmlSource(InputStream inputStream) {

        SAXBuilder builder = new SAXBuilder();

        //不加载外部引用(xsd/dtd) 使用静默模式
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {
                return new InputSource(new StringReader(""));
            }
        });

        try {
            doc = builder.build(inputStream);
        } catch (JDOMException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 根据值删除指定元素 parent 为 父节点
     * arrName 为 元素名称
     * attribute 为 元素属性
     * attributeVal 为 元素属性值
     */
    public void removeNodeByAttributeValue(Element parent, String arrName, String attribute, String attributeVal) {
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());

        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            String val = e.getAttributeValue(attribute);

            // Only the first element matching the name, the attribute value and the direct parent
            // is removed, and the file is saved only when one was removed.
            if (val != null && val.equals(attributeVal) && e.getParentElement().equals(parent)) {
                Element parentElement = e.getParentElement();
                parentElement.removeContent(e);
                saveToXmlFile(xmlSource);
                break;
            }
        }

    }

    /**
     * 根据值删除指定元素 arrName 为 元素名称
     * attribute 为 元素属性
     * attributeVal 为 元素属性值
     */
    public void removeNodeByAttributeValue(String arrName, String attribute, String attributeVal) {
        JdomToolHelper helper = new JdomToolHelper();
        List<Element> nodes = helper.getElementsByName(arrName, doc.getRootElement());

        for (Iterator<Element> it = nodes.iterator(); it.hasNext(); ) {
            Element e = it.next();
            String val = e.getAttributeValue(attribute);

            // Removes only the first match in document order and saves only in that case. The
            // break stops the loop after it.
            if (val != null && val.equals(attributeVal)) {
                Element parentElement = e.getParentElement();
                parentElement.removeContent(e);
                saveToXmlFile(xmlSource);
                break;
            }
        }

    }

    /**
     * 根据名称删除指定元素 arrName 为 元素名称
     */
    @Override
    public void removeNodeByName(String arrName) {
        JdomToolHelper helper = new JdomToolHelper();

        // Removes the first match by name or dotted path. The file is saved even if nothing was
        // removed.
        helper.removeElementByName(arrName, doc.getRootElement());

        saveToXmlFile(xmlSource);
    }

    /**
     * 根据名称和值删除指定元素 arrName 为 元素名称
     * val 为 元素值
     */
    @Override
    public void removeNodeByVal(String arrName, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        // Compares the element's full text exactly, with no trimming, and removes only the first
        // equal element.
        helper.removeElementByVal(arrName, val, doc.getRootElement());

        saveToXmlFile(xmlSource);
    }

    /**
     * Rewrites the whole file from doc through a FileOutputStream on the given path. Both open and
     * write errors are rethrown as UncheckedIOException, and the stream is flushed and closed in
     * finally.
     */
    private void saveToXmlFile(String xmlFilePath) {
        // 设置输出文件的格式
        Format format = Format.getCompactFormat();
        // The compact format normalizes whitespace in text content, so saved text may differ in
        // whitespace from what was read. The tab indent and UTF-8 encoding are set on top of it.
        format.setEncoding("UTF-8");
        format.setIndent("\t");

        XMLOutputter outputter = new XMLOutputter(format);

        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(xmlFilePath);
            outputter.output(doc, outputStream);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }

        catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets callers persist edits made directly on elements returned by getRootElement or the
     * lookup methods, since those edits are not saved automatically.
     */
    public void saveToXmlFile() {
        saveToXmlFile(xmlSource);
    }

    /**
     * 设置指定节点属性 e 为 元素
     * attribute 为 元素属性
     * val 为 元素属性值
     */
    @Override
    public void setNodeAttributeValue(Element e, String attribute, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        try {
            helper.setAttributeValue(attribute, val, e);

            saveToXmlFile(xmlSource);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 设置指定节点属性 arrName 为 元素名称
     * attribute 为 元素属性
     * val 为 元素属性值
     */
    @Override
    public void setNodeAttributeValue(String arrName, String attribute, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        try {
            // Sets or replaces the attribute on the first element found by name or dotted path.
            // The file is saved even if no element was found.
            helper.setAttributeValue(arrName, attribute, val, doc.getRootElement());

            saveToXmlFile(xmlSource);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 设置节点值 root 为节点
     * val 为 节点值
     */
    @Override
    public void setNodeValue(Element root, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        // setText replaces all content of root, child elements included. The file is saved even
        // when root is null.
        helper.setElementVal(val, root);

        saveToXmlFile(xmlSource);
    }

    /**
     * 设置节点值 arrName 为 节点名称
     * val 为 节点值
     */
    @Override
    public void setNodeValue(String arrName, String val) {
        JdomToolHelper helper = new JdomToolHelper();

        // The target is found by name or dotted path. The file is saved whether or not the target
        // exists.
        helper.setElementVal(arrName, val, doc.getRootElement());

        saveToXmlFile(xmlSource);
    }
}
