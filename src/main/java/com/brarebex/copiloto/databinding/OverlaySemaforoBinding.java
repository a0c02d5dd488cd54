/*
 * Binds the card inflated from R.layout.overlay_semaforo to its children: ten TextViews and one
 * LinearLayout, overlayHeader. inflate creates the view tree, optionally adds it to a parent, and
 * passes it to bind, which searches for the eleven children by id in a fixed order and builds the
 * binding only when none is missing. A missing child ends the search at once and produces a
 * NullPointerException naming that id, so later children are never looked up.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.card.MaterialCardView;

public final class OverlaySemaforoBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView overlayEmoji;

    /**
     * The only non-TextView child; bind requests it as a LinearLayout, so the layout must declare
     * that id on a LinearLayout or a subclass, or the assignment throws ClassCastException.
     */
    @NonNull
    public final LinearLayout overlayHeader;

    @NonNull
    public final TextView overlayHora;

    @NonNull
    public final TextView overlayIngreso;

    @NonNull
    public final TextView overlayKm;

    @NonNull
    public final TextView overlayLabel;

    @NonNull
    public final TextView overlayMeta;

    @NonNull
    public final TextView overlayMinHora;

    @NonNull
    public final TextView overlayMinKm;

    @NonNull
    public final TextView overlayNeto;

    @NonNull
    public final TextView overlayPay;

    /**
     * Arguments mirror the field order, with overlayHeader second; swapping two TextView arguments
     * would compile yet point fields at the wrong views.
     */
    private OverlaySemaforoBinding(@NonNull MaterialCardView rootView, @NonNull TextView overlayEmoji,
            @NonNull LinearLayout overlayHeader, @NonNull TextView overlayHora, @NonNull TextView overlayIngreso,
            @NonNull TextView overlayKm, @NonNull TextView overlayLabel, @NonNull TextView overlayMeta,
            @NonNull TextView overlayMinHora, @NonNull TextView overlayMinKm, @NonNull TextView overlayNeto,
            @NonNull TextView overlayPay) {
        this.rootView = rootView;
        this.overlayEmoji = overlayEmoji;
        this.overlayHeader = overlayHeader;
        this.overlayHora = overlayHora;
        this.overlayIngreso = overlayIngreso;
        this.overlayKm = overlayKm;
        this.overlayLabel = overlayLabel;
        this.overlayMeta = overlayMeta;
        this.overlayMinHora = overlayMinHora;
        this.overlayMinKm = overlayMinKm;
        this.overlayNeto = overlayNeto;
        this.overlayPay = overlayPay;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlaySemaforoBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): no parent, no LayoutParams from a
        // container, nothing attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlaySemaforoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the call returns the card itself, which bind needs as its
        // root; attaching happens only through addView below.
        View root = inflater.inflate(R.layout.overlay_semaforo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlaySemaforoBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.overlayEmoji;
            TextView overlayEmoji = ViewBindings.findChildViewById(rootView, id);
            if (overlayEmoji == null) {
                break missingId;
            }

            id = R.id.overlayHeader;
            // If overlayEmoji was found but this lookup returns null, id equals R.id.overlayHeader
            // and the error message names overlayHeader.
            LinearLayout overlayHeader = ViewBindings.findChildViewById(rootView, id);
            if (overlayHeader == null) {
                break missingId;
            }

            id = R.id.overlayHora;
            TextView overlayHora = ViewBindings.findChildViewById(rootView, id);
            if (overlayHora == null) {
                break missingId;
            }

            id = R.id.overlayIngreso;
            TextView overlayIngreso = ViewBindings.findChildViewById(rootView, id);
            if (overlayIngreso == null) {
                break missingId;
            }

            id = R.id.overlayKm;
            TextView overlayKm = ViewBindings.findChildViewById(rootView, id);
            if (overlayKm == null) {
                break missingId;
            }

            id = R.id.overlayLabel;
            TextView overlayLabel = ViewBindings.findChildViewById(rootView, id);
            if (overlayLabel == null) {
                break missingId;
            }

            id = R.id.overlayMeta;
            TextView overlayMeta = ViewBindings.findChildViewById(rootView, id);
            if (overlayMeta == null) {
                break missingId;
            }

            id = R.id.overlayMinHora;
            TextView overlayMinHora = ViewBindings.findChildViewById(rootView, id);
            if (overlayMinHora == null) {
                break missingId;
            }

            id = R.id.overlayMinKm;
            TextView overlayMinKm = ViewBindings.findChildViewById(rootView, id);
            if (overlayMinKm == null) {
                break missingId;
            }

            id = R.id.overlayNeto;
            TextView overlayNeto = ViewBindings.findChildViewById(rootView, id);
            if (overlayNeto == null) {
                break missingId;
            }

            id = R.id.overlayPay;
            TextView overlayPay = ViewBindings.findChildViewById(rootView, id);
            if (overlayPay == null) {
                break missingId;
            }

            // Reached only after all eleven lookups return non-null; the cast requires the root to
            // be a MaterialCardView.
            return new OverlaySemaforoBinding((MaterialCardView) rootView, overlayEmoji, overlayHeader, overlayHora,
                    overlayIngreso, overlayKm, overlayLabel, overlayMeta, overlayMinHora, overlayMinKm, overlayNeto,
                    overlayPay);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // identifies the view by name rather than by number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
