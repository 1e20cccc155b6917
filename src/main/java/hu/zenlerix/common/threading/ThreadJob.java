/*
 * Bundles an executor with the parameter it will be handed, forming one queue entry for the pool's
 * workers. A second, private constructor builds a kill job with no executor, which tells a worker
 * to stop; workers check isKillJob before calling exec. The schedule and start timestamps hold
 * zero until jobScheduled or jobStarts is called.
 */
package hu.zenlerix.common.threading;

public class ThreadJob<T> {

    private final boolean                  mKillJob;  // for cleaner thread shutdown

    private final ThreadPoolExecutor<T>    mExecClass;
    private final T                        mParameter;
    private long                           mScheduleTime;
    private long                           mStartWorkTime;

    /** normal jobs */
    protected ThreadJob(ThreadPoolExecutor<T> exec, T param) {
        mKillJob = false;
        mExecClass = exec;
        mParameter = param;
    }

    /** Poison Pill to terminate Threads */
    private ThreadJob() {
        mKillJob = true;
        mExecClass = null;
        mParameter = null;
    }

    /** Kill jobs have no executor and must never be executed. */
    protected boolean isKillJob() {
        return mKillJob;
    }
    /**
     * The argument is ignored and only fixes T, so null is accepted.
     */
    protected static <T> ThreadJob<T> getKillJob(T pDummyType) {
        return new ThreadJob<T>();
    }

    public void exec() {
        mExecClass.exec(mParameter);
    }
    public void handleExecException(Exception pEx) {
        mExecClass.handleExecException(pEx);
    }
    public void handleExecError(Error pError) {
        mExecClass.handleExecError(pError);
    }

    public ThreadPoolExecutor<T> getExecutorClass() {
        return mExecClass;
    }
    public T getParameter() {
        return mParameter;
    }
    /**
     * Milliseconds since the epoch, read from the system clock.
     */
    protected void jobScheduled() {  mScheduleTime = System.currentTimeMillis();  }
    public long getJobScheduleTime() { return mScheduleTime; }
    protected void jobStarts() {  mStartWorkTime = System.currentTimeMillis();  }
    public long getJobStartTime() { return mStartWorkTime; }
}
