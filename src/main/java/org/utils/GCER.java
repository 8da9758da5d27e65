/*
 * Once started as a thread, it requests a garbage collection every ten seconds, forever.
 */
package org.utils;

public class GCER extends Thread {
    private static final int interval = 10; // seconds

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(interval * 1000);
                System.gc();
            } catch (Exception e) {
                // Even an interrupt is only printed, so the loop keeps running.
                e.printStackTrace();
            }
        }
    }
}
