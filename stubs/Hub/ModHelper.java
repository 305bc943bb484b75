// Stand-in for Hub.ModHelper: outside code that MainActivity.onCreate calls once (ModHelper.Mod(this)).
// The class is not part of this project and no library serves it; nothing in the code tells what it
// does, so the stand-in does nothing. It unlocks nothing and changes no setting.
package Hub;

import android.app.Activity;

public class ModHelper {

    public static void Mod(Activity activity) {
    }
}
