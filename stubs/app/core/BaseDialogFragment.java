// Stand-in for the support library's DialogFragment: the framework's own android.app.DialogFragment
// under the name the fingerprint dialog extends.
package app.core;

public class BaseDialogFragment extends android.app.DialogFragment {
}
