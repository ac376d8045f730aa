// Stand-in for BRV's model list (com.drake.brv): the list of a BindingAdapter (`models`, `mutable`). Lists are
// copied, so `mutable` can always change them.
package com.drake.brv;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<Object> models;

    public List<Object> getModels() {
        return models;
    }

    /** Replaces the list and refreshes the RecyclerView, on the calling thread (the main thread, as for any view). */
    public void setModels(List<Object> models) {
        this.models = models == null ? null : new ArrayList<>(models);
        notifyDataSetChanged();
    }

    /** The list itself, created empty when there is none; changes need the caller's notify* call. */
    public List<Object> getMutable() {
        if (models == null) models = new ArrayList<>();
        return models;
    }

    public void setMutable(List<Object> mutable) {
        setModels(mutable);
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }
}
