/*
 * Feeds a RecyclerView with titled LaTeX examples: each row shows a title, the formula rendered as
 * inline math and an open button. Titles and formulas are parallel lists matched by index, and the
 * row count comes from the formulas list. Pressing open hands that row's raw formula to the
 * registered ExampleListener.
 */
package com.solvino.latex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;

public class ExampleAdapter extends RecyclerView.Adapter {
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> formulas = new ArrayList<>();

    Context context;
    LayoutInflater inflater;

    ExampleListener listener;

    public ExampleAdapter(Context c, ArrayList<String> newTitles, ArrayList<String> newFormulas) {
        context = c;
        this.titles = newTitles;
        this.formulas = newFormulas;

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // titles must hold at least as many entries as formulas, since binding reads both lists at
        // the same index.
        return formulas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createExampleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExampleViewHolder((ExampleViewHolder) holder, position);
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView openButton;
        MathView formulaView;
        ExampleViewHolder(View itemView) {
            super(itemView);
            openButton = (TextView) itemView.findViewById(R.id.open);
            titleView = (TextView) itemView.findViewById(R.id.title);
            formulaView = (MathView) itemView.findViewById(R.id.output);
        }
    }

    public interface ExampleListener {
        public void onExampleSelected(String formula);
    }

    public void setListener(ExampleListener l) {
        listener = l;
    }

    /**
     * Rebinding a recycled holder replaces its previous click listener, so each holder has one
     * handler at a time.
     */
    public void bindExampleViewHolder(final ExampleViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));

        // open button clicked
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured during binding, so it
                // stays correct if rows move. A listener must be set before any row is opened.
                listener.onExampleSelected(formulas.get(holder.getAdapterPosition()));
            }
        });

        holder.formulaView.setText("\\("+formulas.get(position)+"\\)");
    }

    @Override
    public long getItemId(int position) { return position; }

    public ExampleViewHolder createExampleViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.example, parent, false);
        ExampleViewHolder holder = new ExampleViewHolder(v);
        return holder;
    }

}
