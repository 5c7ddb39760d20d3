package galnotec.core.http;

import com.androidquery.callback.AjaxStatus;

/**
 * Callers must cast data to the type each request asks for.
 */
public interface IQueryCallback {

	/**
	 * //请求结果回调
	 * @param url
	 * @param data
	 * @param status
	 */
	public void callback(String url, Object data, AjaxStatus status);
}
