/*
 * Binds the main_fragment layout. The LinearLayout root doubles as the main field, and four
 * children (a navigation bar, a RecyclerView, a StateLayout and a TitleBar) are found by id. Both
 * inflate overloads funnel into bind, which checks the children in field order and throws on the
 * first one missing. A layout lacking several ids therefore reports only the earliest.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drake.statelayout.StateLayout;
import com.hjq.bar.TitleBar;
import com.next.easynavigation.view.EasyNavigationBar;

import see.rfid.antifake.R;

public final class MainFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final EasyNavigationBar navigationBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final StateLayout state;

  @NonNull
  public final TitleBar titleBar;

  private MainFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout main,
      @NonNull EasyNavigationBar navigationBar, @NonNull RecyclerView recyclerView,
      @NonNull StateLayout state, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.main = main;
    this.navigationBar = navigationBar;
    this.recyclerView = recyclerView;
    this.state = state;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attachToParent is true, parent must be non-null or the
    // addView below throws.
    View root = inflater.inflate(R.layout.main_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // main and the root are the same object, so it needs no id lookup or null check; a root that
      // is not a LinearLayout fails this cast with ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

      // id is updated before each lookup, so a break leaves it pointing at the view that failed.
      id = R.id.navigationBar;
      EasyNavigationBar navigationBar = rootView.findViewById(id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.state;
      StateLayout state = rootView.findViewById(id);
      if (state == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      return new MainFragmentBinding((LinearLayout) rootView, main, navigationBar, recyclerView,
          state, titleBar);
    }
    // Example: if navigationBar is found but recyclerView is not, id still holds R.id.recyclerView
    // at the break, so the message names recyclerView and state and title_bar are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
