/*
 * Retrofit interface that POSTs a ConfigRequest to /api/get_issue_greater_than/{version}, with the
 * int version placed in the path, and receives a list of IssueObj through an asynchronous
 * callback.
 */
package com.bit.mizzimadailynews.restinterface;

import com.bit.mizzimadailynews.object.ConfigRequest;
import com.bit.mizzimadailynews.object.IssueObj;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface IssueApi {
	@POST("/api/get_issue_greater_than/{version}")
	public void postJson(@Path("version") int version , @Body ConfigRequest requestObj, Callback<List<IssueObj>> list);

}
