/*
 * getDomElement parses a reply into a DOM, and callers pass its elements to getValue,
 * getChildValue and getKeyValue to read text.
 */
package com.telnovan.ConnectUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a decoded reply. Lookups are by plain tag name over all descendants; an absent tag reads
 * as "".
 */
public class XMLParser {

    /** Returns null when the text is not well-formed XML. */
    public Document getDomElement(String xml) {
        try {
            // The factory's defaults leave namespaces off, so tag names are matched as written,
            // prefix included.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getValue(Element item, String tag) {
        return getChildValue(item, tag, 0);
    }

    /** Text of the index-th {@code tag} under {@code parent}, in document order. */
    public String getChildValue(Element parent, String tag, int index) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // index must be zero or more; an index past the end reads "".
        if (index >= nodes.getLength()) {
            return "";
        }
        // getTextContent joins all the text under the element, nested tags included.
        return nodes.item(index).getTextContent();
    }

    /** Value of the first key/value row T9900{T990001 key, T990002 value} with this key. */
    public String getKeyValue(Element item, String key) {
        NodeList rows = item.getElementsByTagName("T9900");
        // For rows T9900{T990001 "A", T990002 "1"}, the key "A" gives "1". A missing key gives "",
        // and a null key throws.
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            if (key.equals(getValue(row, "T990001"))) {
                return getValue(row, "T990002");
            }
        }
        return "";
    }
}
