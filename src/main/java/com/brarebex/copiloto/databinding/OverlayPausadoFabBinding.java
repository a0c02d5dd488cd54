/*
 * Binds the FrameLayout inflated from R.layout.overlay_pausado_fab, giving typed access to its
 * TextView child and to the frame as fabPausadoRoot. Creation goes through inflate or bind, and
 * bind succeeds only when the child with id fabPausadoIcon is found below the root.
 */
package com.brarebex.copiloto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.copiloto.R;

public final class OverlayPausadoFabBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView fabPausadoIcon;

    /**
     * Refers to the same FrameLayout as rootView, so changes made through either reference apply
     * to the one view.
     */
    @NonNull
    public final FrameLayout fabPausadoRoot;

    private OverlayPausadoFabBinding(@NonNull FrameLayout rootView, @NonNull TextView fabPausadoIcon,
            @NonNull FrameLayout fabPausadoRoot) {
        this.rootView = rootView;
        this.fabPausadoIcon = fabPausadoIcon;
        this.fabPausadoRoot = fabPausadoRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayPausadoFabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayPausadoFabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while keeping attachToRoot false lets the parent generate LayoutParams
        // for the root but still returns the root itself to bind.
        View root = inflater.inflate(R.layout.overlay_pausado_fab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayPausadoFabBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // Only one lookup can fail here, so id always holds R.id.fabPausadoIcon when the block is
        // left by break.
        missingId: {
            id = R.id.fabPausadoIcon;
            TextView fabPausadoIcon = ViewBindings.findChildViewById(rootView, id);
            if (fabPausadoIcon == null) {
                break missingId;
            }

            // Taken from the root by cast rather than by lookup, so a root that is not a
            // FrameLayout throws ClassCastException here.
            FrameLayout fabPausadoRoot = (FrameLayout) rootView;

            return new OverlayPausadoFabBinding((FrameLayout) rootView, fabPausadoIcon, fabPausadoRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
