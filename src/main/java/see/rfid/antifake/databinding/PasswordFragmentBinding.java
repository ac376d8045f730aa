/*
 * Binds the password_fragment layout, giving typed references to its button, three password
 * fields, username field, body container and title bar. The inflate overloads create the tree and
 * pass it to bind, which checks each required id in turn under the given root. It throws a
 * NullPointerException naming the first missing one, so a binding is only ever built with every
 * field present.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.hjq.bar.TitleBar;

import see.rfid.antifake.R;
import see.rfid.antifake.widget.ClearEditText;
import see.rfid.antifake.widget.PasswordEditText;

public final class PasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnLoginCommit;

  @NonNull
  public final PasswordEditText etConfirmPassword;

  @NonNull
  public final PasswordEditText etNewPassword;

  @NonNull
  public final PasswordEditText etOldPassword;

  @NonNull
  public final ClearEditText etUsername;

  @NonNull
  public final LinearLayout llLoginBody;

  @NonNull
  public final TitleBar titleBar;

  private PasswordFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnLoginCommit, @NonNull PasswordEditText etConfirmPassword,
      @NonNull PasswordEditText etNewPassword, @NonNull PasswordEditText etOldPassword,
      @NonNull ClearEditText etUsername, @NonNull LinearLayout llLoginBody,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.btnLoginCommit = btnLoginCommit;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.etUsername = etUsername;
    this.llLoginBody = llLoginBody;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; a non-null parent only supplies layout params, and
    // attachToParent set to true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.password_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids such as btn_login_commit, et_username and ll_login_body are app-wide R constants
      // shared with other layouts, but each lookup only searches below this rootView.
      id = R.id.btn_login_commit;
      AppCompatButton btnLoginCommit = rootView.findViewById(id);
      if (btnLoginCommit == null) {
        break missingId;
      }

      // The three PasswordEditText fields share a type and differ only by id, so they are checked
      // in the order confirm, new, old, and the error names whichever is missing first.
      id = R.id.et_confirm_password;
      PasswordEditText etConfirmPassword = rootView.findViewById(id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.et_new_password;
      PasswordEditText etNewPassword = rootView.findViewById(id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.et_old_password;
      PasswordEditText etOldPassword = rootView.findViewById(id);
      if (etOldPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      ClearEditText etUsername = rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.ll_login_body;
      LinearLayout llLoginBody = rootView.findViewById(id);
      if (llLoginBody == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException after every
      // child lookup has already succeeded.
      return new PasswordFragmentBinding((LinearLayout) rootView, btnLoginCommit, etConfirmPassword,
          etNewPassword, etOldPassword, etUsername, llLoginBody, titleBar);
    }
    // Resolves the failing id to its resource name for the message; the id was set just before the
    // lookup that broke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
