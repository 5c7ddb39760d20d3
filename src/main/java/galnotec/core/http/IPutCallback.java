package galnotec.core.http;

import org.apache.http.StatusLine;

/**
 * put操作回调接口
 */
public interface IPutCallback {

    /**
     * //请求结果回调
     * @param url
     * @param data
     * @param statusLine
     */
    public void callback(String url, String data, StatusLine statusLine);
}
