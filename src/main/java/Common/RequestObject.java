package Common;

/**
 * One HTTP request and its answer: CNetwork.sendGetRequest reads url and fills in the rest.
 * requestStatus is 1 while the request is sent and 2 once it has finished.
 */
public class RequestObject {
	public String url;
	public int statusCode;
	public String response;
	public int requestStatus;
}
