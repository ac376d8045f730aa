/*
 * Gives typed access to the card_view and key_view containers and to the keyTv and valueTv text
 * views of the item_info layout, kept with the CardView root in final fields. inflate builds the
 * layout detached and passes its root to bind, which resolves each child by id and throws a
 * NullPointerException naming the first missing one.
 */
package see.rfid.antifake.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import see.rfid.antifake.R;

public final class ItemInfoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * This is a LinearLayout child looked up by card_view; the CardView itself is held separately as
   * the root field.
   */
  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final TextView keyTv;

  @NonNull
  public final LinearLayout keyView;

  @NonNull
  public final TextView valueTv;

  private ItemInfoBinding(@NonNull CardView rootView, @NonNull LinearLayout cardView,
      @NonNull TextView keyTv, @NonNull LinearLayout keyView, @NonNull TextView valueTv) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.keyTv = keyTv;
    this.keyView = keyView;
    this.valueTv = valueTv;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's root, which is what bind needs. The parent
    // receives the view only when attachToParent is true, and in that case it must be non-null.
    View root = inflater.inflate(R.layout.item_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.card_view;
      LinearLayout cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.key_tv;
      TextView keyTv = rootView.findViewById(id);
      if (keyTv == null) {
        break missingId;
      }

      id = R.id.key_view;
      LinearLayout keyView = rootView.findViewById(id);
      if (keyView == null) {
        break missingId;
      }

      id = R.id.value_tv;
      TextView valueTv = rootView.findViewById(id);
      if (valueTv == null) {
        break missingId;
      }

      // The cast requires the root to be a CardView; any other type throws ClassCastException.
      return new ItemInfoBinding((CardView) rootView, cardView, keyTv, keyView, valueTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
