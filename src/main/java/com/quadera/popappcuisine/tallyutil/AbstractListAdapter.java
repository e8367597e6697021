/*
 * Base RecyclerView adapter that keeps its items in mData and pairs each list change with the
 * matching notify call, so subclasses only create and bind view holders. setData replaces the
 * contents by removing items one at a time from the end, then inserting the new items in order.
 * Each removal and insertion is therefore reported one at a time.
 */
package com.quadera.popappcuisine.tallyutil;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter<V, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {

    protected List<V> mData = new ArrayList<>();

    @Override
    public abstract void onBindViewHolder(final K holder, final int position);

    @Override
    public abstract K onCreateViewHolder(final ViewGroup parent, final int viewType);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns null instead of throwing when position is past the end. A negative position still
     * reaches get and throws.
     */
    public V getItemByPosition(int position){
        if(mData.size()>position) {
            return mData.get(position);
        }
        return null;
    }


    public void addEntity(int position, V entity) {
        mData.add(position, entity);
        notifyItemInserted(position);
    }

    public void deleteEntity(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void moveEntity(int fromPosition, int toPosition) {
        move(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The remove shifts later items down, and add then inserts into the shorter list. For example,
     * moving index 0 to 2 in [a,b,c] gives [b,c] after the remove and [b,c,a] after the add.
     */
    private void move(List<V> list, int fromPosition, int toPosition) {
        list.add(toPosition, list.remove(fromPosition));
    }

    public void setData(List<V> listaPanel){
        int i;
        // Counts down so that each index is still valid after the removal before it.
        for(i = mData.size() - 1; i>=0 ; i--){
            deleteEntity(i);
        }
        for(i=0; i<listaPanel.size() ; i++){
            addEntity(i, listaPanel.get(i));
        }
    }

    private int getLocation(List<V> list, V listaPanelItem){
        for(int i = 0; i< list.size(); i++){
            if(listaPanelItem.equals(list.get(i))){
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches with V.equals and returns -1 when the item is absent.
     */
    public int getPosition(V item){
        return mData.indexOf(item);
    }

}
