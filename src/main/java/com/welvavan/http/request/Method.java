package com.welvavan.http.request;

public enum Method {
	GET,
	POST
}
