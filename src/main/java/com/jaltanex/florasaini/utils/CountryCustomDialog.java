package com.jaltanex.florasaini.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltanex.florasaini.interfaces.ClickItemPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries, each given as "name,dial code" (e.g. "India,91"); a tap closes the dialog and hands the
 * listener the entry split at the comma, so [1] is the dial code.
 */
public class CountryCustomDialog extends Dialog {

    public CountryCustomDialog(Context context, List<String> countryList, ClickItemPosition listener) {
        super(context);
        setTitle("Select country code");
        List<String> labels = new ArrayList<>();
        for (String country : countryList) {
            String[] parts = country.split(",");
            labels.add(parts.length > 1 ? parts[0] + " (+" + parts[1] + ")" : country);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.clickOnItem(position, position, countryList.get(position).split(","));
        });
        setContentView(listView);
    }
}
