// Stand-in for the support library's FragmentActivity (obfuscated b.h.a.e), built on the framework Activity.
package b.h.a;

import android.app.Activity;
import android.app.FragmentManager;

public class e extends Activity {

    /** The fragment manager that c_2.a(manager, tag) shows dialogs in. */
    public FragmentManager d() {
        return getFragmentManager();
    }
}
