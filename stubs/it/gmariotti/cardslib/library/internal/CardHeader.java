// Stand-in for the card library (cardslib), which no registry serves: a card's header, made from
// its own layout; setupInnerViewElements(View) binds the inflated layout, mTitle is its title.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CardHeader {
    private final Context context;
    private final int layout;
    public String mTitle;

    public CardHeader(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    public abstract void setupInnerViewElements(View view);

    public final View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        setupInnerViewElements(view);
        return view;
    }
}
