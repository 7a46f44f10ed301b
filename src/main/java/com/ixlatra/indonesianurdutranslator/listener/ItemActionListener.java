/*
 * Callback that receives the HistoryItem an action was triggered on.
 */
package com.ixlatra.indonesianurdutranslator.listener;

import com.ixlatra.indonesianurdutranslator.data.HistoryItem;

public interface ItemActionListener {
    void onItemAction(HistoryItem item);
}
