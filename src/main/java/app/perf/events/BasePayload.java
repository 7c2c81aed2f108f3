/*
 * An abstract Payload subtype that adds no fields or behavior.
 */
package app.perf.events;

public abstract class BasePayload extends Payload {
}
