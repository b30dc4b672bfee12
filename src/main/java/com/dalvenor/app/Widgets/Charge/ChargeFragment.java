/*
 * Inflates the charge summary and binds three of its views to fixed codes. A tap opens the dialer
 * with the code filled in, and the user still places the call. Each id must exist in the layout.
 */
package com.dalvenor.app.Widgets.Charge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvenor.app.R;

/** The top-up page: the charge widget's balance, buy and repeat-buy codes, each opening the dialer. */
public class ChargeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_charge_summary, container, false);
        dial(view, R.id.credit, "*140*1#");
        dial(view, R.id.buy_charge, "*789*2332*1#");
        dial(view, R.id.repeat_buy, "*789*2332*3#");
        return view;
    }

    private void dial(View view, int id, final String code) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode turns '#' into %23. Otherwise '#' would begin the URI fragment and
                // cut the code short.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(code))));
            }
        });
    }
}
