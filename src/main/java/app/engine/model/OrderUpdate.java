package app.engine.model;

/**
 * One row of the scheduling database's notification table, as QueryTask reads it: what happened to
 * a service order (action, see SONotification's ACTION_ values), when, and whether it was read.
 */
public final class OrderUpdate {
    public long id;
    public long timestamp;
    public long serviceOrder;
    public String serviceName;
    public String processUuid;
    public int action;
    public boolean read;
}
