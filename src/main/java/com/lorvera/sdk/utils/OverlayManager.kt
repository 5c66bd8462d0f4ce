/*
 * Keeps a process-wide count of open overlays, plus a separate count for MRAID overlays.
 * Registered listeners are notified only when a count goes from zero to one or back to zero. All
 * state lives in one instance created lazily through InstanceHolder, and the companion functions
 * all operate on it. Show and hide calls are expected in pairs; a hide with the count already at
 * zero is ignored. Listener callbacks are dispatched through doAsync rather than called inline.
 */
package com.lorvera.sdk.utils

/**
 * This can handle the counter of every overlay.
 * When an overlay is shown, counter + 1
 * When an overlay is hidden, counter - 1
 * Can listen to the first overlay shown or last overlay hidden. (Listener)
 * Can check whether at least one overlay is shown. (isOverlayShowing)
 */
class OverlayManager private constructor() {

    /////////////////////////////////////////////////////////////
    /////// APIs ///////
    /////////////////////////////////////////////////////////////

    /******************************************************** Listener ********************************************************/

    interface Listener {
        /**
         * onOverlayShow and onOverlayHide follow overlayCounter, and the MRAID pair follows
         * mraidOverlayCounter; the two counts never affect each other.
         */
        fun onOverlayShow()
        fun onOverlayHide()
        fun onMRAIDOverlayShow()
        fun onMRAIDOverlayHide()
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////// Properties ///////////
    ///////////////////////////////////////////////////////////////////////////

    private var overlayCounter = 0
    private var mraidOverlayCounter = 0

    /**
     * Being a set, adding the same listener twice still gives one callback per transition.
     */
    private val listeners = mutableSetOf<Listener>()

    ///////////////////////////////////////////////////////////////////////////
    ///////// Methods /////////
    ///////////////////////////////////////////////////////////////////////////

    /***************************************************** Methods - Public ********************************************************/

    // Singleton instance using lazy and static initialization
    companion object {
        // Delegates to InstanceHolder, whose object is created on first access, so the private
        // constructor runs once.
        val instance: OverlayManager by lazy { InstanceHolder.instance } // Shortcut

        fun addListener(listener: Listener) {
            instance.listeners.add(listener)
        }
        val isOverlayShowing: Boolean
            get() =  instance.overlayCounter > 0
        val isMRAIDOverlayShowing: Boolean
            get() = instance.mraidOverlayCounter > 0
        fun removeListener(listener: Listener) {
            instance.listeners.remove(listener)
        }
        // view is used only for its class name in the log, so any object can be passed.
        fun showOverlay(view: Any) {
            instance.overlayCounter++
            val className =  view.javaClass.simpleName
            debugLog(instance, "Overlay $className shows. Counter: ${instance.overlayCounter}.")
            // Example: showing A then B takes the counter to 1 then 2, firing onOverlayShow only
            // at 1; hiding A leaves 1 with no callback, and hiding B reaches 0 and fires
            // onOverlayHide.
            if(instance.overlayCounter == 1) {
                // Iterating a copy lets a listener add or remove listeners from its callback
                // without disturbing this loop.
                for(listener in instance.listeners.toSet()) {
                    doAsync { listener.onOverlayShow() }.execute()
                }
            }
        }
        fun hideOverlay(view: Any) {
            // A stray hide at zero changes nothing and fires no callback, so the next show still
            // fires onOverlayShow.
            if(instance.overlayCounter > 0) { // Counter never goes below zero
                instance.overlayCounter--
                val className =  view.javaClass.simpleName
                debugLog(instance, "Overlay $className hides. Counter: ${instance.overlayCounter}.")
                if(instance.overlayCounter == 0) {
                    for(listener in instance.listeners.toSet()) {
                        doAsync { listener.onOverlayHide() }.execute()
                    }
                }
            }
        }
        // This count is kept apart from overlayCounter, so an MRAID overlay does not make
        // isOverlayShowing true.
        fun showMRAIDOverlay() {
            instance.mraidOverlayCounter++
            debugLog(instance, "MRAID Overlay shows. Counter: ${instance.mraidOverlayCounter}.")
            if(instance.mraidOverlayCounter == 1) {
                for(listener in instance.listeners.toSet()) {
                    doAsync { listener.onMRAIDOverlayShow() }.execute()
                }
            }
        }
        fun hideMRAIDOverlay() {
            if(instance.mraidOverlayCounter > 0) { // Counter never goes below zero
                instance.mraidOverlayCounter--
                debugLog(instance, "MRAID Overlay hides. Counter: ${instance.mraidOverlayCounter}.")
                if(instance.mraidOverlayCounter == 0) {
                    for(listener in instance.listeners.toSet()) {
                        doAsync { listener.onMRAIDOverlayHide() }.execute()
                    }
                }
            }
        }
    }

    /******************************************************** Lazy instance holder ********************************************************/

    private object InstanceHolder {
        val instance = OverlayManager()
    }
}
