package app.adapter;
public abstract class BaseSelectAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<BaseSelectAdapter.BaseViewHolder> {
 public static class BaseViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder { public BaseViewHolder(android.view.View v){super(v);} }
}
