// Stand-in for the support library's Fragment: the framework's android.app.Fragment.
package app.core;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class PageFragment extends Fragment {

    public static PageFragment instantiate(Context context, String className, Bundle args) {
        return (PageFragment) Fragment.instantiate(context, className, args);
    }
}
