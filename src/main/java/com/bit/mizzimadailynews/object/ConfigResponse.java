/*
 * Holds the configuration links and polling intervals that Gson reads from JSON, mapping each
 * snake_case key to a camelCase field through @SerializedName. Several keys match tag names that
 * XMLParserForLink reads from the XML form: message_link, config_link, ads_link,
 * news_link_android, message_interval and message_ping_interval. Getters and setters only pass
 * values through, with nothing checked or defaulted.
 */
package com.bit.mizzimadailynews.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @Expose
    @SerializedName("ads_link")
    private String adsLink;
    @Expose
    @SerializedName("news_link_android")
    private String newsLinkAndroid;
    @Expose
    @SerializedName("message_link")
    private String messageLink;
    @Expose
    @SerializedName("config_link")
    private String configLink;
    /**
     * Gson matches the key literally, so the JSON must spell it "registeration_link".
     */
    @Expose
    @SerializedName("registeration_link")
    private String registerationLink;
    @Expose
    @SerializedName("forgot_password_link")
    private String forgotPasswordLink;
    @Expose
    @SerializedName("change_password_link")
    private String changePasswordLink;
    @Expose
    @SerializedName("login_link")
    private String loginLink;
    @Expose
    @SerializedName("subscription_link")
    private String subscriptionLink;
    @Expose
    @SerializedName("insert_code")
    private String insertCode;
    @Expose
    @SerializedName("unsubscription_link")
    private String unsubscriptionLink;
    @Expose
    private String advertisement;

    /**
     * These are boxed Integers, so a missing key leaves null rather than 0. Callers that unbox
     * them must check for null first.
     */
    @Expose
    @SerializedName("message_interval")
    private Integer messageInterval;
    @Expose
    @SerializedName("message_ping_interval")
    private Integer messagePingInterval;
    @Expose
    @SerializedName("config_interval")
    private Integer configInterval;

    public String getRegisterationLink() {
        return registerationLink;
    }

    public void setRegisterationLink(String registerationLink) {
        this.registerationLink = registerationLink;
    }

    public String getForgotPasswordLink() {
        return forgotPasswordLink;
    }

    public void setForgotPasswordLink(String forgotPasswordLink) {
        this.forgotPasswordLink = forgotPasswordLink;
    }

    public String getChangePasswordLink() {
        return changePasswordLink;
    }

    public void setChangePasswordLink(String changePasswordLink) {
        this.changePasswordLink = changePasswordLink;
    }

    public String getLoginLink() {
        return loginLink;
    }

    public void setLoginLink(String loginLink) {
        this.loginLink = loginLink;
    }

    public String getSubscriptionLink() {
        return subscriptionLink;
    }

    public void setSubscriptionLink(String subscriptionLink) {
        this.subscriptionLink = subscriptionLink;
    }

    public String getInsertCode() {
        return insertCode;
    }

    public void setInsertCode(String insertCode) {
        this.insertCode = insertCode;
    }

    public String getUnsubscriptionLink() {
        return unsubscriptionLink;
    }

    public void setUnsubscriptionLink(String unsubscriptionLink) {
        this.unsubscriptionLink = unsubscriptionLink;
    }

    public String getNewsLinkAndroid() {
        return newsLinkAndroid;
    }

    public void setNewsLinkAndroid(String newsLinkAndroid) {
        this.newsLinkAndroid = newsLinkAndroid;
    }

    public String getAdsLink() {
        return adsLink;
    }

    public void setAdsLink(String adsLink) {
        this.adsLink = adsLink;
    }

    public String getMessageLink() {
        return messageLink;
    }

    public void setMessageLink(String messageLink) {
        this.messageLink = messageLink;
    }

    public String getConfigLink() {
        return configLink;
    }

    public void setConfigLink(String configLink) {
        this.configLink = configLink;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

	/**
	 * Intervals are kept exactly as received, with no unit conversion or range check here.
	 */
	public Integer getConfigInterval() {
		return configInterval;
	}

	public void setConfigInterval(Integer configInterval) {
		this.configInterval = configInterval;
	}

	public Integer getMessageInterval() {
		return messageInterval;
	}

	public void setMessageInterval(Integer messageInterval) {
		this.messageInterval = messageInterval;
	}

	public Integer getMessagePingInterval() {
		return messagePingInterval;
	}

	public void setMessagePingInterval(Integer messagePingInterval) {
		this.messagePingInterval = messagePingInterval;
	}

}
