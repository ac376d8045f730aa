/*
 * Wraps the layout_loading layout, exposing its LinearLayout root, the loadingTv text view and the
 * stopBtn button through final fields. The inflate overloads inflate the layout detached,
 * optionally attach it and pass the root to bind. bind looks up loading_tv and then stop_btn, and
 * throws a NullPointerException naming the first id that is absent.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import see.rfid.antifake.R;

public final class LayoutLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadingTv;

  @NonNull
  public final Button stopBtn;

  private LayoutLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView loadingTv,
      @NonNull Button stopBtn) {
    this.rootView = rootView;
    this.loadingTv = loadingTv;
    this.stopBtn = stopBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the layout root as the value passed to bind; parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.loading_tv;
      TextView loadingTv = rootView.findViewById(id);
      if (loadingTv == null) {
        break missingId;
      }

      id = R.id.stop_btn;
      Button stopBtn = rootView.findViewById(id);
      if (stopBtn == null) {
        break missingId;
      }

      // This is reached only when both views were found; the root must be a LinearLayout or the
      // cast throws ClassCastException.
      return new LayoutLoadingBinding((LinearLayout) rootView, loadingTv, stopBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
