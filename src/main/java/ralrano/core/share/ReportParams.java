/*
 * Serializable holder for the three values a share report needs: the endpoint URL, the notice id
 * and the token. It is filled either through the full constructor or through the no-argument
 * constructor and the setters.
 */
package ralrano.core.share;

import java.io.Serializable;

public class ReportParams implements Serializable {

	private static final long serialVersionUID = -2157828061811601478L;
	private String reportUrl;
	private String noticeId;
	private String token;
	
	public ReportParams() {
		
	}
	
	public ReportParams(String reportUrl, String noticeId, String token) {
		this.reportUrl = reportUrl;
		this.noticeId = noticeId;
		this.token = token;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
