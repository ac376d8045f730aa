/*
 * Binds the main_activity layout. Its FrameLayout root is exposed both by getRoot and as the
 * container field, next to one required TextView. The inflate overloads build the tree and
 * delegate to bind, which throws a NullPointerException naming test_v if that view is absent.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import see.rfid.antifake.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView testV;

  private MainActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull TextView testV) {
    this.rootView = rootView;
    this.container = container;
    this.testV = testV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true, parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // container is the root itself, not a looked-up child, so no id is checked for it; the cast
      // throws ClassCastException if the root is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.test_v;
      TextView testV = rootView.findViewById(id);
      if (testV == null) {
        break missingId;
      }

      return new MainActivityBinding((FrameLayout) rootView, container, testV);
    }
    // test_v is the only lookup that can break out of the block, so id always holds it when this
    // line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
