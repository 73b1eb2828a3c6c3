/*
 * Lists stations, each given as a map with "name", "live" and one key per line from "A" to "V".
 * Instead of using SimpleAdapter's from/to binding, each value is set by hand into a fixed row
 * layout. getCount, getItem and getView all read FilteredList. The Filter from getFilter builds a
 * sub-list of OriginalList whose lowercased names contain the constraint, then swaps it in and
 * refreshes. Stations whose "live" is "N" are greyed.
 */
package com.norlarix.parismetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLineAdapter extends SimpleAdapter implements Filterable {
	
	private LayoutInflater mInflater;

	private Context myContext;
	/**
	 * Starts as the same list object as OriginalList and is replaced by each filter result.
	 * OriginalList itself is never replaced, so clearing the constraint brings the full list back.
	 */
	private ArrayList<HashMap<String, String>> FilteredList;
	private ArrayList<HashMap<String, String>> OriginalList;
	ColorStateList textCols;

	public SpLineAdapter(Context context, ArrayList<HashMap<String, String>> arraylist, int resource, String[] from, int[] to) {
		super(context, arraylist, resource, from, to);
		myContext = context;
		this.OriginalList = arraylist;
		this.FilteredList = arraylist;
		mInflater = LayoutInflater.from(context);
	}
	
    @Override
    public int getCount() {
        return FilteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return FilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the filter changes.
        return position;
    }
    
    @Override   
    public View getView (final int position, View convertView, ViewGroup parent) {
    	// Listrowd is inflated only when there is no view to reuse. Otherwise every field of the
    	// recycled view is overwritten below.
    	View vi = convertView;
        if (convertView == null) {
            vi = mInflater.inflate(R.layout.listrowd, null);
        }
        TextView nl = (TextView) vi.findViewById(R.id.nam);
        TextView L1l = (TextView) vi.findViewById(R.id.L1);
        TextView L2l = (TextView) vi.findViewById(R.id.L2);
       	TextView L3l = (TextView) vi.findViewById(R.id.L3);
       	TextView L3bl = (TextView) vi.findViewById(R.id.L3b);
       	TextView L4l = (TextView) vi.findViewById(R.id.L4);
       	TextView L5l = (TextView) vi.findViewById(R.id.L5);
       	TextView L6l = (TextView) vi.findViewById(R.id.L6);
       	TextView L7l = (TextView) vi.findViewById(R.id.L7);
       	TextView L7bl = (TextView) vi.findViewById(R.id.L7b);
       	TextView L8l = (TextView) vi.findViewById(R.id.L8);
       	TextView L9l = (TextView) vi.findViewById(R.id.L9);
       	TextView L10l = (TextView) vi.findViewById(R.id.L10);
       	TextView L11l = (TextView) vi.findViewById(R.id.L11);
       	TextView L12l = (TextView) vi.findViewById(R.id.L12);
       	TextView L13l = (TextView) vi.findViewById(R.id.L13);
       	TextView L14l = (TextView) vi.findViewById(R.id.L14);
       	TextView RAl = (TextView) vi.findViewById(R.id.RA);
       	TextView RBl = (TextView) vi.findViewById(R.id.RB);
       	TextView RCl = (TextView) vi.findViewById(R.id.RC);
       	TextView RDl = (TextView) vi.findViewById(R.id.RD);
       	TextView REl = (TextView) vi.findViewById(R.id.RE);
       	TextView OVl = (TextView) vi.findViewById(R.id.OV);
       	TextView livel = (TextView) vi.findViewById(R.id.live);

        // Captured once from the first name view, then used to undo the grey on recycled rows.
        if (textCols == null) {
            textCols = nl.getTextColors();
        }
       	HashMap<String, String> stn = FilteredList.get(position);
	   	nl.setText(stn.get("name"));
	   	// The letters map in order onto the line views. For example, "D" goes to L3b, "I" to L7b,
	   	// "Q" through "U" to the RER views and "V" to OV.
	   	L1l.setText(stn.get("A"));
	   	L2l.setText(stn.get("B"));
	   	L3l.setText(stn.get("C"));
	   	L3bl.setText(stn.get("D"));
	   	L4l.setText(stn.get("E"));
	   	L5l.setText(stn.get("F"));
	   	L6l.setText(stn.get("G"));
	   	L7l.setText(stn.get("H"));
	   	L7bl.setText(stn.get("I"));
	   	L8l.setText(stn.get("J"));
	   	L9l.setText(stn.get("K"));
	   	L10l.setText(stn.get("L"));
	   	L11l.setText(stn.get("M"));
	   	L12l.setText(stn.get("N"));
	   	L13l.setText(stn.get("O"));
	   	L14l.setText(stn.get("P"));
	   	RAl.setText(stn.get("Q"));
	   	RBl.setText(stn.get("R"));
	   	RCl.setText(stn.get("S"));
	   	RDl.setText(stn.get("T"));
	   	REl.setText(stn.get("U"));
	   	OVl.setText(stn.get("V"));
	   	livel.setText(stn.get("live"));
        // The default colour is restored before the live check, so a recycled view from a non-live
        // station does not stay grey.
        nl.setTextColor(textCols);
        String live = stn.get("live");
        if (live != null) {
        	if (live.equals("N")) {
        		nl.setTextColor(Color.LTGRAY);
        	}
        }
        return vi;   
    }

	@Override
	public Filter getFilter() {

        return new Filter() {

            @SuppressWarnings("unchecked")
			@Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                List<HashMap<String, String>> Filtered_Names = new ArrayList<HashMap<String, String>>();

                // A null or empty constraint returns OriginalList itself, not a copy.
                if (constraint == null || constraint.length() == 0){
                	results.values = OriginalList;
                	results.count = OriginalList.size();
                }
                else{

                	int x = OriginalList.size();
                	HashMap<String, String> stn = new HashMap<String, String>();
                	String name = "";
				
					for (int i = 0; i < x; i++) {
						stn = OriginalList.get(i);
						name = stn.get("name");
						// Only the station name is lowercased, and the constraint is compared
						// exactly as given. "gare" matches "Gare du Nord", but "Gare" matches
						// nothing.
						String nameLower = name.toLowerCase();			
						if(nameLower.contains(constraint.toString())) {
                            Filtered_Names.add(stn); 
                        }
					}

                    results.values = Filtered_Names;
                    results.count = Filtered_Names.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Android runs performFiltering off the UI thread and this method on it, so the
                // shown list is swapped only here.
                FilteredList = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
	}
}
