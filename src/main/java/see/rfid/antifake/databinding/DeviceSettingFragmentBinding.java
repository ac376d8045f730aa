/*
 * Gives typed access to the seven SettingBar rows and the TitleBar of the device_setting_fragment
 * layout, stored with the LinearLayout root in final fields. Both inflate overloads end in bind,
 * which finds each child by id in a fixed order and throws a NullPointerException naming the first
 * one absent, so a built instance always has every field set. The class keeps no state beyond
 * these view references.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.hjq.bar.TitleBar;

import see.rfid.antifake.R;
import see.rfid.antifake.widget.SettingBar;

public final class DeviceSettingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingBar sbSettingAddress;

  @NonNull
  public final SettingBar sbSettingBattery;

  @NonNull
  public final SettingBar sbSettingExit;

  @NonNull
  public final SettingBar sbSettingPassword;

  @NonNull
  public final SettingBar sbSettingPower;

  @NonNull
  public final SettingBar sbSettingTest;

  @NonNull
  public final SettingBar sbSettingUpdate;

  @NonNull
  public final TitleBar titleBar;

  private DeviceSettingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull SettingBar sbSettingAddress, @NonNull SettingBar sbSettingBattery,
      @NonNull SettingBar sbSettingExit, @NonNull SettingBar sbSettingPassword,
      @NonNull SettingBar sbSettingPower, @NonNull SettingBar sbSettingTest,
      @NonNull SettingBar sbSettingUpdate, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.sbSettingAddress = sbSettingAddress;
    this.sbSettingBattery = sbSettingBattery;
    this.sbSettingExit = sbSettingExit;
    this.sbSettingPassword = sbSettingPassword;
    this.sbSettingPower = sbSettingPower;
    this.sbSettingTest = sbSettingTest;
    this.sbSettingUpdate = sbSettingUpdate;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSettingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root gets no layout parameters from
    // a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout root that bind expects;
    // adding it afterwards still lets a given parent supply layout parameters.
    View root = inflater.inflate(R.layout.device_setting_fragment, parent, false);
    if (attachToParent) {
      // This line runs only when attachToParent is true, and the parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSettingFragmentBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run from sb_setting_address through sb_setting_update and then title_bar; if
      // several views are missing, only the first in this order is reported.
      id = R.id.sb_setting_address;
      SettingBar sbSettingAddress = rootView.findViewById(id);
      if (sbSettingAddress == null) {
        break missingId;
      }

      id = R.id.sb_setting_battery;
      SettingBar sbSettingBattery = rootView.findViewById(id);
      if (sbSettingBattery == null) {
        break missingId;
      }

      id = R.id.sb_setting_exit;
      SettingBar sbSettingExit = rootView.findViewById(id);
      if (sbSettingExit == null) {
        break missingId;
      }

      id = R.id.sb_setting_password;
      SettingBar sbSettingPassword = rootView.findViewById(id);
      if (sbSettingPassword == null) {
        break missingId;
      }

      id = R.id.sb_setting_power;
      SettingBar sbSettingPower = rootView.findViewById(id);
      if (sbSettingPower == null) {
        break missingId;
      }

      id = R.id.sb_setting_test;
      SettingBar sbSettingTest = rootView.findViewById(id);
      if (sbSettingTest == null) {
        break missingId;
      }

      id = R.id.sb_setting_update;
      SettingBar sbSettingUpdate = rootView.findViewById(id);
      if (sbSettingUpdate == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout's root is another view
      // type.
      return new DeviceSettingFragmentBinding((LinearLayout) rootView, sbSettingAddress,
          sbSettingBattery, sbSettingExit, sbSettingPassword, sbSettingPower, sbSettingTest,
          sbSettingUpdate, titleBar);
    }
    // id holds the value from the failed lookup, and getResourceName turns it into the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
