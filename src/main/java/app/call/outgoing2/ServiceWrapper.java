/*
 * Passes a FreeCallRepository unchanged to the ComponentHolder constructor and adds no members.
 */
package app.call.outgoing2;

import freecall.FreeCallRepository;

import app.call.freecall.ComponentHolder;

public final class ServiceWrapper extends ComponentHolder {
    public ServiceWrapper(FreeCallRepository freeCallRepository) {
        super(freeCallRepository);
    }
}
