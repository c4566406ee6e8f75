// Stand-in for the card library (cardslib), which no registry serves: a card with a header and a
// list of rows. A() builds it: the header from a(), then b(), then the rows from c(); each row
// is d()'s layout bound by a(row, view), and a tap on it calls that row's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;
    private boolean clickable = true;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract View a(c row, View view);

    public abstract int d();

    // Whether the card as a whole takes taps
    protected final void a(boolean clickable) {
        this.clickable = clickable;
    }

    public final void A() {
        header = a();
        b();
        rows = c();
    }

    // Fills the parent with the header and the rows
    public final void show(ViewGroup parent) {
        parent.removeAllViews();
        parent.setClickable(clickable);
        parent.addView(header.inflate(parent));
        for (final c row : rows) {
            View view = a(row, LayoutInflater.from(m()).inflate(d(), parent, false));
            final d listener = row instanceof a_3 ? ((a_3) row).listener : null;
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.a(row);
                    }
                });
            }
            parent.addView(view);
        }
    }

    // A row of the card
    public interface c {
    }

    // Called when a row is tapped
    public interface d {
        void a(c row);
    }

    // A row that belongs to a card and may have a tap listener
    public static class a_3 implements c {
        protected final b_2 parentCard;
        private d listener;

        public a_3(b_2 parentCard) {
            this.parentCard = parentCard;
        }

        public final void a(d listener) {
            this.listener = listener;
        }
    }
}
