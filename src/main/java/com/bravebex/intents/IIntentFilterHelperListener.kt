package com.bravebex.intents

/**
 * Notified by IntentFilterHelper after it stores image or local video bytes.
 */
interface IIntentFilterHelperListener {
    /**
     * Invoked after file data initialized.
     */
    fun onDataReady()
}
