/*
 * getElementsByTagName searches all descendants in document order, so the first match may be
 * nested deeper than a direct child. Its text is trimmed, and def is returned only when no element
 * matches.
 */
package com.elvefen.pay.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlUtils {
    /**
     * 返回root下第一个名为name的子元素的文本，没有时返回def
     */
    public static String getXmlValue(Element root, String name, String def) {
        NodeList nodes = root.getElementsByTagName(name);
        if (nodes.getLength() == 0) {
            return def;
        }
        return nodes.item(0).getTextContent().trim();
    }
}
