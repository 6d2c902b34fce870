/*
 * Stand-in for androidx.fragment's Fragment (its AAR and the twenty it pulls are not served): the
 * framework's Fragment, hosted by an Activity's FragmentManager.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
