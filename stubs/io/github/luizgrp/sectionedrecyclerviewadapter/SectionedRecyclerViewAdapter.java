// Replacement for the sectioned RecyclerView adapter library's SectionedRecyclerViewAdapter: lays
// the added sections out one after another, each as its header row and then its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Section i uses view type 2 * i for its header and 2 * i + 1 for its items.
    private final ArrayList<StatelessSection> sections = new ArrayList<>();

    /**
     * It returns nothing, whereas the library's addSection returns a generated tag for the
     * section.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            // Every section counts, since sections here cannot be hidden as the library allows.
            count += section.getContentItemsTotal() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getContentItemsTotal() + 1;
            if (position < size) {
                return position == 0 ? 2 * i : 2 * i + 1;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("No row at this position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == 0) {
            View view = inflater.inflate(section.headerResourceId, parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.itemResourceId, parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int size = section.getContentItemsTotal() + 1;
            if (position == 0) {
                section.onBindHeaderViewHolder(holder);
                return;
            }
            if (position < size) {
                section.onBindItemViewHolder(holder, position - 1);
                return;
            }
            position -= size;
        }
    }
}
