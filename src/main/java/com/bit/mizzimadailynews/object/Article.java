package com.bit.mizzimadailynews.object;

import com.j256.ormlite.field.DatabaseField;

/**
 * One article of an issue: its title and the page file it lives in. The id is the issue's
 * identifier and the page, so reading the same issue again updates its rows.
 */
public class Article {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String title;

	@DatabaseField
	private String page;

	@DatabaseField
	private String issueName;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}

}
