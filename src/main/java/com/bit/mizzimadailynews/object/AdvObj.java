package com.bit.mizzimadailynews.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One ad as /adv/json returns it. Serializable, so it can travel as an Intent extra.
 */
public class AdvObj implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	@DatabaseField(id = true)
	private int id;

	@Expose
	@DatabaseField
	private String type;

	@Expose
	@SerializedName("large_image")
	@DatabaseField
	private String largeImage;

	public String getLargeImage() {
		return largeImage;
	}

}
