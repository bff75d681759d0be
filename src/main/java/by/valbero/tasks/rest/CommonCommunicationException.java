/*
 * Checked exception for a failed server exchange, optionally carrying an HTTP status code and
 * response body. Constructors that take no code or body set them to 0 and an empty string. As a
 * result, a caller reading getResponseString after one of those gets "" rather than null.
 */
package by.valbero.tasks.rest;

public class CommonCommunicationException extends Exception {

	private static final long serialVersionUID = 5029494645335565816L;

	private final int responseCode;
	private final String responseString;

	public CommonCommunicationException(String message, int responseCode,
			String responseString) {
		super(message);
		this.responseCode = responseCode;
		this.responseString = responseString;
	}

	public CommonCommunicationException(String message, Throwable cause,
			int responseCode, String responseString) {
		super(message, cause);
		this.responseCode = responseCode;
		this.responseString = responseString;
	}

	public CommonCommunicationException() {
		super();
		this.responseCode = 0;
		this.responseString = "";
	}

	public CommonCommunicationException(String detailMessage) {
		super(detailMessage);
		this.responseCode = 0;
		this.responseString = "";
	}

	public CommonCommunicationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.responseCode = 0;
		this.responseString = "";
	}

	public CommonCommunicationException(Throwable throwable) {
		super(throwable);
		this.responseCode = 0;
		this.responseString = "";
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseString() {
		return responseString;
	}

}
