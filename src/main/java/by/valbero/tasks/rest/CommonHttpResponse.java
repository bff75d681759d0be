/*
 * Status code and body text of one HTTP exchange, with the predicates sendHttp uses to route it.
 */
package by.valbero.tasks.rest;

public class CommonHttpResponse {

	private int responseCode;
	private String responseText;
	
	public CommonHttpResponse(int responseCode, String responseText) {
		super();
		setResponseCode(responseCode);
		setResponseText(responseText);
	}

	/**
	 * True only for 500, 501 and 502; 503 and higher fall through to the generic error.
	 */
	public boolean isNeedToResend() {
		return responseCode != 200 && responseCode <= 502 && responseCode >= 500;
	}
	
	public boolean isOK() {
		// 304 counts as success because executeOrThrow fills such responses with cached text.
		return responseCode == 200 || responseCode == 201 || responseCode == 304;
	}
	
	public boolean isForbidden() {
		return responseCode == 403;
	}
	
	public boolean isUnauthorized() {
		return responseCode == 401;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getResponseText() {
		return responseText;
	}
	
}
