// Stand-in for the card library (cardslib), which no registry serves: a card's header, made from
// its own layout; a(View) binds the inflated layout, A is its title.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class i {
    private final Context context;
    private final int layout;
    public String A;

    public i(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public final void a(String title) {
        A = title;
    }

    public abstract void a(View view);

    public final View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        a(view);
        return view;
    }
}
