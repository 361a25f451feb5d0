/*
 * Carries the loaded promo list to EventBus subscribers.
 */
package in.bravebex.shell.main;

import java.util.ArrayList;

public class PromoEvent {
    public final ArrayList<PromoItem> promoItems;

    public PromoEvent(ArrayList<PromoItem> promoItems) {
        this.promoItems = promoItems;
    }
}
