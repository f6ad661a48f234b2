// Stand-in for the coroutine dispatcher on an Android handler: i is the handler.
package Z3;

import android.os.Handler;

public final class d_2 {
    public final Handler i;

    public d_2(Handler handler) {
        this.i = handler;
    }
}
