/*
 * Holds one issue's identifier, cover image, name and list of Article. getArticle returns the
 * stored list itself, so changes to that list change this object, and it is null until setArticle
 * is called.
 */
package com.bit.mizzimadailynews.object;

import java.util.ArrayList;

public class XMLIssue {
	private String identifier;
	private String coverimage;
	private String issue_name;
	private ArrayList<Article> article;

	public String getIssue_name() {
		return issue_name;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getCoverimage() {
		return coverimage;
	}

	public void setCoverimage(String coverimage) {
		this.coverimage = coverimage;
	}

	public ArrayList<Article> getArticle() {
		return article;
	}

	public void setArticle(ArrayList<Article> article) {
		this.article = article;
	}

}
