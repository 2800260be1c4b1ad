// Stand-in for androidx.viewbinding.ViewBinding (Android Gradle Plugin's view binding runtime, not
// served on Maven Central), which powermenu's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
