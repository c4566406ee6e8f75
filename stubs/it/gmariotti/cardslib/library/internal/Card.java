// Stand-in for the card library (cardslib), which no registry serves: the card, the base of
// every card.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public abstract class Card {
    private final Context context;

    protected Card(Context context) {
        this.context = context;
    }

    // The context that the card was made with
    public final Context getContext() {
        return context;
    }
}
