package com.torroza.android.rules;

/**
 * Performs the rules HTTP connection with the given parameters.
 *
 */
final class DoHttpConnectionTask implements Runnable {
    
    /**
     * Parameters used for the http connection
     */
    final String params;
    
    /**
     * Constructor
     * @param aParams
     *            Parameters used for the http connection
     */
    DoHttpConnectionTask(final String aParams) {
        // Stored once at construction and used by the single run call.
        this.params = aParams;
    }
    
    @Override
    public final void run() {
        // Runs the rules connection on whichever thread executes this task.
        RuleMgr.doHttpConnection(params);
    }
}
