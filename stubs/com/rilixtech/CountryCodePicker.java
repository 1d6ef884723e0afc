// Stand-in for the CountryCodePicker library (a dialling-code chooser); see README.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeSet;

/** Shows the selected country's dialling code, e.g. "+90"; a click lists the regions. */
public class CountryCodePicker extends TextView {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private int code;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] regions = new TreeSet<>(UTIL.getSupportedRegions()).toArray(new String[0]);
        String[] items = new String[regions.length];
        for (int i = 0; i < regions.length; i++) {
            items[i] = regions[i] + " +" + UTIL.getCountryCodeForRegion(regions[i]);
        }
        setOnClickListener(v -> new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> setCountryForNameCode(regions[which]))
                .show());
        setCountryForNameCode("US");
        setCountryForNameCode(Locale.getDefault().getCountry());
    }

    /** The dialling code's digits, e.g. "90". */
    public String getSelectedCountryCode() {
        return String.valueOf(code);
    }

    /** Selects by ISO code in any case, e.g. "tr"; an unknown code changes nothing. */
    public void setCountryForNameCode(String iso) {
        int c = iso == null ? 0 : UTIL.getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT));
        if (c != 0) {
            code = c;
            setText("+" + c);
        }
    }
}
