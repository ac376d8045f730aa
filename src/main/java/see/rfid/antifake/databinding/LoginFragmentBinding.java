/*
 * Wraps the login_fragment layout so callers get typed, non-null references to its eleven child
 * views plus the LinearLayout root. Both inflate overloads create the view tree and hand it to
 * bind, which looks up each required id in a fixed order and builds the binding only if every
 * lookup succeeds. Otherwise it throws, naming the first id it could not find. All fields are
 * final and set once in the private constructor, so a binding stays tied to the tree it was built
 * from.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import see.rfid.antifake.R;
import see.rfid.antifake.widget.ClearEditText;
import see.rfid.antifake.widget.CountdownView;
import see.rfid.antifake.widget.PasswordEditText;

public final class LoginFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnLoginCommit;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final CountdownView cvLoginCountdown;

  @NonNull
  public final AppCompatEditText etLoginCode;

  @NonNull
  public final PasswordEditText etLoginPassword;

  @NonNull
  public final ClearEditText etUsername;

  @NonNull
  public final AppCompatImageView ivLoginLogo;

  @NonNull
  public final LinearLayout llLoginBody;

  @NonNull
  public final TextView tvChangeEnv;

  @NonNull
  public final TextView tvEnv;

  @NonNull
  public final TextView tvPrivacy;

  private LoginFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnLoginCommit, @NonNull CheckBox cbAgree,
      @NonNull CountdownView cvLoginCountdown, @NonNull AppCompatEditText etLoginCode,
      @NonNull PasswordEditText etLoginPassword, @NonNull ClearEditText etUsername,
      @NonNull AppCompatImageView ivLoginLogo, @NonNull LinearLayout llLoginBody,
      @NonNull TextView tvChangeEnv, @NonNull TextView tvEnv, @NonNull TextView tvPrivacy) {
    this.rootView = rootView;
    this.btnLoginCommit = btnLoginCommit;
    this.cbAgree = cbAgree;
    this.cvLoginCountdown = cvLoginCountdown;
    this.etLoginCode = etLoginCode;
    this.etLoginPassword = etLoginPassword;
    this.etUsername = etUsername;
    this.ivLoginLogo = ivLoginLogo;
    this.llLoginBody = llLoginBody;
    this.tvChangeEnv = tvChangeEnv;
    this.tvEnv = tvEnv;
    this.tvPrivacy = tvPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater no container to create layout params from, so layout_
    // attributes on the XML root are dropped and the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; a non-null parent only supplies layout params. The add
    // happens below, and when attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break it still names the view that was absent.
    int id;
    // Any break jumps past the return to the exception at the end of the method; only a run that
    // passes every null check reaches the constructor.
    missingId: {
      id = R.id.btn_login_commit;
      // findViewById searches the root and all its descendants. Its generic result is cast to the
      // declared type, so a view of the wrong class throws ClassCastException instead of reaching
      // the null check.
      AppCompatButton btnLoginCommit = rootView.findViewById(id);
      if (btnLoginCommit == null) {
        break missingId;
      }

      id = R.id.cb_agree;
      CheckBox cbAgree = rootView.findViewById(id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.cv_login_countdown;
      CountdownView cvLoginCountdown = rootView.findViewById(id);
      if (cvLoginCountdown == null) {
        break missingId;
      }

      id = R.id.et_login_code;
      AppCompatEditText etLoginCode = rootView.findViewById(id);
      if (etLoginCode == null) {
        break missingId;
      }

      id = R.id.et_login_password;
      PasswordEditText etLoginPassword = rootView.findViewById(id);
      if (etLoginPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      ClearEditText etUsername = rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.iv_login_logo;
      AppCompatImageView ivLoginLogo = rootView.findViewById(id);
      if (ivLoginLogo == null) {
        break missingId;
      }

      id = R.id.ll_login_body;
      LinearLayout llLoginBody = rootView.findViewById(id);
      if (llLoginBody == null) {
        break missingId;
      }

      id = R.id.tv_change_env;
      TextView tvChangeEnv = rootView.findViewById(id);
      if (tvChangeEnv == null) {
        break missingId;
      }

      id = R.id.tv_env;
      TextView tvEnv = rootView.findViewById(id);
      if (tvEnv == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = rootView.findViewById(id);
      if (tvPrivacy == null) {
        break missingId;
      }

      // The cast requires the layout root itself to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LoginFragmentBinding((LinearLayout) rootView, btnLoginCommit, cbAgree,
          cvLoginCountdown, etLoginCode, etLoginPassword, etUsername, ivLoginLogo, llLoginBody,
          tvChangeEnv, tvEnv, tvPrivacy);
    }
    // Turns the failing id into its full resource name. If cb_agree were absent, the message would
    // read "Missing required view with ID: " followed by a name of the form package:id/cb_agree.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
