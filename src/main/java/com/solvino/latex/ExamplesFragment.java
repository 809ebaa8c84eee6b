/*
 * Shows a fixed list of sample formulas in a vertical RecyclerView backed by ExampleAdapter. The
 * adapter is built only in onActivityCreated, so a listener may arrive before or after it exists.
 * setListener stores the listener and passes it on if the adapter is ready, and onActivityCreated
 * passes on any listener already stored.
 */
package com.solvino.latex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ExamplesFragment extends Fragment {

    /**
     * Kept from onCreateView so onActivityCreated can find the RecyclerView.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        return rootView;
    }

    ExampleAdapter.ExampleListener listener;

    public void setListener(ExampleAdapter.ExampleListener l) {
        listener = l;
        // The adapter is null until onActivityCreated runs; the stored listener is applied there
        // instead.
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    ExampleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Six title and formula pairs are added in matching order, since the adapter pairs them by
        // index.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> formulas = new ArrayList<>();

        titles.add("Pythagorean Theorem");
        formulas.add("x^2 + y^2 = z^2");

        titles.add("Quadratic Equation");
        formulas.add("x=\\frac{-b\\pm\\sqrt{b^2-4ac}}{2a}");

        titles.add("Integration");
        formulas.add("\\Delta x=\\int_{t_0}^{t_1} v(t)dt");

        titles.add("Summation");
        formulas.add("e^x=\\sum_{n=0}^\\infty\\frac{x^n}{n!}");

        titles.add("Differential Equation");
        // Java escapes the backslashes here, and TeX reads the embedded newlines as spaces.
        formulas.add("\\frac{\\partial u}{\\partial t}\n" +
                "   = h^2 \\left( \\frac{\\partial^2 u}{\\partial x^2}\n" +
                "      + \\frac{\\partial^2 u}{\\partial y^2}\n" +
                "      + \\frac{\\partial^2 u}{\\partial z^2} \\right)");

        titles.add("Summation");
        formulas.add("e^x=\\sum_{n=0}^\\infty\\frac{x^n}{n!}");

        adapter = new ExampleAdapter(getActivity(), titles, formulas);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (listener != null) {
            adapter.setListener(listener);
        }

    }
}
