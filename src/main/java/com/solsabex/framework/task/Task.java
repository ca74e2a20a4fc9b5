/*
 * Abstract unit of work whose subclasses implement execute. It carries a key that TaskQueue
 * matches against, and a listener attached before it runs.
 */
package com.solsabex.framework.task;

public abstract class Task {

    private Listener listener;
    private String key;

    protected String getKey()
    {
        return key;
    }

    protected abstract void execute();

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    interface Listener
    {
    }
}
