package com.midedor.track.Utils;

/**
 * The "type" values of the push messages: a request for the addressee's location, and the answer.
 */
public class NotificationTypes {
    public static final String locReqType = "location_request";
    public static final String locationReqResponseType = "location_response";
}
