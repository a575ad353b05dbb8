/*
 * Pulls single text values out of XML strings. getDomElement turns a string into a DOM Document,
 * and each getter looks up one tag name in it. The Central getters read link and interval entries
 * of a configuration document, and the Message getters read fields of a message document. The
 * fields doc, nl and nd are reassigned by every getter and carry nothing from one call to the
 * next, so the getters may be called in any order.
 */
package com.bit.mizzimadailynews.messaging;

import com.bit.mizzimadailynews.system.Logger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every getter parses the whole input again and returns the text of the first element with the
 * given tag name, or null when the input does not parse.
 */
public class XMLParserForLink {
	/**
	 * Scratch fields written by every getter. Each call sets all three before reading them.
	 */
	private Document doc;
	private NodeList nl;
	private Node nd;

	/**
	 * centralXml is the fetched central document itself, handed straight to getDomElement.
	 */
	public String getLinkFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("news_link_android");
		nd = nl.item(0);
		// If the tag is absent or the element has no child node, this line throws
		// NullPointerException.
		return nd.getFirstChild().getNodeValue();
	}

	public String getMessageFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("message_link");
		nd = nl.item(0);
		// getFirstChild is the element's first child node. For <message_link>abc</message_link>
		// the result is "abc", but if the element begins with a child element, getNodeValue
		// returns null.
		return nd.getFirstChild().getNodeValue();
	}

	public String getIntervalFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("message_interval");
		nd = nl.item(0);
		// Interval values come back as strings, with no number parsing here.
		return nd.getFirstChild().getNodeValue();
	}

	public String getPingIntervalFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("message_ping_interval");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getAdvFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("ads_link");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getConfigLinkFromCentral(String centralXml) {
		doc = getDomElement(centralXml);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("config_link");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	/**
	 * Returns null on any configuration, parse or read failure, and logs the failure.
	 */
	public Document getDomElement(String xml) {
		// This is a local doc, not the field. The getters store the returned document in the field
		// themselves.
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep external entities out where the parser supports it
		try {
			// setFeature throws ParserConfigurationException for a feature the parser lacks, and
			// the empty catch lets parsing go on with the factory's defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// The input is handed over as a character stream, so the string is read as
			// already-decoded text. An encoding named in the XML declaration does not change how
			// its characters are read.
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Logger.elog("XMLParserForLink: not parsed", e);
		} catch (SAXException e) {
			Logger.elog("XMLParserForLink: not parsed", e);
		} catch (IOException e) {
			Logger.elog("XMLParserForLink: not parsed", e);
		}

		// Still null when any of the three caught exceptions occurred.
		return doc;
	}

	/**
	 * The message getters read a separate message document, with the same first-element lookup and
	 * the same failure cases as the central getters.
	 */
	public String getMessageDes(String message) {
		doc = getDomElement(message);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("message_decr");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getMessageType(String message) {
		doc = getDomElement(message);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("message_type");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getMessageActionType(String message) {
		doc = getDomElement(message);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("action_type");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getMessageLanguage(String message) {
		doc = getDomElement(message);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("language");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}

	public String getMessageUrl(String message) {
		doc = getDomElement(message);
		if (doc == null) return null;
		nl = doc.getElementsByTagName("url");
		nd = nl.item(0);
		return nd.getFirstChild().getNodeValue();
	}



}
