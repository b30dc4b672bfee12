package com.dalvenor.app.Utilities;

import com.dalvenor.app.utilities.XMLParser;

import org.w3c.dom.Document;

/** The newer screens' name for the XML parser of the older ones. */
public class XmlParser extends XMLParser {

    /** The parsed document, or null when the text is not well-formed XML. */
    public Document parse(String xml) {
        return getDomElement(xml);
    }
}
