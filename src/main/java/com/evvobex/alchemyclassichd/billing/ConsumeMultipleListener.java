/*
 * Callback for several consume operations, given the purchase and result lists.
 */
package com.evvobex.alchemyclassichd.billing;

import java.util.List;

public interface ConsumeMultipleListener {
	void onConsumeMultipleFinished(List purchases, List results);
}
