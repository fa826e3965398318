package com.torroza.android.rules;

import java.util.TimerTask;

/**
 * Fetches the rules each time the timer fires.
 *
 */
final class FetchRulesTask extends TimerTask {
   
    /**
     * Runs on the timer's thread each time the task is scheduled.
     */
    @Override
    public final void run() {
        RuleMgr.fetchRules();
    }
}
