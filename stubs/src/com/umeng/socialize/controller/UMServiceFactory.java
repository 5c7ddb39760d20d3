// Stand-in for the share SDK's UMServiceFactory: one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		String key = descriptor + "/" + type;
		UMSocialService service = sServices.get(key);
		if (service == null) {
			service = new UMSocialService(descriptor, type);
			sServices.put(key, service);
		}
		return service;
	}
}
