// Stand-in for the HTTP library's HttpException: a failed request, with its HTTP status when
// there was one.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = 0;
	}

	/**
	 * @return HTTP状态码, 没有响应时为0
	 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
