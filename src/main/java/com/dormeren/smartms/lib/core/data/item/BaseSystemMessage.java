/*
 * Adds a system message id and a system thread id to BaseMessage, each with a plain setter and
 * getter; getClassInstanceType stays abstract for subclasses.
 */
package com.dormeren.smartms.lib.core.data.item;

public abstract class BaseSystemMessage extends BaseMessage{

    protected String mSystemMessageId;
    protected String mSystemThreadId;

    public void _setSystemId(String id) {
        mSystemMessageId = id;
    }


    public void _setSystemThreadId(String threadId) {
        mSystemThreadId = threadId;
    }

    public String getSystemId() {
        return mSystemMessageId;
    }

    public String getSystemThreadId() {
        return mSystemThreadId;
    }

}
