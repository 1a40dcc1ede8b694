/*
 * Generic RecyclerView adapter driven by a layout id and a list of view ids. Each view_holder
 * resolves those ids into Views in the same order, and onBindViewHolder passes the item and that
 * View list to onBindView, which subclasses must override along with valorCoincide. All filtering
 * goes through valorCoincide: getFilter swaps lista for the filtered result, while filter followed
 * by animateTo edits lista in place with per-item notifications. Item clicks report the holder's
 * adapter position to an optional listener.
 */
package com.pritavik.vipon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class adaptador_recyclerview<Class> extends RecyclerView.Adapter<adaptador_recyclerview.view_holder>implements Filterable {

    private LayoutInflater inflater;
    /**
     * The default empty list cannot be modified; the constructors replace it, and the add, remove
     * and move methods need a mutable list.
     */
    protected List<Class> lista = Collections.emptyList();
    private Integer item_layout;
    private List<Integer> views;
    private OnItemClickListener item_listener;

    //region constructores
    public adaptador_recyclerview(Context ctx, List<Class> lista, int item_layout, List<Integer> views){
        this.lista = lista;
        this.inflater = LayoutInflater.from(ctx);
        this.item_layout = item_layout;
        this.views = views;
    }

    /**
     * Copies references only, so both adapters share the same list and view-id list.
     */
    public adaptador_recyclerview(adaptador_recyclerview<Class> adpt){
        inflater = adpt.inflater;
        lista = adpt.lista;
        item_listener = adpt.item_listener;
        item_layout = adpt.item_layout;
        views = adpt.views;
    }
    //endregion

    //region metodos override Adapter
    @Override
    public view_holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(item_layout, viewGroup, false);
        return new view_holder(view, views);
    }

    @Override
    public void onBindViewHolder(adaptador_recyclerview.view_holder holder, int position) {
        Class item = lista.get(position);
        onBindView(item, holder.controles_item);
    }

    /**
     * views holds one View per id passed to the constructor, in the same order.
     */
    public void onBindView(Class item, List<View> views){
        throw new IllegalStateException("Debes sobreescribir este método.");
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // The filtered list replaces lista, so a later filter here runs over the reduced
                // list, not the full one.
                lista = (List<Class>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();        // Holds the results of a filtering operation in values
                List<Class> filteredModelList = new ArrayList<>();

                // The constraint must be non-null. It is lowercased, so valorCoincide receives
                // lowercase search text.
                constraint = constraint.toString().toLowerCase();

                for (int i = 0; i < lista.size(); i++) {
                    Class model = lista.get(i);
                    if (valorCoincide(model, constraint.toString())) {
                        filteredModelList.add(model);
                    }
                }

                results.count = filteredModelList.size();
                results.values = filteredModelList;
                Log.e("VALUES", results.values.toString());

                return results;
            }
        };
    }

    //endregion

    //region metodos
    public boolean valorCoincide(Class item, String textoBuscar){
        throw new IllegalStateException("Debes sobreescribir este método.");
    }
    public void setLista(List<Class> lista){
        this.lista = lista;
    }
    public List<Class> getLista(){
        return this.lista;
    }

    public class view_holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public List<Integer> lista_controles = Collections.emptyList();
        public List<View> controles_item = new ArrayList<>();
        View itemView;

        public view_holder(View itemView, List<Integer> lista_controles) {
            super(itemView);
            this.lista_controles = lista_controles;
            this.itemView = itemView;

            establecerControles();

            itemView.setOnClickListener(this);
        }

        public void establecerControles(){
            // controles_item index x holds the View for lista_controles index x.
            for(int x=0; x<lista_controles.size();x++)
                controles_item.add(itemView.findViewById(lista_controles.get(x)));
        }

        @Override
        public void onClick(View v) {
            if (item_listener != null) {
                // Sends the position the holder currently has in the adapter, which follows
                // removals, inserts and moves.
                item_listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int posicion);
    }
    public void setOnItemClickListener(OnItemClickListener item_listener) {
        this.item_listener = item_listener;
    }

    public Class removeItem(int position) {
        // Removing first and then notifying keeps the RecyclerView in step with the list.
        final Class model = lista.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Class model) {
        lista.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Class model = lista.remove(fromPosition);
        // The insert index applies to the list after the removal.
        lista.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void applyAndAnimateRemovals(List<Class> newModels) {
        Log.i("1. Removals", lista.size()+"");
        Log.i("Removals resultado", newModels.size()+"");
        // Runs from the end so that removing an item does not shift indexes not yet visited.
        // contains compares with equals.
        for (int i = lista.size() - 1; i >= 0; i--) {
            final Class model = lista.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
        Log.i("2. Removals", lista.size()+"");
    }

    private void applyAndAnimateAdditions(List<Class> newModels) {
        Log.i("1. Additions", lista.size()+"");
        Log.i("Additions resultado", newModels.size()+"");
        // After removals, lista keeps the order of newModels, so inserting each missing model at
        // its target index fills the gaps. Example: lista [A, C] and newModels [A, B, C] give B
        // inserted at 1, making [A, B, C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Class model = newModels.get(i);
            if (!lista.contains(model)) {
                addItem(i, model);
            }
        }

        Log.i("2. Additions", lista.size()+"");
    }

    private void applyAndAnimateMovedItems(List<Class> newModels) {
        // Runs from the last target index down, moving each model still in lista to the index it
        // has in newModels.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Class model = newModels.get(toPosition);
            final int fromPosition = lista.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removals go first so that addition indexes line up, and moves fix any remaining order.
     */
    public void animateTo(List<Class> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Returns a new list and leaves the adapter untouched.
     */
    public List<Class> filter(List<Class> models, String query) {
        query = query.toLowerCase();

        final List<Class> filteredModelList = new ArrayList<>();
        for (Class model : models) {
            if(valorCoincide(model, query)){
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
    //endregion
}
