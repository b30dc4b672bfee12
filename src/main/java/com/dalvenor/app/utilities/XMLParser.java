package com.dalvenor.app.utilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM helpers for the XML replies of the old server.
 */
public class XMLParser {

    /** The parsed document, or null when the text is not well-formed XML. */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The elements named tag in the text's document; none when it is not well-formed XML. */
    public List<Element> getElements(String xml, String tag) {
        List<Element> elements = new ArrayList<Element>();
        Document document = getDomElement(xml);
        if (document != null) {
            NodeList nodes = document.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++)
                elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** Text of the first element named tag below item, "" when there is none. */
    public String getValue(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? getElementValue(nodes.item(0)) : "";
    }

    /** The text and CDATA children of the node, joined. */
    public String getElementValue(Node element) {
        StringBuilder value = new StringBuilder();
        if (element != null) {
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(child.getNodeValue());
                }
            }
        }
        return value.toString();
    }
}
