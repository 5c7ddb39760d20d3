/*
 * Plain holder for the parts a URL is split into: an id, the original address, the request
 * address, the GET or POST method, the JSON parameters and a cache flag, each set and read through
 * accessors.
 */
package com.android.galnotec.phone.entity;

/**
 * 对url进行拆分后得到的请求信息
 */
public class UrlSplitEntity {
	private String urlId;		//url对应的ID
	private String originUrl;	//原url地址
	private String reqUrl;		//请求地址
	private String reqMethod;	//请求方式Get or Post
	private String dataJson;	//请求参数
	private boolean doCache;	//是否缓存

	/**
	 * Only urlId is turned from null into ""; the other getters return null when unset.
	 */
	public String getUrlId() {
		return urlId == null ? "" : urlId;
	}

	public void setUrlId(String urlId) {
		this.urlId = urlId;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public String getReqMethod() {
		return reqMethod;
	}

	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public boolean isDoCache() {
		return doCache;
	}

	public void setDoCache(boolean doCache) {
		this.doCache = doCache;
	}

	/**
	 * Leaves out urlId, so two entries that differ only by id print the same.
	 */
	public String toString() {
		return "originUrl:" + this.originUrl + "\nreqUrl:" + this.reqUrl + "\nreqMethod:" + this.reqMethod
				+ "\ndataJson:" + this.dataJson + "\ndoCache:" + this.doCache;
	}

}
