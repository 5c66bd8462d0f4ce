package com.lorvera.sdk.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.landing.InAppBrowserActivity
import com.lorvera.sdk.ad.landing.LandingVideoPlayerActivity
import com.lorvera.sdk.model.LorveraAdMessage
import com.lorvera.sdk.model.isNullOrBlank

enum class ClickAction {
    IN_APP_BROWSER {
        override var url: String
            get() = super.url.removePrefix("http://iab://").removePrefix("http://iab//")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("http://iab://") || url.startsWith("http://iab//"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val intent = Intent(context, InAppBrowserActivity::class.java)
            // The extra carries the trimmed value, because url goes through the getter above.
            intent.putExtra("IN_APP_LANDING_URL", url)
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
        }
    },
    PLAY_STORE {
        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("market:"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val launch = {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            }
            // The launch is deferred to the dialog's positive button only when isNullOrBlank
            // reports that the message has content; otherwise the store link opens at once.
            if (!adMessage.isNullOrBlank()) {
                showDialogForLanding(context, adMessage) { _, _ -> launch() }
            } else {
                launch()
            }
        }
    },
    DIAL_OR_SMS {
        override var url: String
            get() = super.url.replace("//", "")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("tel:") || url.startsWith("sms:"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val launch = {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            }
            if (!adMessage.isNullOrBlank()) {
                showDialogForLanding(context, adMessage) { _, _ -> launch() }
            } else {
                launch()
            }
        }
    },
    EMAIL {
        override var url: String
            get() = super.url.replace("//", "").replace("email:", "mailto:")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("email:") || url.startsWith("mailto:"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            // ACTION_SENDTO with a mailto URI asks the system for an email app and not a generic
            // viewer.
            val launch = {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                context.startActivity(intent)
            }
            if (!adMessage.isNullOrBlank()) {
                showDialogForLanding(context, adMessage) { _, _ -> launch() }
            } else {
                launch()
            }
        }
    },
    DEEP_LINK {
        override var url: String
            get() = super.url.removePrefix("http://internal://").removePrefix("http://internal//")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("http://internal://") || url.startsWith("http://internal//"))
        }

        // This constant only logs an error, and nothing is launched for it.
        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "DEEP_LINK.perform() is not expected to be called.")
        }
    },
    EXTERNAL_LEGACY {
        override var url: String
            get() = super.url.removePrefix("http://external://").removePrefix("http://external//")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            // The "#.mp4" suffix is caught here before VIDEO can see it, because this constant is
            // declared earlier. The getter strips only the prefix, so the suffix stays in url.
            return storeIf(url,
                    url.startsWith("http://external://") || url.startsWith("http://external//") || url.endsWith("#.mp4"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val launch = {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            }
            if (!adMessage.isNullOrBlank()) {
                showDialogForLanding(context, adMessage) { _, _ -> launch() }
            } else {
                launch()
            }
        }
    },
    VIDEO {
        override fun match(url: String): Boolean {
            return storeIf(url, url.endsWith(".mp4") || url.endsWith(".3gp"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val intent = Intent(context, LandingVideoPlayerActivity::class.java)
            intent.putExtra("LANDING_VIDEO_URL", url)
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
        }
    },
    NORMAL_HTTP {
        override fun match(url: String): Boolean {
            // This only sees http(s) URLs that did not match the iab, internal, external or video
            // forms above.
            return storeIf(url, url.startsWith("https://") || url.startsWith("http://"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val launch = {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                context.startActivity(intent)
            }
            if (!adMessage.isNullOrBlank()) {
                showDialogForLanding(context, adMessage) { _, _ -> launch() }
            } else {
                launch()
            }
        }
    },
    MRAID_ACTION {
        override var url: String
            get() = super.url.removePrefix("mraid://").removePrefix("mraid:")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("mraid://") || url.startsWith("mraid:"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "MRAID action should not perform by itself.")
        }
    },
    LORVERA_ACTION {
        override var url: String
            get() = super.url.removePrefix("lorvera://").removePrefix("lorvera:")
            set(value) {
                super.url = value
            }

        override fun match(url: String): Boolean {
            return storeIf(url, url.startsWith("lorvera://") || url.startsWith("lorvera:"))
        }

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Lorvera action should not perform by itself.")
        }
    },
    UNIDENTIFIED {
        override fun match(url: String): Boolean {
            // This matches every non-null URL, so it must stay the last constant or it would
            // shadow the others.
            return true
        }

        // It only logs, so an unrecognized URL is silently ignored apart from the log.
        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Nothing is performed by an unidentified click action.")
        }
    };

    /**
     * The value is held per constant and starts empty. It is replaced only by a successful match,
     * so it holds the last URL matched by that constant.
     */
    open var url: String = ""

    /**
     * To launch.
     */
    abstract fun perform(context: Context, adMessage: LorveraAdMessage?)

    /**
     * Store the url if matched, or always matched if it is UNIDENTIFIED.
     * Override [url] if the url needs to trim
     */
    abstract fun match(url: String): Boolean

    /**
     * A wrapper to store url if matched.
     */
    protected fun storeIf(url: String, valid: Boolean): Boolean {
        // The raw, untrimmed URL is stored. Constants that need trimming override the url getter.
        if (valid) {
            this.url = url
            return true
        }
        return false
    }

    protected fun showDialogForLanding(context: Context, adMessage: LorveraAdMessage?,
                                       confirmListener: (DialogInterface, Int) -> Unit) {
        // If adMessage is null, the message and button texts are null. The negative button has no
        // listener, so it only dismisses the dialog.
        AlertDialog.Builder(context)
                .setMessage(adMessage?.content)
                .setPositiveButton(adMessage?.confirm, DialogInterface.OnClickListener(confirmListener))
                .setNegativeButton(adMessage?.cancel, null)
                .create().show()
    }

    companion object {
        /**
         * A null url skips matching and yields UNIDENTIFIED. Otherwise values() gives the
         * constants in declaration order, which sets the matching priority.
         */
        fun resolve(url: String?): ClickAction {
            if (url != null)
                for (candidate in values()) {
                    if (candidate.match(url))
                        return candidate
                }
            return UNIDENTIFIED
        }
    }
}
