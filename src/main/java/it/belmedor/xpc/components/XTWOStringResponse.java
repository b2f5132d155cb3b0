/*
 * Action result that wraps a string as the entire response body, with an optional MIME type and
 * HTTP status. Each call to generateResponse builds a new WOResponse.
 */
package it.belmedor.xpc.components;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOResponse;

//QUESTA E' GENERICA!

public class XTWOStringResponse implements WOActionResults {
    protected String value;
    protected int status;
    protected String mime;

    public XTWOStringResponse(String xvalue) {
        value = xvalue;
    }
    public XTWOStringResponse(int httpStatus, String xvalue) {
        status = httpStatus;
        value = xvalue;
    }

    public XTWOStringResponse(String mimeType, String xvalue) {
        mime = mimeType;
        value = xvalue;
    }
    public XTWOStringResponse(int httpStatus, String mimeType, String xvalue) {
    	status = httpStatus;
        mime = mimeType;
        value = xvalue;
    }

    public WOResponse generateResponse() {
        WOResponse response = new WOResponse();
        response.setStorePageInBacktrackCache(false);
        response.setContent(value);

        // With no MIME type given, the content type defaults to UTF-8 plain text.
        if (mime == null)
        	response.setHeader("text/plain; charset=utf-8", "content-type");
        else
        	response.setHeader(mime, "content-type");

        // Status 0 means unset, because the constructors without a status leave it at 0. In that case
        // the response keeps its default status.
        if (status != 0)
        	response.setStatus(status);
        return response;
    }
}
