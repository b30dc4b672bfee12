/*
 * Single daemon thread that takes posted tasks from an unbounded queue and runs them one at a time
 * in posting order. A task that throws is logged and the loop goes on.
 */
package ir.tapsell.tracker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WorkerThread extends Thread {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    public WorkerThread(String name) {
        super(name);
        setDaemon(true);
    }

    public void post(Runnable r) {
        queue.add(r);
    }

    @Override
    public void run() {
        while (true) {
            Runnable r;
            try {
                r = queue.take();
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread, and any queued tasks are left unrun.
                return;
            }
            try {
                r.run();
            } catch (Throwable t) {
                Logger.getInstance().error(getName(), "Task failed: " + t);
            }
        }
    }
}
