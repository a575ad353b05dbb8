/*
 * Retrofit interface that POSTs a ConfigRequest as a JSON body to /central and returns the parsed
 * ConfigResponse through an asynchronous callback.
 */
package com.bit.mizzimadailynews.restinterface;

import com.bit.mizzimadailynews.object.ConfigRequest;
import com.bit.mizzimadailynews.object.ConfigResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ConfigApi {
	@POST("/central")
	void postJson(@Body ConfigRequest config, Callback<ConfigResponse> list);
}
