/*
 * Describes one issue both as a JSON record read by Gson and as a row of the ORMLite table
 * tbl_issue. Every field is marked @Expose and @DatabaseField. identifier is the table's id
 * column, so two objects with the same identifier refer to the same row. Only issueName has a
 * different JSON key, "issue_name"; the rest use their field names. Sorting uses compareTo, which
 * compares the date strings with MDate.compare.
 */
package com.bit.mizzimadailynews.object;

import com.bit.mizzimadailynews.system.MDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_issue")
public class IssueObj implements Comparable<IssueObj> {

	@Expose
	@DatabaseField
	private String version;

	@Expose
	@DatabaseField
	private String cover;

	/**
	 * Primary key of tbl_issue. Lookups and updates by id use this string.
	 */
	@Expose
	@DatabaseField(id = true)
	private String identifier;

	@Expose
	@DatabaseField
	private String idx;

	@Expose
	@DatabaseField
	private String weblink;

	@Expose
	@DatabaseField
	private String folder;

	@Expose
	@DatabaseField
	private String date;

	@Expose
	@DatabaseField
	private String week;

	/**
	 * Stored as a boxed Long, but getTimetick returns long, so calling it while timetick is null
	 * throws NullPointerException through auto-unboxing.
	 */
	@Expose
	@DatabaseField
	private Long timetick;

	@Expose
	@DatabaseField
	private String previewtext;

	@Expose
	@DatabaseField
	private String previewimage;

	@Expose
	@DatabaseField
	private String totalsize;

	@Expose
	@DatabaseField
	private String files;

	/**
	 * A primitive int, so a new object or a JSON record without the key leaves it at 0.
	 */
	@Expose
	@DatabaseField
	private int active;

	@Expose
	@SerializedName("issue_name")
	@DatabaseField
	private String issueName;

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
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

	public long getTimetick() {
		return timetick;
	}

	public void setTimetick(long timetick) {
		this.timetick = timetick;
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

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	@Override
	public int compareTo(IssueObj another) {
		// Orders by the date string only. timetick is not consulted.
		return MDate.compare(getDate(), another.getDate());
	}

}
