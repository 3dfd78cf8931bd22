/*
 * Interface for the work behind a card view: its elevation, corner radius, background colour and
 * shadow listeners. Every method except initStatic takes the CardViewUtils.CardView it acts on, so
 * the card is passed in with each call. initialize receives the starting colour list, radius,
 * elevation and maximum elevation in one call.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;

abstract interface CardDelegate {
    public abstract float getElevation (CardViewUtils.CardView cardView);

    public abstract float getRadius (CardViewUtils.CardView cardView);

    public abstract void initStatic ();

    public abstract void initialize (CardViewUtils.CardView cardView, Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation);

    public abstract void resetDelegate (CardViewUtils.CardView cardView);

    public abstract void setBackgroundColor (CardViewUtils.CardView cardView, ColorStateList colorStateList);

    public abstract void setElevation(CardViewUtils.CardView cardView, float elevation);

    public abstract void setMaxElevation (CardViewUtils.CardView cardView, float maxElevation);

    public abstract void setRadius (CardViewUtils.CardView cardView, float radius);

    public abstract void addShadowListener (CardViewUtils.CardView cardView);
    public abstract void removeShadowListener (CardViewUtils.CardView cardView);
}
