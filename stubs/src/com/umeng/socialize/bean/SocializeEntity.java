// Stand-in for the share SDK's SocializeEntity: the share service's subject (its descriptor and
// request type), handed back with each share's answer.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.RequestType;

public class SocializeEntity {

	private final String mDescriptor;
	private final RequestType mRequestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		mDescriptor = descriptor;
		mRequestType = requestType;
	}

	@Override
	public String toString() {
		return mDescriptor + "/" + mRequestType;
	}
}
