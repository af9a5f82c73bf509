/*
 * Parses an issues XML stream through IssueParserHandler and returns its Issue list, keeping the
 * handler's banner list for getBanners, which therefore needs parseXml to have run first. On a
 * SAXException or IOException it prints the trace and returns an empty list, and banners keeps its
 * previous value, which is null before the first successful parse.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IssuesXmlParser {
    List<Banner> banners;

    public List<Banner> getBanners() {
        return banners;
    }

    public ArrayList parseXml(InputStream inputStream) {
        // This is an aid in figuring out which SAX2 driver to use
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        ArrayList editions = new ArrayList();

        try {
            /* Create a new instance of the SAX parser */
            IssueParserHandler handler = new IssueParserHandler();
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(inputStream));
            editions = handler.getIssues();
            banners = handler.getBanners();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return editions;

    }



}
