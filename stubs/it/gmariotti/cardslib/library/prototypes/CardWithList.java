// Stand-in for the card library (cardslib), which no registry serves: a card with a header and a
// list of rows. init() builds it: the header from initCardHeader(), then setupCard(), then the
// rows from initChildren(); each row is getChildLayoutId()'s layout bound by
// setupChildView(row, view), and a tap on it calls that row's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;
    private boolean clickable = true;

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void setupCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    // Whether the card as a whole takes taps
    protected final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final void init() {
        header = initCardHeader();
        setupCard();
        rows = initChildren();
    }

    // Fills the parent with the header and the rows
    public final void show(ViewGroup parent) {
        parent.removeAllViews();
        parent.setClickable(clickable);
        parent.addView(header.inflate(parent));
        for (final ListObject row : rows) {
            View view = setupChildView(row, LayoutInflater.from(getContext()).inflate(getChildLayoutId(), parent, false));
            final OnItemClickListener listener = row instanceof DefaultListObject ? ((DefaultListObject) row).listener : null;
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(row);
                    }
                });
            }
            parent.addView(view);
        }
    }

    // A row of the card
    public interface ListObject {
    }

    // Called when a row is tapped
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    // A row that belongs to a card and may have a tap listener
    public static class DefaultListObject implements ListObject {
        protected final Card parentCard;
        private OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
            this.parentCard = parentCard;
        }

        public final void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
