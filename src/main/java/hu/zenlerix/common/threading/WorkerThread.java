package hu.zenlerix.common.threading;

public final class WorkerThread<T> extends Thread {

    private final ThreadPool<T> mThreadPool;

    public WorkerThread(ThreadPool<T> pool, int id) {
        // Names look like "poolName-0", "poolName-1", one per initial thread index.
        super(pool.getName() + "-" + id);  // set thread name
        mThreadPool = pool;
        // Daemon threads do not keep the JVM alive, so a pool that is never shut down does not
        // block exit.
        setDaemon(true);
        // Starting in the constructor means workers begin waiting on the queue as soon as the pool
        // is built.
        start();
    }

    @Override
    public void run() {
        ThreadJob<T> job = null;
        while(true) {

            // poll for work
            job = mThreadPool.getJob(); // (new thread job)

            // kill thread or execute job
            if (job.isKillJob()) {
                // getJob has already woken shutdown, which waits on the job queue
                break;  // end while()
            } else {
                mThreadPool.reportJobStart(job);
                try {
                    job.exec();
                }
                catch (Exception ex) {
                    job.handleExecException(ex);
                }
                catch (Error error) {
                    job.handleExecError(error);
                    // Rethrowing ends this worker permanently, and reportJobFinish is skipped, so
                    // the working count stays incremented and the pool has one fewer thread.
                    throw error;
                }
                // Not reached if exec throws an Error; after an Exception the job still counts as
                // finished.
                mThreadPool.reportJobFinish(job);
            }
        }  // while(true)
    }
}
