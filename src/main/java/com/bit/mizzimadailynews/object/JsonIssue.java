/*
 * Plain holder for an issue as a JSON record, with fields named after their keys, including
 * issue_name. Like IssueObj, it sorts by date through MDate.compare. It has no database mapping,
 * and unlike IssueObj it carries the extra Integer fields dlcover and dlzip and the string
 * zipfiles.
 */
package com.bit.mizzimadailynews.object;

import com.bit.mizzimadailynews.system.MDate;

public class JsonIssue implements Comparable<JsonIssue> {
	private String issue_name;
	private String weblink;
	private String identifier;
	private String folder;
	private String cover;
	private String totalsize;
	private String date;
	private String version;
	private String previewtext;
	private String previewimage;
	private String zipfiles;
	/**
	 * Boxed Integers, so they stay null until set.
	 */
	private Integer dlcover;
	private Integer dlzip;

	public String getZipfiles() {
		return this.zipfiles;
	}

	public void setZipfiles(String zipfiles) {
		this.zipfiles = zipfiles;
	}

	public Integer getDlcover() {
		return dlcover;
	}

	public void setDlcover(Integer dlcover) {
		this.dlcover = dlcover;
	}

	public Integer getDlzip() {
		return dlzip;
	}

	public void setDlzip(Integer dlzip) {
		this.dlzip = dlzip;
	}

	public String getIssue_name() {
		return issue_name;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public String getWeblink() {
		return weblink;
	}

	public void setWeblink(String weblink) {
		this.weblink = weblink;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(String totalsize) {
		this.totalsize = totalsize;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPreviewimage() {
		return previewimage;
	}

	public void setPreviewimage(String previewimage) {
		this.previewimage = previewimage;
	}

	public String getPreviewtext() {
		return previewtext;
	}

	public void setPreviewtext(String previewtext) {
		this.previewtext = previewtext;
	}

	/**
	 * getFiles and setFiles read and write zipfiles, the same field as getZipfiles and
	 * setZipfiles. There is no separate files field.
	 */
	public String getFiles() {
		return zipfiles;
	}

	public void setFiles(String zipfiles) {
		this.zipfiles = zipfiles;
	}

	@Override
	public int compareTo(JsonIssue another) {
		// Compares only the date strings, as IssueObj does. A null argument throws
		// NullPointerException at another.getDate().
		return MDate.compare(getDate(), another.getDate());
	}

}
