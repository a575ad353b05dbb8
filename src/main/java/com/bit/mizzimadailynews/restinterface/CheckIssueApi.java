/*
 * Retrofit interface that GETs /api/check_issue/{issue_id}, putting the given id into the path,
 * and hands the parsed CheckResultObj to the callback.
 */
package com.bit.mizzimadailynews.restinterface;

import com.bit.mizzimadailynews.object.CheckResultObj;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CheckIssueApi {
	@GET("/api/check_issue/{issue_id}")
	void getJson(@Path("issue_id") String issue_id, Callback<CheckResultObj> list);

}
