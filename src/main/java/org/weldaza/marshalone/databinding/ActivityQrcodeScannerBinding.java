/*
 * Holds direct references to the QR scanner screen's graphic overlay and camera preview after the
 * layout is inflated. Both inflate overloads create the view tree from the activity_qrcode_scanner
 * layout and pass its root to bind. bind looks up each required child in order and either builds
 * the binding or throws. getRoot returns the same root that bind was given.
 */
package org.weldaza.marshalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.weldaza.marshalone.R;
import org.weldaza.utils.qrscanner.CameraSourcePreview;
import org.weldaza.utils.qrscanner.GraphicOverlay;

public final class ActivityQrcodeScannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final CameraSourcePreview preview;

  private ActivityQrcodeScannerBinding(@NonNull RelativeLayout rootView,
      @NonNull GraphicOverlay graphicOverlay, @NonNull CameraSourcePreview preview) {
    this.rootView = rootView;
    this.graphicOverlay = graphicOverlay;
    this.preview = preview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only lets the inflater give the root layout params suited to that
    // parent. Attaching happens in the addView call below, so attachToParent true with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.activity_qrcode_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeScannerBinding bind(@NonNull View rootView) {
    // Reassigned before every lookup so that, after a break, it names the view that was missing.
    int id;
    missingId: {
      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.preview;
      CameraSourcePreview preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      return new ActivityQrcodeScannerBinding((RelativeLayout) rootView, graphicOverlay, preview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
