/*
 * Shows categories as a list of styled checkboxes and keeps a set of the selected ones in step
 * with each Category's own selected flag. getView binds a row, restyles it from the model and adds
 * the category to the set or drops it; a click flips the flag, restyles the row and hands the
 * whole set to the listener. The set therefore holds only selected categories whose rows have been
 * drawn or clicked since the adapter was made.
 */
package com.quavorio.picklejobsltd.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.interfaces.OnCategorySelectListener;
import com.quavorio.picklejobsltd.model.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryAdapter extends ArrayAdapter<Category> {
    private final Activity context;
    private final List<Category> list;
    /**
     * A HashSet, so membership follows Category's equals and hashCode, and a category redrawn many
     * times is still held once.
     */
    private Set<Category> selectedLists;
    private OnCategorySelectListener onCategorySelectListener;

    class ViewHolder {
        protected CheckBox checkbox;
    }

    public CategoryAdapter(Activity context, ArrayList<Category> list, OnCategorySelectListener onCategorySelectListener ) {
        super(context, R.layout.list_skill, list);
        this.context = context;
        this.list = list;
        this.selectedLists = new HashSet<Category>();
        this.onCategorySelectListener = onCategorySelectListener;
    }

    /**
     * Changes only the look; the Category flag and the set are updated by the caller.
     */
    public void selected(ViewHolder viewHolder) {
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pDarkGreen));
        viewHolder.checkbox.setTypeface(null, Typeface.BOLD);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_selected);
    }

    /**
     * setSelected(false) clears the view's own selected state, not the Category's flag.
     */
    public void notSelected(ViewHolder viewHolder) {
        viewHolder.checkbox.setSelected(false);
        viewHolder.checkbox.setTextColor(context.getResources().getColor(R.color.pFontBlue));
        viewHolder.checkbox.setTypeface(null, Typeface.NORMAL);
        viewHolder.checkbox.setButtonDrawable(R.drawable.filter_not_selected);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;
        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_skill, null);
            // configure view holder
            holder = new ViewHolder();
            holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkSkill);
            rowView.setTag(holder);
            // The checkbox carries its row's Category as tag, refreshed when a view is reused, so
            // the click handler acts on the item now shown rather than the one the recycled view
            // was first built for.
            holder.checkbox.setTag(list.get(position));
        } else {
            holder = (ViewHolder)rowView.getTag();
            holder.checkbox.setTag(list.get(position));
        }

        // checkbox click event handler
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag read here decides the toggle: a selected category leaves the set and is
                // drawn plain, an unselected one joins it and is highlighted.
                Category category = (Category) holder.checkbox.getTag();
                if(category.isSelected()){
                    selectedLists.remove(category);
                    notSelected(holder);
                    category.setSelected(false);
                }else{
                    selectedLists.add(category);
                    selected(holder);
                    category.setSelected(true);
                }
                // The listener gets the full set after every click, not just the toggled item.
                onCategorySelectListener.OnCategorySelect(selectedLists);
            }
        });

        // fill data
        ViewHolder rowHolder = (ViewHolder)rowView.getTag();
        rowHolder.checkbox.setText(list.get(position).getName());
        rowHolder.checkbox.setChecked(list.get(position).isSelected());

        // Redrawing also syncs the set with the model, so a category marked selected elsewhere
        // joins the set once its row is shown.
        if (list.get(position).isSelected()) {
            selected(holder);
            selectedLists.add(list.get(position));
        } else {
            notSelected(holder);
            selectedLists.remove(list.get(position));
        }
        return rowView;
    }
}
