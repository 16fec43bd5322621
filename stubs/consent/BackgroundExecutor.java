// Plain stand-in for the consent service's executor, not the real consent library.
package consent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a background thread. The thread is a daemon, so it never keeps the
 * process alive.
 */
public final class BackgroundExecutor implements Executor {
    private final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "consent-background");
        thread.setDaemon(true);
        return thread;
    });

    public BackgroundExecutor() {
        super();
    }

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }
}
