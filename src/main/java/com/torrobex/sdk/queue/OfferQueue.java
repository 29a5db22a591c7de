package com.torrobex.sdk.queue;

import com.elderix.sdk.model.AdData;

import java.util.LinkedList;

/**
 * Offers waiting for the offer screen, first in first out. The screen shows the head; onFinish
 * ends it and tells its listener.
 */
public class OfferQueue {

    public interface OfferListener {
        void onDisplayed();
        void onClicked();
        void onDismissed();
    }

    public static class Offer {
        public final AdData ad;
        public final String placement;
        public final String token;
        public final OfferListener listener;

        public Offer(AdData ad, String placement, String token, OfferListener listener) {
            this.ad = ad;
            this.placement = placement;
            this.token = token;
            this.listener = listener;
        }
    }

    public interface FinishListener {
        void onFinished(Offer offer);
    }

    private final LinkedList<Offer> offers = new LinkedList<Offer>();
    private FinishListener finishListener = null;

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public synchronized void add(Offer offer) {
        this.offers.add(offer);
    }

    public synchronized Offer peek() {
        return this.offers.peek();
    }

    public synchronized boolean isEmpty() {
        return this.offers.isEmpty();
    }

    public synchronized boolean contains(String placement) {
        for (Offer offer : this.offers) {
            if (offer.placement != null && offer.placement.equals(placement)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void remove(String placement) {
        for (java.util.Iterator<Offer> it = this.offers.iterator(); it.hasNext(); ) {
            Offer offer = it.next();
            if (offer.placement != null && offer.placement.equals(placement)) {
                it.remove();
            }
        }
    }

    /**
     * The offer on screen is done: it leaves the queue and its listener hears of the dismissal.
     */
    public void onFinish() {
        Offer offer;
        synchronized (this) {
            offer = this.offers.poll();
        }
        if (offer == null) {
            return;
        }
        if (offer.listener != null) {
            offer.listener.onDismissed();
        }
        if (this.finishListener != null) {
            this.finishListener.onFinished(offer);
        }
    }
}
