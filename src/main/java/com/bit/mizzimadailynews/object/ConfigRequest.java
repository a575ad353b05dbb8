/*
 * Carries only an app id, fixed at construction and exposed by no getter.
 */
package com.bit.mizzimadailynews.object;

public class ConfigRequest {

    private final String app_id;

    public ConfigRequest(String app_id) {
        this.app_id = app_id;
    }
}
