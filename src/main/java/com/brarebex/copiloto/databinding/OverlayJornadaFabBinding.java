/*
 * Binds the small FrameLayout inflated from R.layout.overlay_jornada_fab, exposing its single
 * TextView child and the frame itself. inflate builds the tree and bind checks for the one
 * required child, throwing with its resource name if it is absent.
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

public final class OverlayJornadaFabBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView fabIcon;

    /**
     * Same object as rootView: bind fills it by casting the root, so it needs no lookup and cannot
     * be missing.
     */
    @NonNull
    public final FrameLayout fabRoot;

    private OverlayJornadaFabBinding(@NonNull FrameLayout rootView, @NonNull TextView fabIcon,
            @NonNull FrameLayout fabRoot) {
        this.rootView = rootView;
        this.fabIcon = fabIcon;
        this.fabRoot = fabRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverlayJornadaFabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverlayJornadaFabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is kept false so the returned view is the frame itself, with addView below
        // doing the attach when asked; a true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.overlay_jornada_fab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverlayJornadaFabBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.fabIcon;
            TextView fabIcon = ViewBindings.findChildViewById(rootView, id);
            if (fabIcon == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's top element is not a FrameLayout.
            FrameLayout fabRoot = (FrameLayout) rootView;

            return new OverlayJornadaFabBinding((FrameLayout) rootView, fabIcon, fabRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
