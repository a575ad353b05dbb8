package com.bit.mizzimadailynews.object;

import com.google.gson.annotations.Expose;

/**
 * The answer of /api/check_issue/{id}: a result of 1 means the issue is free to download.
 */
public class CheckResultObj {

	@Expose
	private int result;

	public int getResult() {
		return result;
	}

}
