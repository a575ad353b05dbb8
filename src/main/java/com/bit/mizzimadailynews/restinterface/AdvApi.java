/*
 * Retrofit interface that POSTs a ConfigRequest as the JSON body to /adv/json and delivers the
 * parsed AdvObj list to an asynchronous callback.
 */
package com.bit.mizzimadailynews.restinterface;

import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.ConfigRequest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AdvApi {
	@POST("/adv/json")
	void postJson(@Body ConfigRequest config, Callback<List<AdvObj>> list);
}
