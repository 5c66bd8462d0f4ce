// Stand-in for androidx.viewbinding.ViewBinding (Android Gradle Plugin's view binding runtime), which no
// registry reachable here serves. Only what the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A type that holds the views of one inflated layout. */
public interface ViewBinding {
    /** The outermost view of the bound layout. */
    @NonNull
    View getRoot();
}
