package com.bit.mizzimadailynews.system;

import com.bit.mizzimadailynews.object.Article;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an unpacked issue's newshub_pages.xml: an issue element holding identifier, coverimage,
 * issue_name and one article element (title, page) per article.
 */
public class MyXMLParser {
	private String path;

	public MyXMLParser(String path) {
		this.path = path;
	}

	/**
	 * The articles in document order, each with the id identifier + "/" + page. The list is empty
	 * when the file is missing or does not parse.
	 */
	public ArrayList<Article> getArticlelist() {
		ArrayList<Article> articleList = new ArrayList<Article>();
		Document doc = getDomElement(path);
		if (doc == null) {
			return articleList;
		}
		String identifier = getValue(doc.getDocumentElement(), "identifier");
		NodeList nl = doc.getElementsByTagName("article");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			Article article = new Article();
			article.setTitle(getValue(e, "title"));
			article.setPage(getValue(e, "page"));
			article.setId(identifier + "/" + article.getPage());
			articleList.add(article);
		}
		return articleList;
	}

	private String getValue(Element e, String tag) {
		Node nd = e.getElementsByTagName(tag).item(0);
		return nd == null ? null : nd.getTextContent();
	}

	/**
	 * Returns null on any configuration, parse or read failure.
	 */
	private Document getDomElement(String path) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep external entities out where the parser supports it
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new File(path));
		} catch (ParserConfigurationException e) {
			Logger.elog("MyXMLParser: " + path);
		} catch (SAXException e) {
			Logger.elog("MyXMLParser: " + path);
		} catch (IOException e) {
			Logger.elog("MyXMLParser: " + path);
		}
		return doc;
	}

}
