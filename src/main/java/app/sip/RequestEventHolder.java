/*
 * Pairs a received SIP request event with a status code and reason phrase, all fixed at
 * construction.
 */
package app.sip;

import javax.sip.RequestEvent;

public final class RequestEventHolder {

    public final RequestEvent event;
    public final int code;
    public final String reason;

    public RequestEventHolder(RequestEvent event, int code, String reason) {
        this.event = event;
        this.code = code;
        this.reason = reason;
    }
}
