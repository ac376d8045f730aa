/*
 * Gives typed access to the button, the image and the two text views of the device_item layout.
 * Both inflate overloads inflate that layout and pass its root to bind. bind looks up each child
 * by id, stops at the first one it cannot find and throws a NullPointerException naming that
 * resource. The views and the root, cast to ConstraintLayout, are kept in final fields, so an
 * instance exists only when all four children were found.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import see.rfid.antifake.R;

public final class DeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton connectBtn;

  @NonNull
  public final ImageView deviceIv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView rssiTv;

  private DeviceItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton connectBtn,
      @NonNull ImageView deviceIv, @NonNull TextView nameTv, @NonNull TextView rssiTv) {
    this.rootView = rootView;
    this.connectBtn = connectBtn;
    this.deviceIv = deviceIv;
    this.nameTv = nameTv;
    this.rssiTv = rssiTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, so
    // bind receives the right view; a given parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.device_item, parent, false);
    // A caller passing true must also pass a non-null parent, because the view is added to it by
    // hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceItemBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.connect_btn;
      AppCompatButton connectBtn = rootView.findViewById(id);
      if (connectBtn == null) {
        break missingId;
      }

      id = R.id.device_iv;
      ImageView deviceIv = rootView.findViewById(id);
      if (deviceIv == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = rootView.findViewById(id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.rssi_tv;
      TextView rssiTv = rootView.findViewById(id);
      if (rssiTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top-level view is not a
      // ConstraintLayout.
      return new DeviceItemBinding((ConstraintLayout) rootView, connectBtn, deviceIv, nameTv,
          rssiTv);
    }
    // id still holds the value from the lookup that failed, because each break leaves the block
    // right after a null result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
