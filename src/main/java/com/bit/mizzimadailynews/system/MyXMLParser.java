package com.bit.mizzimadailynews.system;

import com.bit.mizzimadailynews.messaging.XMLParserForLink;
import com.bit.mizzimadailynews.object.Article;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
		Document doc = null;
		try {
			doc = new XMLParserForLink().getDomElement(read(path));
		} catch (IOException e) {
			Logger.elog("MyXMLParser: " + path);
		}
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

	private static String read(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

}
