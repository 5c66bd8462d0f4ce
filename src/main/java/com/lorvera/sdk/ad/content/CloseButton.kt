/*
 * Wraps a close-button ViewGroup that holds a countdown label and a close indicator, and blocks
 * clicks on it until a seconds countdown ends. setCountDown shows the number. startCountDown then
 * runs a java.util.Timer that lowers the count once a second on the timer thread and updates the
 * views on the UI thread. At zero it swaps the label for the indicator and cancels the timer.
 */
package com.lorvera.sdk.ad.content

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvera.sdk.R
import java.util.Timer
import java.util.TimerTask

class CloseButton(private val closeButton: ViewGroup) {

    /**
     * The !! makes construction throw if the layout lacks this view or the indicator.
     */
    private val countdownTextView: TextView =
            closeButton.findViewById<TextView>(R.id.closeCountdownTextView)!!

    private val indicatorView: View =
            closeButton.findViewById<View>(R.id.closeIndicatorView)!!

    /**
     * Seconds left; zero or less means clicks pass through.
     */
    private var countDown: Int = 0

    private var timer: Timer? = null

    fun hide() {
        closeButton.visibility = View.GONE
    }

    fun isCountingDown(): Boolean {
        return countDown > 0
    }

    fun setCountDown(countdown: Int) {
        this.countDown = countdown
        indicatorView.visibility = View.GONE
        countdownTextView.visibility = View.VISIBLE
        countdownTextView.text = this.countDown.toString()
    }

    fun setOnClickListener(onClickListener: () -> Unit) {
        closeButton.setOnClickListener {
            if (!isCountingDown())
                onClickListener()
        }
    }

    fun show() {
        closeButton.visibility = View.VISIBLE
    }

    fun startCountDown(activity: Activity) {
        // A second call while a timer exists is ignored, so only one timer ticks. The first tick
        // comes after one second, so a count of 3 reaches zero after about 3 seconds.
        if (countDown > 0 && timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    countDown -= 1
                    activity.runOnUiThread {
                        if (countDown <= 0) {
                            countdownTextView.visibility = View.GONE
                            indicatorView.visibility = View.VISIBLE
                            stopCloseCountdown()
                        } else {
                            countdownTextView.text = countDown.toString()
                        }
                    }
                }
            }, 1_000, 1_000)
        }
    }

    /**
     * Each AdContent.destroy calls this; it does nothing if no timer exists.
     */
    fun stopCloseCountdown() {
        timer?.cancel()
        timer = null
    }
}
