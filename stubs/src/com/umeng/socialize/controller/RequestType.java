// Stand-in for the share SDK's RequestType: the kind of share service asked for.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
