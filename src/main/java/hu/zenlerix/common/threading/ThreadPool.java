package hu.zenlerix.common.threading;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class ThreadPool<T> {

    private static final List<ThreadPool<?>> smAllThreadPools = new ArrayList<ThreadPool<?>>();

    private final List<WorkerThread<T>>     mThreadList   = new ArrayList<WorkerThread<T>>();
    private boolean                         mAllowNewJobs = true;

    private final LinkedList<ThreadJob<T>>  mJobQueue     = new LinkedList<ThreadJob<T>>();

    private final String                    mPoolName;

    private int                             mWorkingCount = 0;
    private final Object                    mWorkingLock  = new Object();

    /**
     * @param pName thread pool name
     * @param pInitialThreads initial number of threads in pool
     */
    private ThreadPool(String pName, int pInitialThreads) {
        mPoolName = pName;
        for (int i = 0; i < pInitialThreads; i++)
            mThreadList.add(new WorkerThread<T>(this, i));
    }

    /** creates a new thread pool object */
    private static <T> ThreadPool<T> createInstance(String pName, int pInitialThreads) {
        final ThreadPool<T> newPool = new ThreadPool<T>(pName, pInitialThreads);
        synchronized (smAllThreadPools ) {
            ThreadPool.smAllThreadPools.add(newPool);
        }
        return newPool;
    }

    /** creates a new thread pool */
    public static <T> ThreadPool<T> create(String pName, int pInitialThreads) {
        return (ThreadPool.createInstance(pName, pInitialThreads));
    }

    public int getJobQueueSize() { return mJobQueue.size(); }

    protected String getName() { return mPoolName; }

    @Override
    public String toString() {
        return new StringBuilder("ThreadPool [").append(mPoolName).append("]").toString();
    }

    /**
     * stops all jobs in the pool
     * the current working jobs will be finished
     */
    public void shutdown() {
        // One kill job per thread: each worker consumes exactly one and exits, so all threads
        // stop.
        final int curThreadCount = countLiveWorkers();
        synchronized (mJobQueue) {
            // Set under the queue lock, with the kill jobs, so later scheduleJob calls are dropped
            // instead of landing behind the kill jobs, where no worker would take them.
            mAllowNewJobs = false;
            for (int i = 0; i < curThreadCount; i++)
                mJobQueue.add(ThreadJob.getKillJob(null));
            // notifyAll wakes every idle worker; notify would wake only one.
            mJobQueue.notifyAll();
        }

        // wait until all queued jobs have been taken by the threads
        synchronized (mJobQueue) {
            // Waits only until the queue is drained, not until running jobs finish or threads
            // exit, or until no worker is left to drain it (a worker that died of an Error after
            // the count above leaves its kill job); the one-second timeout rechecks the condition
            // even without a notify.
            while (!mJobQueue.isEmpty() && countLiveWorkers() > 0) {
                try { mJobQueue.wait(1 * 1000); } catch (InterruptedException e) {}
            }
        }

        // Dropping the references does not stop threads; they end by consuming their kill jobs.
        mThreadList.clear();
    }

    /** workers that have not died of an Error rethrown from a job */
    private int countLiveWorkers() {
        int count = 0;
        for (WorkerThread<T> worker : mThreadList)
            if (worker.isAlive()) count++;
        return count;
    }

    /**
     * schedule a new job on the limited thread-pool
     *
     * @param pExecutor the executor of the job
     * @param pParam the parameter for exec (null is allowed)
     */
    public void scheduleJob(ThreadPoolExecutor<T> pExecutor, T pParam) {
        final ThreadJob<T> newJob = new ThreadJob<T>(pExecutor, pParam);
        synchronized(mJobQueue) {
            // Jobs scheduled after shutdown are silently discarded; the flag is read under the
            // queue lock that shutdown sets it under.
            if (mAllowNewJobs) {
                mJobQueue.add(newJob);
                // A single notify suffices because one job can feed only one waiting worker.
                mJobQueue.notify();
            }
        }
    }

    /** poll a new Job from the pool for worker threads */
    protected ThreadJob<T> getJob() {
        synchronized (mJobQueue) {
            // The loop guards against spurious wakeups and against another worker taking the job
            // first; interrupts are swallowed, so a waiting worker cannot be interrupted out of
            // here.
            while (mJobQueue.isEmpty()) {
                try {
                    mJobQueue.wait();
                } catch (InterruptedException e) {
                }
            }
            // FIFO order: jobs run in the order they were scheduled.
            final ThreadJob<T> job = mJobQueue.removeFirst();
            // A taken kill job wakes shutdown, which waits on this queue until it is drained.
            if (job.isKillJob()) mJobQueue.notifyAll();
            return job;
        }
    }

    /** worker thread call this, when starting a new job */
    public void reportJobStart(ThreadJob<T> pThreadJob) {
        // The count is guarded by its own lock so it does not contend with the queue lock.
        synchronized (mWorkingLock) {
            mWorkingCount++;
        }
    }
    /** worker thread call this, when finished a job */
    public void reportJobFinish(ThreadJob<T> pThreadJob) {
        synchronized (mWorkingLock) {
            mWorkingCount--;
        }
    }
}
