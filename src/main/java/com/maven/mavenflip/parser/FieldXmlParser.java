package com.maven.mavenflip.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class FieldXmlParser {

    /**
     * On a SAXException or IOException it returns an empty list rather than FieldParserHandler's
     * partial result.
     */
    public ArrayList parseXml(InputStream inputStream) {
        // This is an aid in figuring out which SAX2 driver to use
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        ArrayList fields = new ArrayList();

        try {
            /* Create a new instance of the SAX parser */
            FieldParserHandler handler = new FieldParserHandler();
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(inputStream));
            fields = handler.getFields();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fields;

    }
}
