/*
 * Collects Category objects from a SAX parse of categoria elements. Each start tag's name is
 * pushed on an element stack and popped at its end tag; a categoria start tag builds a Category
 * from its attributes and pushes it on an object stack, and its end tag moves it to the result
 * list, so categories appear in the order their elements close. getCategories returns that list
 * once parsing is done.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Category;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryParserHandler extends DefaultHandler {

    /* The categories found within the document */
    private ArrayList categoryList;

    /* The element stack */
    private Stack elementStack;

    /* The object stack */
    private Stack objectStack;


    /* ===========================================================
                Content Handler Methods
    =========================================================== */

    public CategoryParserHandler() {
        super();
        categoryList = new ArrayList();
        elementStack = new Stack();
        objectStack = new Stack();
    }


    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        /* Push it onto the stack */
        elementStack.push(qName);

        if ("categoria".equals(qName)) {
           Category category = new Category();
            // Attributes are read only when the tag has some; then id must be a decimal integer,
            // since Integer.valueOf throws NumberFormatException otherwise. A categoria with no
            // attributes is still pushed, with its fields unset.
            if (atts != null && atts.getLength() > 0) {
                category.setTitle(atts.getValue("nome"));
                category.setTitleEn(atts.getValue("nomeEn"));
                category.setTitleEs(atts.getValue("nomeEs"));
                category.setCategoryId(Integer.valueOf(atts.getValue("id")));
                category.setImage(atts.getValue("src"));
                category.setThumb(atts.getValue("thumb"));
            }

            objectStack.push(category);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Popping for every tag, not only categoria, keeps the element stack in step with the
        // pushes in startElement.
        elementStack.pop();
        if ("categoria".equals(localName)) {
            Category category = (Category)objectStack.pop();
            categoryList.add(category);

        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length).trim();

        if (value.length() == 0) {
            return; // ignore white space
        }

        if ("firstName".equals(currentElement())) {

        } else if ("lastName".equals(currentElement())) {

        }
    }



    private String currentElement() {
        return (String) elementStack.peek();
    }

    public ArrayList getCategories() {
        return categoryList;
    }


}
