/*
 * Builds Issue and Banner objects from a SAX parse of an issues document. A Revista tag's cd
 * attribute is remembered and copied into each later Edicao; each Edicao start pushes a new Issue
 * filled from its attributes, nested Acesso, CapaEdicao, ID and linkBrowser elements add to the
 * Issue on top of the object stack, and the Edicao end tag moves it into the issue list. Banner
 * tags with attributes are appended to the banner list as soon as they open, and their text
 * becomes the html of the last one. The element stack tracks the innermost open tag for
 * characters.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Issue;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IssueParserHandler extends DefaultHandler {

    /* The list of Issue Edicao found within the document */
    private ArrayList issueList;

    /* The banners found within the document */
    private ArrayList bannerList;

    /* The element stack */
    private Stack elementStack;

    /* The object stack */
    private Stack objectStack;

    /* The code of publish */
    private String cd;

    /* Whether the open Banner has attributes, and so is the last one listed */
    private boolean bannerListed;

    /* ===========================================================
                Content Handler Methods
    =========================================================== */

    public IssueParserHandler() {
        super();
        issueList = new ArrayList();
        bannerList = new ArrayList();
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

        if ("Revista".equals(qName)) {

            if (atts != null && atts.getLength() > 0) {
                // cd stays set until another Revista with attributes replaces it; an Edicao read
                // before any such Revista gets a null cd.
                this.cd = atts.getValue("cd");
            }

        } else if  ("Banner".equals(qName)) {
            Banner banner = new Banner();
            // Recomputed for every Banner, so a Banner without attributes clears it and its text
            // is not written into the previously listed banner.
            bannerListed = atts != null && atts.getLength() > 0;
            if (bannerListed) {
                banner.setHeight(Integer.valueOf(atts.getValue("height")));
                banner.setWidth(Integer.valueOf(atts.getValue("width")));
                banner.setLink(atts.getValue("link"));
                banner.setType(atts.getValue("tipo"));
                banner.setSrc(atts.getValue("src"));
                banner.setMedia(atts.getValue("midia"));

                bannerList.add(banner);
            }

        } else if ("Edicao".equals(qName)) {
            Issue issueEdicao = new Issue();
            if (atts != null && atts.getLength() > 0) {
                issueEdicao.setCd(cd);
                issueEdicao.setNumero(atts.getValue("numero"));
                issueEdicao.setTitulo(atts.getValue("titulo"));
                issueEdicao.setEd(atts.getValue("ed"));
                issueEdicao.setPeriodicidade(atts.getValue("periodicidade"));
                issueEdicao.setDataDesc(atts.getValue("dataDescricao"));
                issueEdicao.setMetatags(atts.getValue("metatags"));
                issueEdicao.setDataText(atts.getValue("data"));
                issueEdicao.setDescription(atts.getValue("descricao"));
                issueEdicao.setSku(atts.getValue("cp"));
                issueEdicao.setEspecial(atts.getValue("Especial") == null ? "N" : atts.getValue("Especial"));
                // The three numbers share one try, so if any is missing or not a number all three
                // end as 0, even ones already parsed: a valid dataEpoch with a missing bytes
                // attribute still leaves data at 0.
                try{
                    issueEdicao.setData(Long.valueOf(atts.getValue("dataEpoch")).longValue());
                    issueEdicao.setDataUpdate(Long.valueOf(atts.getValue("dataUpdate")));
                    issueEdicao.setBytes(Long.valueOf(atts.getValue("bytes")).longValue());
                } catch (Exception e) {
                    issueEdicao.setData(0);
                    issueEdicao.setDataUpdate(0L);
                    issueEdicao.setBytes(0);
                }
                try {
                    issueEdicao.setAdMagSmart(atts.getValue("adMagSmart"));
                } catch (Exception e) {
                }
                issueEdicao.setPreview(atts.getValue("preview"));
                issueEdicao.setCategorias(atts.getValue("categorias"));
            }

            // Pushed even without attributes, so every Edicao start has a matching pop in
            // endElement.
            objectStack.push(issueEdicao);
        } else if ("Acesso".equals(qName)) {
            // Acesso must sit inside an Edicao, since peek on an empty object stack throws
            // EmptyStackException. Only a non-null valor replaces the price.
            Issue edicao = (Issue)objectStack.peek();
            if (atts != null && atts.getLength() > 0) {
                if (atts.getValue("valor") != null) {
                    edicao.setPrice(atts.getValue("valor"));
                }
            }
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        elementStack.pop();

        // Only the Edicao end tag pops the object stack, matching the single push in startElement.
        if ("Edicao".equals(localName)) {
            Issue issueEdicao = (Issue)objectStack.pop();
            issueList.add(issueEdicao);
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {

        String value = new String(ch, start, length).trim();
        if (value.length() == 0) {
            return; // ignore white space
        }

        // Text inside a listed Banner goes to that banner, the most recently listed one.
        if ("Banner".equals(currentElement())){
           if (bannerListed && bannerList.size() > 0){
               Banner banner = (Banner) bannerList.get(bannerList.size() - 1);
               banner.setHtml(value);
               bannerList.set(bannerList.size() - 1, banner);
           }
        } else if ("CapaEdicao".equals(currentElement())) {
            // CapaEdicao, ID and Acesso text and the linkBrowser value all go to the Issue on top
            // of the object stack, so these elements must appear inside an Edicao.
            Issue issue = (Issue)objectStack.peek();
            issue.setCapaedicao(value);
        } else if("ID".equals(currentElement())){
            Issue issue = (Issue)objectStack.peek();
            issue.setId(value);
        } else if("Acesso".equals(currentElement())){
            Issue issue = (Issue)objectStack.peek();
            issue.setAcesso(value);

        } else if("linkBrowser".equals(currentElement())) {
            Issue issue = (Issue)objectStack.peek();
            // Every occurrence of "app" is removed, not only the first, so "reader/app/42" becomes
            // "reader//42".
            if (value.contains("app")) {
                value = value.replace("app", "");
            }
            issue.setLinkshare(value);
        }
    }


    private String currentElement() {
        return (String) elementStack.peek();
    }

    /**
     * Both lists are the handler's own, filled during parsing, so read them after parse returns.
     */
    public ArrayList getIssues() {
        return issueList;
    }

    public ArrayList getBanners() {
        return bannerList;
    }


}
