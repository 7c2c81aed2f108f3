/*
 * An integer ArrayList created with a preset capacity that also keeps the external data holder
 * passed to its constructor.
 */
package com.dormeren.smartms.lib.core.service.mybusiness.externaldb;

import app.platform.sdk.library.core.service.business.externaldb.MBExternalDataHolder;

import java.util.ArrayList;

public class MBExternalManager$10 extends ArrayList<Integer> {
    public final MBExternalDataHolder this$0;

    public MBExternalManager$10(MBExternalDataHolder outer, int initialCapacity) {
        super(initialCapacity);
        this$0 = outer;
    }
}
