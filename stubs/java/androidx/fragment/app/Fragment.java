package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's Fragment, whose AAR needs Android's resource merge that this
 * Maven build lacks: the framework's android.app.Fragment, driven by the framework's
 * FragmentManager, does the work.
 */
public class Fragment extends android.app.Fragment
{
}
