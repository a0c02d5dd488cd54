/*
 * Wraps the card inflated from R.layout.overlay_jornada together with its thirteen TextView
 * children, so callers reach each view through a final field instead of repeated lookups. Either
 * inflate method builds the view tree and hands it to bind, which resolves every child by id and
 * constructs the object only when all are present; otherwise it throws, naming the first id not
 * found. Instances hold no state beyond these references, which stay fixed for the life of the
 * binding.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Every field is final and set once by the private constructor, so a binding can only come from
 * bind or inflate.
 */
public final class OverlayJornadaBinding implements ViewBinding {
    /**
     * The inflated root, returned by getRoot as a MaterialCardView; bind casts to that type, so a
     * layout whose top element is any other type fails there with ClassCastException.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView jornadaBtnPausar;

    @NonNull
    public final TextView jornadaHoras;

    @NonNull
    public final TextView jornadaIngreso;

    @NonNull
    public final TextView jornadaKm;

    @NonNull
    public final TextView jornadaMeta;

    @NonNull
    public final TextView jornadaMinHora;

    @NonNull
    public final TextView jornadaMinKm;

    @NonNull
    public final TextView jornadaModo;

    @NonNull
    public final TextView jornadaObdAlerta;

    @NonNull
    public final TextView jornadaOfertas;

    @NonNull
    public final TextView jornadaTitulo;

    @NonNull
    public final TextView jornadaUsdHora;

    @NonNull
    public final TextView jornadaUsdKm;

    /**
     * Private so that only bind, after confirming each child is non-null, can create instances;
     * the arguments arrive in the same order as the lookups there.
     */
    private OverlayJornadaBinding(@NonNull MaterialCardView rootView, @NonNull TextView jornadaBtnPausar,
            @NonNull TextView jornadaHoras, @NonNull TextView jornadaIngreso, @NonNull TextView jornadaKm,
            @NonNull TextView jornadaMeta, @NonNull TextView jornadaMinHora, @NonNull TextView jornadaMinKm,
            @NonNull TextView jornadaModo, @NonNull TextView jornadaObdAlerta, @NonNull TextView jornadaOfertas,
            @NonNull TextView jornadaTitulo, @NonNull TextView jornadaUsdHora, @NonNull TextView jornadaUsdKm) {
        this.rootView = rootView;
        this.jornadaBtnPausar = jornadaBtnPausar;
        this.jornadaHoras = jornadaHoras;
        this.jornadaIngreso = jornadaIngreso;
        this.jornadaKm = jornadaKm;
        this.jornadaMeta = jornadaMeta;
        this.jornadaMinHora = jornadaMinHora;
        this.jornadaMinKm = jornadaMinKm;
        this.jornadaModo = jornadaModo;
        this.jornadaObdAlerta = jornadaObdAlerta;
        this.jornadaOfertas = jornadaOfertas;
        this.jornadaTitulo = jornadaTitulo;
        this.jornadaUsdHora = jornadaUsdHora;
        this.jornadaUsdKm = jornadaUsdKm;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayJornadaBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no LayoutParams from a container and must be
        // given them when later added to one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayJornadaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than parent,
        // while a non-null parent still lets the root's layout attributes produce matching
        // LayoutParams; attaching is done by hand afterward.
        View root = inflater.inflate(R.layout.overlay_jornada, parent, false);
        // Callers passing true must supply a parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayJornadaBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // The labeled block lets each failed lookup jump straight to the error path below with id
        // still naming the view just searched; success never falls out of the block because it
        // ends in return.
        missingId: {
            id = R.id.jornadaBtnPausar;
            TextView jornadaBtnPausar = ViewBindings.findChildViewById(rootView, id);
            if (jornadaBtnPausar == null) {
                break missingId;
            }

            id = R.id.jornadaHoras;
            TextView jornadaHoras = ViewBindings.findChildViewById(rootView, id);
            if (jornadaHoras == null) {
                break missingId;
            }

            id = R.id.jornadaIngreso;
            TextView jornadaIngreso = ViewBindings.findChildViewById(rootView, id);
            if (jornadaIngreso == null) {
                break missingId;
            }

            // For example, if only jornadaKm were absent, the first three lookups succeed, id is
            // left as R.id.jornadaKm, and the exception names that id.
            id = R.id.jornadaKm;
            TextView jornadaKm = ViewBindings.findChildViewById(rootView, id);
            if (jornadaKm == null) {
                break missingId;
            }

            id = R.id.jornadaMeta;
            TextView jornadaMeta = ViewBindings.findChildViewById(rootView, id);
            if (jornadaMeta == null) {
                break missingId;
            }

            id = R.id.jornadaMinHora;
            TextView jornadaMinHora = ViewBindings.findChildViewById(rootView, id);
            if (jornadaMinHora == null) {
                break missingId;
            }

            id = R.id.jornadaMinKm;
            TextView jornadaMinKm = ViewBindings.findChildViewById(rootView, id);
            if (jornadaMinKm == null) {
                break missingId;
            }

            id = R.id.jornadaModo;
            TextView jornadaModo = ViewBindings.findChildViewById(rootView, id);
            if (jornadaModo == null) {
                break missingId;
            }

            id = R.id.jornadaObdAlerta;
            TextView jornadaObdAlerta = ViewBindings.findChildViewById(rootView, id);
            if (jornadaObdAlerta == null) {
                break missingId;
            }

            id = R.id.jornadaOfertas;
            TextView jornadaOfertas = ViewBindings.findChildViewById(rootView, id);
            if (jornadaOfertas == null) {
                break missingId;
            }

            id = R.id.jornadaTitulo;
            TextView jornadaTitulo = ViewBindings.findChildViewById(rootView, id);
            if (jornadaTitulo == null) {
                break missingId;
            }

            id = R.id.jornadaUsdHora;
            TextView jornadaUsdHora = ViewBindings.findChildViewById(rootView, id);
            if (jornadaUsdHora == null) {
                break missingId;
            }

            id = R.id.jornadaUsdKm;
            TextView jornadaUsdKm = ViewBindings.findChildViewById(rootView, id);
            if (jornadaUsdKm == null) {
                break missingId;
            }

            // All thirteen children are non-null by this point; only the cast of the root can
            // still fail.
            return new OverlayJornadaBinding((MaterialCardView) rootView, jornadaBtnPausar, jornadaHoras,
                    jornadaIngreso, jornadaKm, jornadaMeta, jornadaMinHora, jornadaMinKm, jornadaModo, jornadaObdAlerta,
                    jornadaOfertas, jornadaTitulo, jornadaUsdHora, jornadaUsdKm);
        }
        // id always comes from R.id, so the name resolves, for example to
        // "com.brarebex.copiloto:id/jornadaMeta" when that child is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
