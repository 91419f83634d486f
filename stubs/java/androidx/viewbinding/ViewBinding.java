package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

/** Stand-in for androidx.viewbinding:viewbinding, a library that no registry here serves: same API. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
