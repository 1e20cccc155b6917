/*
 * Callback a pooled job runs, with handlers for what exec throws.
 */
package hu.zenlerix.common.threading;

public interface ThreadPoolExecutor<T> {

    public abstract void exec(T data);
    public abstract void handleExecException(Exception pEx);
    public abstract void handleExecError(Error pError);
}
