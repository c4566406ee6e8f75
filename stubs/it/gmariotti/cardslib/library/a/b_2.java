// Stand-in for the card library (cardslib), which no registry serves: the card, the base of
// every card, under the name that the app calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {
    private final Context context;

    protected b_2(Context context) {
        this.context = context;
    }

    // The context that the card was made with
    public final Context m() {
        return context;
    }
}
