// Stand-in for the card library (cardslib), which no registry serves: the view that shows a card
// with its header and rows; replaceCard(card) replaces the card that it shows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        card.show(this);
    }

    /**
     * Same as setCard in this stub; cardslib's replaceCard also forces the card's inner layout to
     * be rebuilt.
     */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
