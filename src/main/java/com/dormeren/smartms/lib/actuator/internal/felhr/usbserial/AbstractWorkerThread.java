/*
 * Runs the subclass's doRun in a loop until stopThread clears the volatile keep flag or interrupts
 * the thread running it; if stopped before starting, run returns at once.
 */
package com.dormeren.smartms.lib.actuator.internal.felhr.usbserial;

public abstract class AbstractWorkerThread extends Thread {

    private Thread workingThread;

    public boolean firstTime = true;
    private volatile boolean keep = true;

    public abstract void doRun();

    @Override
    public final void run() {

        if(!keep) {
            return;
        }

        workingThread = Thread.currentThread();

        while(keep && !workingThread.isInterrupted()) {
            doRun();
        }
    }

    public void stopThread() {
        keep = false;

        // Reading the field once keeps the null check and the interrupt on the same thread
        // reference.
        Thread workingThread = this.workingThread;
        if(workingThread != null){
            workingThread.interrupt();
        }
    }
}
